/*
 * Steps of the photo ID flow, passed as a list to setPhotoIDSteps.
 */
package com.bratavia.berbixverify.managers

enum class PhotoIDStep {
    FRONT,
    BACK,
    SELFIE,
    LIVENESS
}
