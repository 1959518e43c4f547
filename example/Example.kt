/*
 * Builds a parcel by hand, decodes it with zac.CREATOR and runs one task through an
 * OrderedExecutor, printing what each produced. The field helper reserves a header int, writes the
 * value, then goes back and fills in the header from the measured size. Nesting field calls
 * therefore builds an outer field that wraps three inner ones. The parcel is rewound before
 * decoding and recycled after.
 */
package example

import android.os.Parcel
import com.google.android.gms.common.server.converter.zac
import executor.OrderedExecutor
import holders.ValueHolder
import app.analytics.TaskRunnable
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part, under Robolectric: writes a parcel in the header-and-field-id layout, reads it
 * back through a type's CREATOR, runs a TaskRunnable through an OrderedExecutor and prints both.
 * Run: mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    /** Writes one field: a header (id in the low 16 bits, size in the high 16), then its value. */
    private fun Parcel.field(id: Int, value: Parcel.() -> Unit) {
        val headerAt = dataPosition()
        // Placeholder for the header, overwritten once the value's size is known.
        writeInt(0)
        val start = dataPosition()
        value()
        val end = dataPosition()
        setDataPosition(headerAt)
        // Size goes in the high half and id in the low half, so a 4-byte int in field 1 gives (4
        // shl 16) or 1 = 0x40001.
        writeInt((end - start) shl 16 or id)
        // Moves back past the value so the next field is written after it, not over it.
        setDataPosition(end)
    }

    @Test
    fun run() {
        val parcel = Parcel.obtain()
        parcel.field(0x4F45) {
            field(1) { writeInt(1) }
            field(2) { writeString("end of response") }
            field(3) { writeInt(7) }
        }
        // Rewinds so CREATOR starts reading at the outer header.
        parcel.setDataPosition(0)
        val entry = zac.CREATOR.createFromParcel(parcel)
        println("decoded: version ${entry.versionCode}, marker '${entry.responseEndMarker}', number ${entry.versionNumber}")
        parcel.recycle()

        val holder = ValueHolder()
        // The lambda executor runs each runnable at once on the calling thread, so
        // OrderedExecutor's worker runs inline here.
        OrderedExecutor { it.run() }.execute(TaskRunnable(99, "task ran on the ordered executor", holder, false))
        println("task result: ${holder.value}")
    }
}
