// Stand-in for the Realtek Bluetooth SDK's CompatScanFilter: only what this project calls.
package com.realsil.sdk.core.bluetooth.scanner.compat

import android.os.ParcelUuid
import android.os.Parcelable
import parcel.ParcelCreators

class CompatScanFilter(
    @JvmField val deviceName: String?,
    @JvmField val deviceAddress: String?,
    @JvmField val serviceUuid: ParcelUuid?,
    @JvmField val serviceUuidMask: ParcelUuid?,
    @JvmField val serviceDataUuid: ParcelUuid?,
    @JvmField val serviceData: ByteArray?,
    @JvmField val serviceDataMask: ByteArray?,
    @JvmField val manufacturerId: Int,
    @JvmField val manufacturerData: ByteArray?,
    @JvmField val manufacturerDataMask: ByteArray?
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreators(9) as Parcelable.Creator<CompatScanFilter>
    }
}
