/*
 * A dialog button listener that only closes its dialog, shared as one stateless object.
 */
package com.bratavia.berbixverify.activities

import android.content.DialogInterface

internal object BrataviaActivityShowUserExitDialogDismissClosure : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
