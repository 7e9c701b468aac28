package com.galrizo.mobile.ui.scan.camera

interface ScanCallback {
    /**
     * @param codeType the decoded format (zxing BarcodeFormat ordinal)
     */
    fun onScanResult(codeType: Int, result: String)
}
