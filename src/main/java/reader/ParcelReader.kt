/*
 * Decodes parcel fields stored as an int header, whose high 16 bits give the size, followed by the
 * field's bytes; it also unwraps finished futures. A caller reads an object header to learn where
 * the object ends, then passes each field header to the matching reader. Unknown fields are
 * skipped by size, and skipToEnd jumps to the end at the last step. Every reader leaves the
 * position just past its field.
 */
package reader

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import futures.AbstractResultFuture
import futures.Cancellation
import futures.Failure
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/** Reads the header-and-field-id layout that ParcelCreators decodes, and done futures' values. */
object ParcelReader {

    /** The value of a done future: its result, or ExecutionException for a failure. */
    @JvmStatic
    fun getFutureValue(future: AbstractResultFuture): Any? = when (val value = future.value) {
        is Cancellation -> throw CancellationException("Task was cancelled.").apply { initCause(value.cause) }
        is Failure -> throw ExecutionException(value.cause)
        // NULL is the stored marker for a successful null result.
        AbstractResultFuture.NULL -> null
        else -> value
    }

    /** A field's size: the header's high 16 bits, or the int that follows when they are 0xFFFF. */
    @JvmStatic
    fun readSize(header: Int, parcel: Parcel): Int =
        if (header ushr 16 == 0xFFFF) parcel.readInt() else header ushr 16

    /** Reads an object header and returns the data position where the object's fields end. */
    @JvmStatic
    fun readHeader(parcel: Parcel): Int {
        // Example: a header of 0x00080002 gives size 8, while 0xFFFF0002 makes readSize take the
        // size from the next int, for sizes that don't fit in 16 bits.
        val size = readSize(parcel.readInt(), parcel)
        // The position is taken after readSize, so the extra size int, when present, is not
        // counted in the object's length.
        return parcel.dataPosition() + size
    }

    /** Reads one field's value with [read] (null when the field is empty) and moves past the field. */
    private inline fun <T> field(header: Int, parcel: Parcel, read: () -> T): T? {
        val size = readSize(header, parcel)
        val start = parcel.dataPosition()
        // An empty field reads nothing and leaves the position where it is, which is already the
        // field's end.
        if (size == 0) return null
        val value = read()
        // Jumping to start + size, rather than relying on what read consumed, keeps the position
        // right even when the field holds more bytes than read took.
        parcel.setDataPosition(start + size)
        return value
    }

    @JvmStatic
    fun skipUnknownField(header: Int, parcel: Parcel) {
        val size = readSize(header, parcel)
        parcel.setDataPosition(parcel.dataPosition() + size)
    }

    @JvmStatic
    fun skipToEnd(end: Int, parcel: Parcel) = parcel.setDataPosition(end)

    @JvmStatic
    fun readInt(header: Int, parcel: Parcel): Int = field(header, parcel) { parcel.readInt() } ?: 0

    @JvmStatic
    fun readLong(header: Int, parcel: Parcel): Long? = field(header, parcel) { parcel.readLong() }

    @JvmStatic
    fun readBoolean(header: Int, parcel: Parcel): Boolean = readInt(header, parcel) != 0

    @JvmStatic
    fun readString(header: Int, parcel: Parcel): String? = field(header, parcel) { parcel.readString() }

    @JvmStatic
    fun readBinder(header: Int, parcel: Parcel): IBinder? = field(header, parcel) { parcel.readStrongBinder() }

    @JvmStatic
    fun readBundle(header: Int, parcel: Parcel): Bundle? = field(header, parcel) { parcel.readBundle() }

    @JvmStatic
    fun readStringArray(header: Int, parcel: Parcel): Array<String>? =
        field(header, parcel) { parcel.createStringArray() }

    @JvmStatic
    fun <T> readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): T? =
        field(header, parcel) { creator.createFromParcel(parcel) }

    @JvmStatic
    fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? =
        field(header, parcel) { parcel.createTypedArray(creator) }

    @JvmStatic
    fun <T> readTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? =
        field(header, parcel) { parcel.createTypedArrayList(creator) }
}
