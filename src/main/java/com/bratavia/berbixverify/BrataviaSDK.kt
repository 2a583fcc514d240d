package com.bratavia.berbixverify

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bratavia.berbixverify.activities.BrataviaActivity

class BrataviaSDK {

    // 200 is the request code the flow result is delivered with
    fun startFlow(activity: Activity, config: BrataviaConfiguration) {
        with(Intent(activity, BrataviaActivity::class.java)) {
            // Requires BrataviaConfiguration to stay Serializable, since it is stored as an extra.
            putExtra("config", config)
            activity.startActivityForResult(this, 200)
        }
    }

    /**
     * The result comes back through this fragment's onActivityResult, still with request code 200.
     */
    fun startFlow(fragment: Fragment, config: BrataviaConfiguration) {
        with(Intent(fragment.context, BrataviaActivity::class.java)) {
            putExtra("config", config)
            fragment.startActivityForResult(this, 200)
        }
    }
}
