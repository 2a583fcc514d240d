/*
 * Callback getting either a list of ML Kit barcodes or the exception that stopped scanning.
 */
package com.bratavia.berbixverify.fragments

import com.google.mlkit.vision.barcode.common.Barcode

interface BarcodeScannerCallback {
    fun onSuccess(barcodes: List<Barcode>)
    fun onFailure(e: Exception)
}
