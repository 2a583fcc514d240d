/*
 * Dialog click listener that dismisses the dialog and then runs the exit callback, whichever
 * button was pressed.
 */
package com.bratavia.berbixverify.activities

import android.content.DialogInterface

internal class BrataviaActivityShowUserExitDialogClosure(private val onExit: () -> Unit): DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        onExit()
    }
}
