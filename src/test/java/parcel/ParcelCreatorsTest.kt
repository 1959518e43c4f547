/*
 * Checks ParcelCreators(type), which picks a reader by integer type and builds the matching object
 * from a Parcel. The helpers write field headers: an int holding the size in its high 16 bits and
 * the field id in its low 16 bits, or a 0xFFFF marker with the size in a following int. All fields
 * are wrapped in an object header. Across these tests the readers skip unknown ids, accept fields
 * in any order and take the last of a duplicated id. Scanner types instead read fixed slots with
 * 1/0 presence ints. Health request types read a storage int followed by protobuf bytes or a file
 * descriptor. WindowShadow lets DataHolder's CursorWindows pass through Robolectric's Parcel.
 */
package parcel

import android.app.PendingIntent
import android.content.Intent
import android.database.CursorWindow
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelUuid
import androidx.health.platform.client.request.DeleteDataRequest
import androidx.health.platform.client.request.RequestContext
import androidx.health.platform.client.request.UpsertDataRequest
import com.google.android.gms.common.data.DataHolder
import com.google.android.gms.common.moduleinstall.*
import com.google.android.gms.common.server.FavaDiagnosticsEntity
import com.google.android.gms.common.server.converter.zaa
import com.google.android.gms.common.server.response.SafeParcelResponse
import com.google.android.gms.common.zzs
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.InvalidProtocolBufferException
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams
import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import reader.ParcelReader

/** Passes a window's native pointer through the parcel, where Robolectric's Parcel can't hold the window. */
@Implements(CursorWindow::class, callNativeMethodsByDefault = true)
class WindowShadow {
    companion object {
        /**
         * Writes only the window's native pointer instead of its rows.
         */
        @Implementation @JvmStatic fun nativeWriteToParcel(ptr: Long, p: Parcel) = p.writeLong(ptr)

        /**
         * Reads the same pointer back, so the created window uses the native window already in
         * this process.
         */
        @Implementation @JvmStatic fun nativeCreateFromParcel(p: Parcel) = p.readLong()
    }
}

@RunWith(RobolectricTestRunner::class)
class ParcelCreatorsTest {

    /** Writes field [id] holding what [value] writes; [big] puts the size in an int after 0xFFFF. */
    private fun Parcel.f(id: Int, big: Boolean = false, value: Parcel.() -> Unit) {
        // Reserves the header slots first, because the size is known only after `value` has
        // written the field.
        val at = dataPosition()
        writeInt(0)
        if (big) writeInt(0)
        val start = dataPosition()
        value()
        val end = dataPosition()
        setDataPosition(at)
        // The size is end minus start, after the header. For example, f(3) { writeInt(1) } writes
        // 4 bytes, so the small header is (4 shl 16) or 3. The big form writes 0xFFFF in the high
        // half with the id below it, then the size. Only sizes below 0x10000 fit the small form.
        if (big) writeInt(-0x10000 or id).also { writeInt(end - start) } else writeInt((end - start) shl 16 or id)
        // Moves back past the field so the next write follows it, not the header.
        setDataPosition(end)
    }

    /**
     * An object is a big-form header with id 0x4F45 whose contents are its fields.
     */
    private fun Parcel.obj(fields: Parcel.() -> Unit) = f(0x4F45, true, fields)

    /**
     * Always writes a list of two items under field id n: a count of 2, then each item preceded by
     * the int 1.
     */
    private fun Parcel.list(n: Int, item: Parcel.() -> Unit) = f(n) { writeInt(2); repeat(2) { writeInt(1); item() } }

    /**
     * writeByteArray already writes its own length, so the length appears twice before the bytes.
     */
    private fun Parcel.bytes(b: ByteArray) = writeInt(b.size).also { writeByteArray(b) }

