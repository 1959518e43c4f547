/*
 * Reads a file descriptor from the parcel, drains it into a byte array and passes that array to
 * the caller's parser.
 */
package storage

import android.os.Parcel
import android.os.ParcelFileDescriptor

/**
 * Reads proto bytes carried outside a parcel (storage 1). The parcel holds a bare file descriptor,
 * as SharedMemory writes it (a shared memory region, or a file), whose content is the bytes.
 */
object ProtoParcelables {

    /** Reads the descriptor at the parcel's position and hands all its bytes to [parse]. */
    @JvmStatic
    fun <T> read(parcel: Parcel, parse: (ByteArray) -> T): T {
        val descriptor = parcel.readFileDescriptor()
        // use closes the stream, and with it the descriptor, even when reading fails; parse runs
        // only after the close.
        return parse(ParcelFileDescriptor.AutoCloseInputStream(descriptor).use { it.readBytes() })
    }
}
