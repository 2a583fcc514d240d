/*
 * Two camera directions, with FRONT at ordinal 0 and BACK at ordinal 1.
 */
package com.bratavia.berbixverify.fragments

enum class CameraDirection {
    FRONT,
    BACK,
}