    /**
     * The parcel is rewound to position 0 after writing so the creator reads from the start.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> read(type: Int, write: Parcel.() -> Unit): T =
        ParcelCreators(type).createFromParcel(Parcel.obtain().apply { write(); setDataPosition(0) }) as T

    private fun <T> obj(type: Int, fields: Parcel.() -> Unit): T = read(type) { obj(fields) }

    @Test
    fun headerObjectsReadFieldsInAnyOrder() {
        val binder = Binder()
        // The fields come out of order, with an unknown id 9, a duplicate id 3 and field 1 in big
        // form.
        val s = obj<zzs>(0) {
            f(3) { writeInt(0) }
            f(9) { writeString("unknown") }
            f(2) { writeStrongBinder(binder) }
            f(1, big = true) { writeString("me") }
            f(3) { writeInt(1) }
        }
        // hideOverlay is true because the later field 3, holding 1, wins over the earlier 0.
        assertEquals(listOf("me", binder, true, false), listOf(s.account, s.sessionId, s.hideOverlay, s.allowAutoSignIn))
        val pi = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        assertEquals(pi, obj<ModuleInstallIntentResponse>(4) { f(1) { pi.writeToParcel(this, 0) } }.pendingIntent)
        // Field 1 holds the int 1, which is read as true.
        val a = obj<ModuleAvailabilityResponse>(3) { f(2) { writeInt(5) }; f(1) { writeInt(1) } }
        assertEquals(5 to true, a.moduleAvailabilityStatus to a.moduleInstallVersion)
        val r = obj<ModuleInstallResponse>(5) { f(1) { writeInt(4) }; f(2) { writeInt(1) } }
        assertEquals(4 to true, r.moduleInstallStatus to r.isTokenNeeded)
        val u = obj<ModuleInstallStatusUpdate>(6) { f(5) { writeInt(50) }; f(4) { writeLong(7) }; f(1) { writeInt(2) } }
        // Fields that were never written keep their defaults: 0 for the error code and null for
        // the total bytes.
        assertEquals(listOf<Any?>(2, 0, null, 7L, 50), listOf(u.installState, u.errorCode, u.totalBytes, u.bytesDownloaded, u.progressPercent))
        val e = obj<FavaDiagnosticsEntity>(8) { f(1) { writeInt(1) }; f(2) { writeString("id") }; f(3) { writeInt(3) } }
        assertEquals(listOf(1, "id", 3), listOf(e.versionCode, e.entryID, e.level))
        val t = obj<com.google.android.gms.common.data.BitmapTeleporter>(1) { f(3) { writeInt(9) }; f(1) { writeInt(1) } }
        // No file descriptor field was written, so it is null.
        assertEquals(listOf(1, null, 9), listOf(t.version, t.parcelFileDescriptor, t.contentLength))
    }

    @Test
    fun nestedObjectsReadThroughTheirCreators() {
        val a = obj<zaa>(10) {
            f(1) { writeInt(1) }
            // The inner object and each list item are read through their own creators, inside the
            // enclosing field.
            f(2) { obj { f(1) { writeInt(2) }; list(2) { obj { f(2) { writeString("k") }; f(3) { writeInt(6) } } } } }
        }
        val entry = a.converter!!.entries!![1]
        // The list count of 2 becomes two entries, and the second entry's fields are checked.
        assertEquals(listOf(1, 2, 2, "k", 6), listOf(a.versionCode, a.converter!!.versionCode, a.converter!!.entries!!.size, entry.responseEndMarker, entry.versionNumber))
        val r = obj<SafeParcelResponse>(17) {
            f(1) { writeInt(1) }
            // Field 2 holds the raw data, which is read back as a Parcel.
            f(2) { writeInt(42) }
            f(3) {
                obj {
                    f(3) { writeString("out") }
                    // Three levels of objects and lists nest inside the mapping field, checking
                    // that the sizes of inner fields are honoured.
                    list(2) { obj { f(2) { writeString("cls") }; list(3) { obj { f(2) { writeString("name") }; f(3) { obj { f(1) { writeString("json") }; f(2) { writeInt(7) }; f(3) { writeInt(0) } } } } } } }
                }
            }
        }
        val m = r.mapping!!
        val zam = m.mappingList!![1].entryList!![0]
        assertEquals(listOf("out", "cls", "name", "json", 7), listOf(m.typeOut, m.mappingList!![0].fieldOutputName, zam.fieldName, zam.field!!.name, zam.field!!.type))
        // The raw Parcel is rewound before reading, and it holds the int 42 written into field 2.
        assertEquals(42, r.rawData!!.apply { setDataPosition(0) }.readInt())
        // An empty raw data field gives null raw data, and field 1 is still read when it comes
        // after it.
        val empty = obj<SafeParcelResponse>(17) { f(2) {}; f(1) { writeInt(3) } }
        assertEquals(3 to null, empty.versionCode to empty.rawData)
    }

    @Test
    @Config(shadows = [WindowShadow::class])
    fun dataHolderIndexesColumnsAndWindows() {
        // Two one-column windows, starting at rows 0 and 8 and holding 10 and 5 rows.
        val windows = arrayOf(0 to 10, 8 to 5).map { (start, rows) ->
            CursorWindow("w").apply { startPosition = start; setNumColumns(1); repeat(rows) { allocRow() } }
        }
        val h = obj<DataHolder>(2) {
            // Field id 1000 carries the version code.
            f(1000) { writeInt(1) }
            f(1) { writeStringArray(arrayOf("x", "y")) }
            // The windows travel through WindowShadow, so only their native pointers are written.
            f(2) { writeTypedArray(windows.toTypedArray(), 0) }
            f(3) { writeInt(4) }
            f(4) { writeBundle(Bundle().apply { putString("k", "v") }) }
        }
        assertEquals(listOf(1, 4, "v", 0, 1), listOf(h.versionCode, h.statusCode, h.metadata!!.getString("k"), h.c.getInt("x"), h.c.getInt("y")))
        assertArrayEquals(intArrayOf(0, 10), h.X)
    }

    private val uuid = ParcelUuid(UUID(1, 2))

    /**
     * Writes the fixed slot layout of one scan filter. Each group is preceded by a 1/0 int, and a
     * group with 0 writes nothing more. `full` adds the service data mask and the manufacturer
     * data and mask.
     */
    private fun Parcel.filter(address: String? = null, id: Int = 0, full: Boolean = false) {
        writeInt(1); writeString("name")
        writeInt(if (address == null) 0 else 1); address?.let(::writeString)
        writeInt(1); writeParcelable(uuid, 0); writeInt(0)
        writeInt(1); writeParcelable(uuid, 0)
        writeInt(1); bytes(byteArrayOf(1)); writeInt(if (full) 1 else 0); if (full) bytes(byteArrayOf(4))
        writeInt(id); writeInt(if (full) 1 else 0)
        if (full) { bytes(byteArrayOf(2)); writeInt(1); bytes(byteArrayOf(3)) }
    }

