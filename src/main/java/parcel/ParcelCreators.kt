/*
 * Rebuilds objects from an Android Parcel for thirty cases picked by the constructor's type: 0 to
 * 28 each name one class, and any other value builds an UpsertDataRequest. The cases use three
 * wire layouts. Most read a tagged block through ParcelReader, with an end position, a loop of int
 * headers and a final skipToEnd. Types 7 and 9 read plain values in a fixed order with no tags.
 * Type 13, types 18 to 28 and the fallback read a storage int and then a byte payload that a proto
 * class parses. newArray uses the same numbering, so each type's array matches the class that
 * createFromParcel returns for it.
 */
package parcel

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.database.CursorWindow
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.ParcelUuid
import android.os.Parcelable

import androidx.health.platform.client.permission.Permission
import androidx.health.platform.client.proto.N0
import androidx.health.platform.client.proto.V0_2
import androidx.health.platform.client.proto.a1_2
import androidx.health.platform.client.proto.c1_2
import androidx.health.platform.client.proto.d1
import androidx.health.platform.client.proto.e1_2
import androidx.health.platform.client.proto.g1_2
import androidx.health.platform.client.proto.h1_2
import androidx.health.platform.client.proto.i1_2
import androidx.health.platform.client.proto.j1_2
import androidx.health.platform.client.proto.l1_2
import androidx.health.platform.client.proto.m1
import androidx.health.platform.client.proto.o1_2
import androidx.health.platform.client.request.AggregateDataRequest
import androidx.health.platform.client.request.DeleteDataRangeRequest
import androidx.health.platform.client.request.DeleteDataRequest
import androidx.health.platform.client.request.GetChangesRequest
import androidx.health.platform.client.request.GetChangesTokenRequest
import androidx.health.platform.client.request.ReadDataRangeRequest
import androidx.health.platform.client.request.ReadDataRequest
import androidx.health.platform.client.request.ReadExerciseRouteRequest
import androidx.health.platform.client.request.RegisterForDataNotificationsRequest
import androidx.health.platform.client.request.RequestContext
import androidx.health.platform.client.request.UnregisterFromDataNotificationsRequest
import androidx.health.platform.client.request.UpsertDataRequest

import com.google.android.gms.common.data.BitmapTeleporter
import com.google.android.gms.common.data.DataHolder
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.android.gms.common.server.FavaDiagnosticsEntity
import com.google.android.gms.common.server.converter.StringToIntConverter
import com.google.android.gms.common.server.converter.zaa
import com.google.android.gms.common.server.converter.zac
import com.google.android.gms.common.server.response.FastJsonResponse.Field
import com.google.android.gms.common.server.response.SafeParcelResponse
import com.google.android.gms.common.server.response.zal
import com.google.android.gms.common.server.response.zam
import com.google.android.gms.common.server.response.zan
import com.google.android.gms.common.zzs
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams
import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter

import reader.ParcelReader
import storage.ProtoParcelables

import java.util.ArrayList

/** Parcelable.Creator that builds one of several parcelable types, chosen by [type]. */
public class ParcelCreators (val type: Int) : Parcelable.Creator<Any?> {

