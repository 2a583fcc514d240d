package com.bratavia.berbixverify.activities

import android.content.DialogInterface

internal object BrataviaActivityShowUserExitDialogClosure2 : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