    @Test
    fun scannerParamsReadsFixedSlots() {
        val p = read<ScannerParams>(7) {
            writeInt(1); writeInt(2); writeString("c"); writeByte(2); writeString("e"); writeInt(-5)
            writeLong(11); writeByte(0); writeLong(12); writeByte(1); writeInt(3); writeByte(0)
            // The two ints before the filter give a filter list with a single entry.
            writeInt(1); writeInt(1); filter()
        }
        // Bytes 2 and 1 are read as true and byte 0 as false.
        assertEquals(listOf(1, 2, "c", true, "e", -5, 11L, false, 12L, true, 3, false, "name"),
            listOf(p.a, p.b, p.c, p.d, p.e, p.f, p.X, p.Y, p.Z, p.H0, p.I0, p.J0, p.K0!!.single().deviceName))
    }

    @Test
    fun compatScanFilterReadsFlaggedGroups() {
        // A full filter with a valid address and manufacturer id 7.
        val f = read<CompatScanFilter>(9) { filter("00:11:22:33:44:55", 7, full = true) }
        assertEquals(listOf("name", "00:11:22:33:44:55", uuid, null, uuid, 7),
            listOf(f.deviceName, f.deviceAddress, f.serviceUuid, f.serviceUuidMask, f.serviceDataUuid, f.manufacturerId))
        assertEquals(listOf<Byte>(1, 4, 2, 3), listOf(f.serviceData!![0], f.serviceDataMask!![0], f.manufacturerData!![0], f.manufacturerDataMask!![0]))
        val g = read<CompatScanFilter>(9) { filter(id = 5) }
        // Without manufacturer data the id written as 5 is read as -1, and the missing service
        // data mask is null.
        assertEquals(listOf<Any?>(-1, null, 1.toByte()), listOf(g.manufacturerId, g.serviceDataMask, g.serviceData!![0]))
        // An address the reader can't parse throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { read<CompatScanFilter>(9) { filter("nope") } }
        // A negative manufacturer id together with manufacturer data also throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { read<CompatScanFilter>(9) { filter(id = -2, full = true) } }
    }

