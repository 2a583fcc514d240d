/*
 * Converts actions to and from colon-separated strings for Moshi fields marked with
 * BrataviaAction. Writing joins the ACTION prefix, the action type's string and, for screen,
 * fetch, capture and pick-file actions, their target. Reading checks the prefix, dispatches on the
 * second part and returns MALFORMED or UNKNOWN Action values instead of throwing.
 */
package com.bratavia.berbixverify.adapters

import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.FetchAction
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BrataviaActionAdapter {

    @ToJson
    fun toJson(@BrataviaAction action: Action?): String? = action?.let {
        val target = when (it) {
            is ScreenAction -> it.screenName
            is FetchAction -> it.resource
            is CaptureAction -> it.capture
            is PickFileAction -> it.capture
            else -> null
        }
        // listOfNotNull drops a null target, so SUBMIT writes two parts. A FetchAction with a null
        // resource also writes two parts, and fromJson reads that back through getOrNull as
        // FetchAction(null).
        listOfNotNull(ActionType.ACTION.actionType, it.actionType.actionType, target).joinToString(":")
    }

    @BrataviaAction
    @FromJson
    fun fromJson(actionStringOptional: String?): Action {
        actionStringOptional?.apply {
            return try {
                val actionParts = actionStringOptional.split(":")
                // A string with no colon gives one part and is MALFORMED; a wrong first part is
                // also MALFORMED, even when the kind is known.
                if (actionParts.size < 2) return Action(ActionType.MALFORMED)
                val actionKind = actionParts[1]
                if (ActionType.ACTION.actionType != actionParts[0]) return Action(ActionType.MALFORMED)
                when (actionKind) {
                    // Screen, capture and pick-file need a third part. Any parts after the third
                    // are ignored, so a target containing a colon gets cut short.
                    ActionType.SCREEN.actionType -> if (actionParts.size < 3) Action(ActionType.MALFORMED) else ScreenAction(actionParts[2])
                    ActionType.SUBMIT.actionType -> Action(ActionType.SUBMIT)
                    ActionType.FETCH.actionType -> FetchAction(actionParts.getOrNull(2))
                    ActionType.CAPTURE.actionType -> if (actionParts.size < 3) Action(ActionType.MALFORMED) else CaptureAction(actionParts[2])
                    ActionType.PICK_FILE.actionType -> if (actionParts.size < 3) Action(ActionType.MALFORMED) else PickFileAction(
                        actionParts[2]
                    )
                    ActionType.DISMISS.actionType -> Action(ActionType.DISMISS)
                    ActionType.COMPLETE.actionType -> Action(ActionType.COMPLETE)
                    ActionType.NONE.actionType -> Action(ActionType.NONE)
                    else -> Action(ActionType.UNKNOWN)
                }
            } catch (e: Exception) {
                Action(ActionType.MALFORMED)
            }
        }
        // A null input reaches this line and gives UNKNOWN, since every path inside apply returns.
        return Action(ActionType.UNKNOWN)
    }
}
