package com.bratavia.berbixverify.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The activity this fragment is attached to, or null once it is detached. */
internal val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
