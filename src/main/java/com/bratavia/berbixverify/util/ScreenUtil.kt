/*
 * Finds the screen named by an action, falling back to the first screen when no name matches; the
 * result is null only for a null or empty list.
 */
package com.bratavia.berbixverify.util

import com.bratavia.berbixverify.datatypes.Screen
import com.bratavia.berbixverify.datatypes.ScreenAction

internal sealed class ScreenUtil {
    companion object {

        fun findScreen(screenAction: ScreenAction, screens: List<Screen>?): Screen? {
            return screens?.filter { it.name?.equals(screenAction.screenName) == true }?.firstOrNull() ?: screens?.getOrNull(0)
        }
    }
}
