/*
 * Each instance loads two native libraries on construction and clears the shared
 * LanmeroApplication.librariesLoaded flag if loading fails; only while that flag holds does
 * onCreate observe subscription status, tied to this activity's lifecycle, calling refreshFragment
 * on each change.
 */
package com.lanmero.activities

import android.os.Bundle
import com.lanmero.application.LanmeroApplication
import com.lanmero.payment.PurchaseManager

abstract class BaseEditorActivity : LanmeroBaseActivity() {

    init {
        try {
            /*Loading OpenCV libraries*/
            System.loadLibrary("opencv_java3")
            System.loadLibrary("opencv_wrapper")
        } catch (error: UnsatisfiedLinkError) {
            LanmeroApplication.librariesLoaded = false
            error.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LanmeroApplication.librariesLoaded) {
            PurchaseManager.getInstance().getSubscriptionStatus()
                .observe(this) {
                    refreshFragment()
                }
        }
    }

}
