// Stand-in for the Realtek Bluetooth SDK's ScannerParams: only what this project calls.
package com.realsil.sdk.core.bluetooth.scanner

import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter
import java.util.ArrayList

class ScannerParams {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c: String? = null
    @JvmField var d = false
    @JvmField var e: String? = null
    @JvmField var f = 0
    @JvmField var X = 0L
    @JvmField var Y = false
    @JvmField var Z = 0L
    @JvmField var H0 = false
    @JvmField var I0 = 0
    @JvmField var J0 = false
    @JvmField var K0: ArrayList<CompatScanFilter>? = null
}