  /**
   * Reading starts at the parcel's current position and advances it past the object. The result is
   * Any? because the storage-0 cases can yield null. The type is fixed at construction, so one
   * instance serves a single class.
   */
  override fun createFromParcel(parcel: Parcel): Any? {
    return when (type) {
    0 -> {
                // The value from readHeader is used only as the loop bound and is passed to
                // skipToEnd afterwards. A field that never appears keeps its initial value (null
                // or false here), and if an id repeats, the last read wins.
                val end = ParcelReader.readHeader(parcel)
      var account: String? = null
      var sessionId: IBinder? = null
      var hideOverlay: Boolean = false
      var allowAutoSignIn: Boolean = false
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        // Int.toChar keeps only the low 16 bits, so the field id is the low half of the header.
        // For example, a header of 0x00040001 matches 1.toChar(). The whole header still goes to
        // the reader, which can use the upper bits.
        when (header.toChar()) {
        1.toChar() ->
          account = ParcelReader.readString(header, parcel)
          2.toChar() ->
          sessionId = ParcelReader.readBinder(header, parcel)
          3.toChar() ->
          hideOverlay = ParcelReader.readBoolean(header, parcel)
          4.toChar() ->
          allowAutoSignIn = ParcelReader.readBoolean(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      // Runs after the loop even when every field was matched, so the parcel ends up positioned by
      // the end value rather than wherever the last field read stopped.
      ParcelReader.skipToEnd(end, parcel)
      zzs(account,sessionId,hideOverlay,allowAutoSignIn)
    }
    // Three tagged fields. The descriptor is read through ParcelFileDescriptor.CREATOR, and the
    // two ints default to 0 when absent.
    1 -> {
                val end = ParcelReader.readHeader(parcel)
      var version: Int = 0
      var parcelFileDescriptor: ParcelFileDescriptor? = null
      var contentLength: Int = 0
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          version = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          parcelFileDescriptor = ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR)
          3.toChar() ->
          contentLength = ParcelReader.readInt(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      BitmapTeleporter(version,parcelFileDescriptor,contentLength)
    }
    // The tag ids do not follow the constructor's argument order: id 3 is statusCode, id 4 is
    // metadata and id 1000 is versionCode. Only the id, not its position in the parcel, decides
    // which variable a value lands in.
    2 -> {
                val end = ParcelReader.readHeader(parcel)
      var columns: Array<String>? = null
      var windows: Array<CursorWindow>? = null
      var metadata: Bundle? = null
      var versionCode: Int = 0
      var statusCode: Int = 0
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          columns = ParcelReader.readStringArray(header, parcel)
          2.toChar() ->
          windows = ParcelReader.readTypedArray(parcel, header, CursorWindow.CREATOR)
          3.toChar() ->
          statusCode = ParcelReader.readInt(header, parcel)
          4.toChar() ->
          metadata = ParcelReader.readBundle(header, parcel)
          // 1000.toChar() is the char with code 1000, so this matches a header whose low 16 bits
          // equal 1000.
          1000.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      // The constructor takes versionCode first and metadata last, unlike the tag order. Swapping
      // arguments here would compile, since several share a type, but would mix up the values.
      val holder = DataHolder(versionCode,columns,windows,statusCode,metadata)
            // Builds a lookup from each entry of holder.b to its index. For example, entries ["x",
            // "y"] give x→0 and y→1. If an entry repeats, putInt overwrites it, so the later index
            // is kept.
            holder.c = Bundle()
            for (i in holder.b.indices) {
              holder.c.putInt(holder.b[i], i)
            }
            // One slot per element of holder.d. The loop below fills every slot before the holder
            // is returned.
            holder.X = IntArray(holder.d.size)
            // running row offset of each window
            var row = 0
            for (i in holder.d.indices) {
              holder.X[i] = row
              // Rows a window shares with the rows already counted are subtracted. For example,
              // with window 0 at start 0 holding 10 rows and window 1 at start 8 holding 5 rows, X
              // becomes [0, 10] and row ends at 13, not 15.
              row += holder.d[i].numRows - (row - holder.d[i].startPosition)
            }
            // The holder is returned only after the lookup bundle and the offset array have been
            // filled from the read values.
            holder
    }
    // Id 1 is the boolean and id 2 is the int, but the constructor takes the int first. An absent
    // status stays 0 and an absent flag stays false.
    3 -> {
                val end = ParcelReader.readHeader(parcel)
      var moduleInstallVersion: Boolean = false
      var moduleAvailabilityStatus: Int = 0
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          moduleInstallVersion = ParcelReader.readBoolean(header, parcel)
          2.toChar() ->
          moduleAvailabilityStatus = ParcelReader.readInt(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      ModuleAvailabilityResponse(moduleAvailabilityStatus,moduleInstallVersion)
    }
    // A single optional field. If id 1 is missing, the response is built with a null
    // PendingIntent.
    4 -> {
                val end = ParcelReader.readHeader(parcel)
      var pendingIntent: PendingIntent? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          pendingIntent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      ModuleInstallIntentResponse(pendingIntent)
    }
    // Two tagged fields, passed to the constructor in id order. Missing ones default to 0 and
    // false.
    5 -> {
                val end = ParcelReader.readHeader(parcel)
      var moduleInstallStatus: Int = 0
      var isTokenNeeded: Boolean = false
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          moduleInstallStatus = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          isTokenNeeded = ParcelReader.readBoolean(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      ModuleInstallResponse(moduleInstallStatus,isTokenNeeded)
    }
    // The two byte counts start as null Long rather than 0, so a missing field reaches the
    // constructor as null and stays distinct from a real zero.
    6 -> {
                val end = ParcelReader.readHeader(parcel)
      var installState: Int = 0
      var errorCode: Int = 0
      var totalBytes: Long? = null
      var bytesDownloaded: Long? = null
      var progressPercent: Int = 0
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          installState = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          errorCode = ParcelReader.readInt(header, parcel)
          3.toChar() ->
          totalBytes = ParcelReader.readLong(header, parcel)
          4.toChar() ->
          bytesDownloaded = ParcelReader.readLong(header, parcel)
          5.toChar() ->
          progressPercent = ParcelReader.readInt(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      ModuleInstallStatusUpdate(installState,errorCode,totalBytes,bytesDownloaded,progressPercent)
    }
    // No header and no end bound. Every value is read positionally, so the writer must produce
    // exactly this sequence with nothing in between.
    7 -> {
                val _result = ScannerParams()
      _result.a = 0;
      _result.b = 0;
      _result.d = true;
      _result.f = -1000;
      _result.X = 10000L;
      _result.Z = 3000L;
      _result.H0 = true;
      _result.I0 = 0xFF;
      _result.J0 = true;
      _result.K0 = ArrayList();
      // Each read consumes the next value in turn, so inserting, removing or reordering a line
      // shifts every later value. Booleans are single bytes, and any nonzero byte counts as true:
      // a byte of 2 reads as true.
      _result.a=parcel.readInt()
      _result.b=parcel.readInt()
      _result.c=parcel.readString()
      _result.d=parcel.readByte().toInt() != 0
      _result.e=parcel.readString()
      _result.f=parcel.readInt()
      _result.X=parcel.readLong()
      _result.Y=parcel.readByte().toInt() != 0
      _result.Z=parcel.readLong()
      _result.H0=parcel.readByte().toInt() != 0
      _result.I0=parcel.readInt()
      _result.J0=parcel.readByte().toInt() != 0
      // The last value is a typed list read with CompatScanFilter.CREATOR.
      // Parcel.createTypedArrayList returns null when the stored count is negative, so K0 can end
      // up null.
      _result.K0=parcel.createTypedArrayList(CompatScanFilter.CREATOR)
      _result
    }
    // Three tagged fields, passed in id order. The entry id defaults to null and both ints to 0.
    8 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var entryID: String? = null
      var level: Int = 0
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          entryID = ParcelReader.readString(header, parcel)
          3.toChar() ->
          level = ParcelReader.readInt(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      FavaDiagnosticsEntity(versionCode,entryID,level)
    }
    // A positional layout of optional groups, each preceded by an int flag. Only the value 1 marks
    // a group as present; any other value, not just 0, counts as absent, and nothing more is read
    // for that group.
    9 -> {
                var deviceName: String? = null
      if (parcel.readInt() == 1) {
        deviceName = parcel.readString()
      }
      var deviceAddress: String? = null
      if (parcel.readInt() == 1) {
        deviceAddress = parcel.readString()
        // A present but malformed address throws IllegalArgumentException, which aborts the whole
        // read. A null string read from the parcel skips the check.
        if (deviceAddress != null && !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
          throw IllegalArgumentException("invalid device address $deviceAddress")
        }
      }
      var serviceUuid: ParcelUuid? = null
      var serviceUuidMask: ParcelUuid? = null
      // The mask flag is read only when the UUID flag was 1, so a mask can never appear without
      // its UUID.
      if (parcel.readInt() == 1) {
        serviceUuid = parcel.readParcelable(ParcelUuid::class.java.getClassLoader())
        if (parcel.readInt() == 1) {
          serviceUuidMask = parcel.readParcelable(ParcelUuid::class.java.getClassLoader())
        }
      }
      var serviceDataUuid: ParcelUuid? = null
      var serviceData: ByteArray? = null
      var serviceDataMask: ByteArray? = null
      // The UUID is read first. Whether it survives depends on the nested data flag that follows.
      if (parcel.readInt() == 1) {
        serviceDataUuid = parcel.readParcelable(ParcelUuid::class.java.getClassLoader())
        if (parcel.readInt() == 1) {
          // The data comes before its mask. Each one is an int length followed by that many bytes.
          serviceData = ByteArray(parcel.readInt())
          parcel.readByteArray(serviceData)
          // A mask flag of 0 leaves serviceDataMask null but keeps the data that was already read.
          if (parcel.readInt() == 0) {
            serviceDataMask = null
            // In both branches, a group that carries data also needs a non-null UUID. If the
            // UUID is null, the parcel is rejected.
            if (serviceDataUuid == null) {
              throw IllegalArgumentException("serviceDataUuid is null")
            }
          } else {
            // The mask gets its own length int, read separately from the data's length.
            serviceDataMask = ByteArray(parcel.readInt())
            parcel.readByteArray(serviceDataMask)
            if (serviceDataUuid == null) {
              throw IllegalArgumentException("serviceDataUuid is null")
            }
          }
        } else {
          // the uuid is only kept together with service data
          serviceDataUuid = null
        }
      }
      var manufacturerId: Int
      var manufacturerData: ByteArray? = null
      var manufacturerDataMask: ByteArray? = null
      // The id is read unconditionally, before the data flag, so its slot is consumed even when no
      // manufacturer data follows.
      manufacturerId = parcel.readInt()
      // Same layout as the service-data group: a flag, then the data, then a mask flag and an
      // optional mask.
      if (parcel.readInt() == 1) {
        manufacturerData = ByteArray(parcel.readInt())
        parcel.readByteArray(manufacturerData)
        // Here 0 means no mask and any nonzero value means a mask follows. This is the reverse of
        // the presence flags above, which test for exactly 1.
        if (parcel.readInt() == 0) {
          manufacturerDataMask = null
          // A negative id is rejected only when manufacturer data is present.
          if (manufacturerId < 0) {
            throw IllegalArgumentException("invalid manufacture id")
          }
        } else {
          manufacturerDataMask = ByteArray(parcel.readInt())
          parcel.readByteArray(manufacturerDataMask)
          // The same check as the no-mask branch, so id 0 is accepted in both branches and only
          // values below 0 throw.
          if (manufacturerId < 0) {
            throw IllegalArgumentException("invalid manufacture id")
          }
        }
      } else {
        // Without a data group, whatever id was read is replaced by -1.
        manufacturerId = -1
      }
      // Each group's data is passed before its mask, as on the wire.
      CompatScanFilter(deviceName,deviceAddress,serviceUuid,serviceUuidMask,serviceDataUuid,serviceData,serviceDataMask,manufacturerId,manufacturerData,manufacturerDataMask)
    }
    // Two tagged fields. The converter is read through StringToIntConverter.CREATOR and stays null
    // if id 2 is absent.
    10 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var converter: StringToIntConverter? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          converter = ParcelReader.readParcelable(parcel, header, StringToIntConverter.CREATOR)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      zaa(versionCode,converter)
    }
    // Id 2 holds a typed list read with zac.CREATOR. If it is absent, the converter receives a
    // null list.
    11 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var converterEntries: ArrayList<zac>? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          converterEntries = ParcelReader.readTypedList(parcel, header, zac.CREATOR)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      StringToIntConverter(versionCode,converterEntries)
    }
    // Three tagged fields, passed to zac in id order: an int, a string, then an int.
    12 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var responseEndMarker: String? = null
      var versionNumber: Int = 0
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          responseEndMarker = ParcelReader.readString(header, parcel)
          3.toChar() ->
          versionNumber = ParcelReader.readInt(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      zac(versionCode,responseEndMarker,versionNumber)
    }
    // Starts with a storage int. 0 means an inline byte array, 1 means the bytes are fetched
    // through ProtoParcelables.read, and any other value throws IllegalArgumentException naming
    // that value.
    13 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         // Parcel.createByteArray returns null when the stored length is negative, and this branch
         // then returns null instead of throwing.
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else Permission(N0.v(this))
            }
        // The lambda receives the bytes that ProtoParcelables.read produces and parses them the
        // same way as the inline branch. The two branches must be changed together.
        1 -> ProtoParcelables.read(parcel) { bytes -> Permission(N0.v(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // The constructor takes field, name and version, the reverse of the tag id order.
    14 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var fieldName: String? = null
      var field: Field? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          fieldName = ParcelReader.readString(header, parcel)
          3.toChar() ->
          field = ParcelReader.readParcelable(parcel, header, Field.CREATOR)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      zam(field,fieldName,versionCode)
    }
    // Id 2 is the list and id 3 is the string, but the constructor takes the string before the
    // list.
    15 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var typeOut: String? = null
      var mappingList: ArrayList<zal>? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          mappingList = ParcelReader.readTypedList(parcel, header, zal.CREATOR)
          3.toChar() ->
          typeOut = ParcelReader.readString(header, parcel)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      zan(versionCode,typeOut,mappingList)
    }
    // Three tagged fields. The list of zam entries is read with zam.CREATOR and stays null if
    // absent.
    16 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var fieldOutputName: String? = null
      var entryList: ArrayList<zam>? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() ->
          fieldOutputName = ParcelReader.readString(header, parcel)
          3.toChar() ->
          entryList = ParcelReader.readTypedList(parcel, header, zam.CREATOR)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      zal(versionCode,fieldOutputName,entryList)
    }
    17 -> {
                val end = ParcelReader.readHeader(parcel)
      var versionCode: Int = 0
      var rawData: Parcel? = null
      var mapping: zan? = null
      while (parcel.dataPosition() < end) {
        val header = parcel.readInt()
        when (header.toChar()) {
        1.toChar() ->
          versionCode = ParcelReader.readInt(header, parcel)
          2.toChar() -> {
          // copy the raw field bytes into a parcel of their own
          val dataSize = ParcelReader.readSize(header, parcel)
          val start = parcel.dataPosition();
          // A zero size produces null rather than an empty Parcel, so the response cannot tell an
          // empty payload from a missing one.
          if (dataSize == 0) {
            rawData = null;
          } else {
            // The new Parcel receives a copy of exactly dataSize bytes from start. It is passed to
            // SafeParcelResponse and is not recycled here.
            val r = Parcel.obtain();
            r.appendFrom(parcel, start, dataSize);
            rawData = r;
          }
          // Moves the source parcel explicitly past the payload so the next header read lands on
          // the following field, whatever appendFrom did to the position.
          parcel.setDataPosition(start + dataSize);
          }
          3.toChar() ->
          mapping = ParcelReader.readParcelable(parcel, header, zan.CREATOR)
        else -> ParcelReader.skipUnknownField(header, parcel)
        }
      }
      ParcelReader.skipToEnd(end, parcel)
      // If id 2 never appeared, rawData stays null as well, the same as a zero-length payload.
      SafeParcelResponse(versionCode,rawData,mapping)
    }
    // Same storage layout as type 13. Only the parse call and the class built differ.
    18 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else AggregateDataRequest(V0_2.x(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> AggregateDataRequest(V0_2.x(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing DeleteDataRangeRequest. As everywhere, a null inline array
    // gives a null result.
    19 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else DeleteDataRangeRequest(a1_2.v(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> DeleteDataRangeRequest(a1_2.v(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Both branches pass two values read from the same parsed proto to the constructor, and they
    // must stay identical.
    20 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else {
                val proto = c1_2.x(this)
                DeleteDataRequest(proto.v(), proto.u())
              }
            }
        1 -> ProtoParcelables.read(parcel) { bytes ->
              val proto = c1_2.x(bytes)
              DeleteDataRequest(proto.v(), proto.u())
            }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing GetChangesRequest.
    21 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else GetChangesRequest(d1.s(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> GetChangesRequest(d1.s(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing GetChangesTokenRequest.
    22 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else GetChangesTokenRequest(e1_2.s(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> GetChangesTokenRequest(e1_2.s(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing ReadDataRangeRequest.
    23 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else ReadDataRangeRequest(g1_2.z(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> ReadDataRangeRequest(g1_2.z(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing ReadDataRequest.
    24 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else ReadDataRequest(h1_2.s(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> ReadDataRequest(h1_2.s(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing ReadExerciseRouteRequest.
    25 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else ReadExerciseRouteRequest(i1_2.s(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> ReadExerciseRouteRequest(i1_2.s(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing RegisterForDataNotificationsRequest.
    26 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else RegisterForDataNotificationsRequest(j1_2.s(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> RegisterForDataNotificationsRequest(j1_2.s(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Both branches build RequestContext from four accessors of one parsed proto, with w() as the
    // second argument. The argument order must match in both branches.
    27 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else {
                val proto = l1_2.B(this)
                val callingPackage = proto.w()
                RequestContext(proto.z(), callingPackage, proto.y(), proto.x())
              }
            }
        1 -> ProtoParcelables.read(parcel) { bytes ->
              val proto = l1_2.B(bytes)
              val callingPackage = proto.w()
              RequestContext(proto.z(), callingPackage, proto.y(), proto.x())
            }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    // Same storage layout, producing UnregisterFromDataNotificationsRequest.
    28 -> {
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else UnregisterFromDataNotificationsRequest(m1.s(this))
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> UnregisterFromDataNotificationsRequest(m1.s(bytes)) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    else -> {
                // Reached for every type outside 0 to 28, including negative values. It reads the
                // same storage layout and builds an UpsertDataRequest from the parsed proto's t().
                val _storage_value = parcel.readInt()
      val result = when (_storage_value) {
         0 -> with (parcel.createByteArray()) {
              if (this == null) null else UpsertDataRequest(o1_2.v(this).t())
            }
        1 -> ProtoParcelables.read(parcel) { bytes -> UpsertDataRequest(o1_2.v(bytes).t()) }
        else -> throw IllegalArgumentException("Unknown storage: $_storage_value")      }
      result
    }
    }
  }

  /**
   * arrayOfNulls creates an array whose runtime element type is the named class. The cast to
   * Array<Any?> works because JVM arrays are covariant, but storing an object of another class in
   * it throws ArrayStoreException. A negative size throws NegativeArraySizeException.
   */
  @Suppress("UNCHECKED_CAST")
  override fun newArray(size: Int): Array<Any?> = when (type) {
    // Each index here must name the same class that createFromParcel builds for that type,
    // including the fallback to UpsertDataRequest.
    0 -> arrayOfNulls<zzs>(size) as Array<Any?>
    1 -> arrayOfNulls<BitmapTeleporter>(size) as Array<Any?>
    2 -> arrayOfNulls<DataHolder>(size) as Array<Any?>
    3 -> arrayOfNulls<ModuleAvailabilityResponse>(size) as Array<Any?>
    4 -> arrayOfNulls<ModuleInstallIntentResponse>(size) as Array<Any?>
    5 -> arrayOfNulls<ModuleInstallResponse>(size) as Array<Any?>
    6 -> arrayOfNulls<ModuleInstallStatusUpdate>(size) as Array<Any?>
    7 -> arrayOfNulls<ScannerParams>(size) as Array<Any?>
    8 -> arrayOfNulls<FavaDiagnosticsEntity>(size) as Array<Any?>
    9 -> arrayOfNulls<CompatScanFilter>(size) as Array<Any?>
    10 -> arrayOfNulls<zaa>(size) as Array<Any?>
    11 -> arrayOfNulls<StringToIntConverter>(size) as Array<Any?>
    12 -> arrayOfNulls<zac>(size) as Array<Any?>
    13 -> arrayOfNulls<Permission>(size) as Array<Any?>
    14 -> arrayOfNulls<zam>(size) as Array<Any?>
    15 -> arrayOfNulls<zan>(size) as Array<Any?>
    16 -> arrayOfNulls<zal>(size) as Array<Any?>
    17 -> arrayOfNulls<SafeParcelResponse>(size) as Array<Any?>
    18 -> arrayOfNulls<AggregateDataRequest>(size) as Array<Any?>
    19 -> arrayOfNulls<DeleteDataRangeRequest>(size) as Array<Any?>
    20 -> arrayOfNulls<DeleteDataRequest>(size) as Array<Any?>
    21 -> arrayOfNulls<GetChangesRequest>(size) as Array<Any?>
    22 -> arrayOfNulls<GetChangesTokenRequest>(size) as Array<Any?>
    23 -> arrayOfNulls<ReadDataRangeRequest>(size) as Array<Any?>
    24 -> arrayOfNulls<ReadDataRequest>(size) as Array<Any?>
    25 -> arrayOfNulls<ReadExerciseRouteRequest>(size) as Array<Any?>
    26 -> arrayOfNulls<RegisterForDataNotificationsRequest>(size) as Array<Any?>
    27 -> arrayOfNulls<RequestContext>(size) as Array<Any?>
    28 -> arrayOfNulls<UnregisterFromDataNotificationsRequest>(size) as Array<Any?>
    else -> arrayOfNulls<UpsertDataRequest>(size) as Array<Any?>
    }
}