    private fun proto(vararg fields: Pair<Int, Any>): ByteArray = ByteArrayOutputStream().also { out ->
        CodedOutputStream.newInstance(out).apply {
            // Strings are written as length-delimited fields and numbers as int64, in the order
            // given, so a field number may repeat.
            for ((n, v) in fields) if (v is String) writeString(n, v) else writeInt64(n, (v as Number).toLong())
            flush()
        }
    }.toByteArray()

    @Test
    fun healthRequestsParseTheirProtos() {
        // Every health type, including -1, accepts storage 0 followed by a byte array, and returns
        // an instance of its own array's component type.
        for (type in listOf(13) + (18..29) + -1) {
            val result = read<Any>(type) { writeInt(0); writeByteArray(proto(1 to "a")) }
            assertTrue(ParcelCreators(type).newArray(1).javaClass.componentType!!.isInstance(result))
        }
        // The repeated field 1 fills uids and field 2 fills clientIds, even though they are
        // interleaved.
        val d = read<DeleteDataRequest>(20) { writeInt(0); writeByteArray(proto(2 to "c", 1 to "u1", 1 to "u2")) }
        assertEquals(listOf("u1", "u2") to listOf("c"), d.uids to d.clientIds)
        val file = File.createTempFile("proto", null).apply { writeBytes(proto(2 to 34, 1 to "pkg", 4 to 1, 3 to "tok")) }
        val c = read<RequestContext>(27) {
            // Storage 1 reads the proto from a file descriptor instead of inline bytes.
            writeInt(1)
            writeFileDescriptor(FileInputStream(file).fd)
        }
        // The int64 value 1 in field 4 is read as true.
        assertEquals(listOf(34, "pkg", "tok", true), listOf(c.sdkVersion, c.callingPackage, c.permissionToken, c.isInForeground))
        val u = read<UpsertDataRequest>(29) { writeInt(0); writeByteArray(proto(1 to "p1", 1 to "p2")) }
        assertEquals(listOf("p1", "p2"), u.dataPoints.map(ByteString::toStringUtf8))
        // A null byte array gives a null result.
        assertNull(read<Any?>(24) { writeInt(0); writeByteArray(null) })
        // Bytes that don't form a valid proto surface as InvalidProtocolBufferException.
        assertThrows(InvalidProtocolBufferException::class.java) { read<Any>(13) { writeInt(0); writeByteArray(byteArrayOf(10, 5)) } }
        // A storage value other than 0 or 1 is rejected with a message naming it.
        assertEquals("Unknown storage: 2", assertThrows(IllegalArgumentException::class.java) { read<Any>(18) { writeInt(2) } }.message)
    }

    @Test
    fun newArrayHoldsEachTypesClass() {
        val names = ("zzs BitmapTeleporter DataHolder ModuleAvailabilityResponse ModuleInstallIntentResponse " +
            "ModuleInstallResponse ModuleInstallStatusUpdate ScannerParams FavaDiagnosticsEntity CompatScanFilter zaa " +
            "StringToIntConverter zac Permission zam zan zal SafeParcelResponse AggregateDataRequest DeleteDataRangeRequest " +
            "DeleteDataRequest GetChangesRequest GetChangesTokenRequest ReadDataRangeRequest ReadDataRequest " +
            "ReadExerciseRouteRequest RegisterForDataNotificationsRequest RequestContext " +
            "UnregisterFromDataNotificationsRequest UpsertDataRequest").split(" ")
        // Types 0 to 29 follow the name list in order, and type 30 is expected to give the same
        // class as 29.
        for (type in 0..30) {
            val array = ParcelCreators(type).newArray(2)
            assertEquals(2 to names[minOf(type, 29)], array.size to array.javaClass.componentType!!.simpleName)
        }
    }
}
