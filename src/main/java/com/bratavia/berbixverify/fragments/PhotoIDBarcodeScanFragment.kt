package com.bratavia.berbixverify.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.CameraStartError
import com.bratavia.berbixverify.exceptions.CameraStateError
import com.bratavia.berbixverify.managers.BrataviaScanDelegate
import com.google.android.gms.vision.barcode.Barcode

/**
 * The ID scan step: the camera looks for the PDF417 barcode on the back of the ID and sends the
 * first one it reads; the user may ask for the fallback instead. After an error, scanning resumes
 * when the user taps retry.
 */
class PhotoIDBarcodeScanFragment : BrataviaFragment(), BrataviaScanDelegate, CameraStarter,
    CameraFragmentListener {
    private var camera: CameraFragment? = null
    /** True while a detected barcode may be sent; false from a send until the retry. */
    private var scanning = true

    private val handler get() = (activity as? BrataviaActivity)?.brataviaScanHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bratavia_barcode_scan_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val cam = childFragmentManager.findFragmentByTag(CAMERA_TAG) as? CameraFragment
            ?: CameraFragment().also {
                childFragmentManager.beginTransaction().replace(R.id.scan_camera, it, CAMERA_TAG).commit()
            }
        cam.listener = this
        camera = cam
        view.findViewById<View>(R.id.scan_retry_button).setOnClickListener { showError(view, null) }
        view.findViewById<View>(R.id.scan_fallback_button).setOnClickListener {
            it.isEnabled = false
            scanning = false
            handler?.logEvent(BrataviaEventType.BARCODE_SCAN_FALLBACK)
            handler?.fallback()
        }
        handler?.logEvent(BrataviaEventType.BARCODE_SCAN_STARTED)
        super.onViewCreated(view, savedInstanceState)
    }

    /** Called on the detector's thread for each frame with a barcode. */
    override fun onBarcodeDetected(barcode: Barcode) {
        val payload = barcode.rawValue ?: return
        onView {
            if (scanning) {
                scanning = false
                handler?.submitScan(payload)
            }
        }
    }

    override fun renderError(error: BrataviaError) = onView { showError(it, errorText(error)) }

    /** Shows the error with a retry button, or with null hides them and scans again. */
    private fun showError(v: View, text: String?) {
        v.findViewById<TextView>(R.id.scan_error).apply {
            this.text = text
            visibility = if (text != null) View.VISIBLE else View.GONE
        }
        v.findViewById<View>(R.id.scan_retry_button).visibility = if (text != null) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.scan_fallback_button).isEnabled = true
        scanning = text == null
    }

    override fun onCameraStateError() {
        handler?.handleError(CameraStateError)
    }

    override fun onCameraStartError() {
        handler?.handleError(CameraStartError)
    }

    override fun startCameraAfterPermissions() {
        camera?.startCameraAfterPermissions()
    }

    private companion object {
        const val CAMERA_TAG = "camera"
    }
}
