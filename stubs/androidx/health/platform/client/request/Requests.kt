// Stand-in for Android Health's client requests: only what this project calls.
package androidx.health.platform.client.request

import androidx.health.platform.client.proto.V0_2
import androidx.health.platform.client.proto.a1_2
import androidx.health.platform.client.proto.d1
import androidx.health.platform.client.proto.e1_2
import androidx.health.platform.client.proto.g1_2
import androidx.health.platform.client.proto.h1_2
import androidx.health.platform.client.proto.i1_2
import androidx.health.platform.client.proto.j1_2
import androidx.health.platform.client.proto.m1
import com.google.protobuf.ByteString

/**
 * These are plain holders, not Parcelable, unlike the library's request classes, which are
 * parcelled to the service.
 */
class AggregateDataRequest(@JvmField val proto: V0_2)

class DeleteDataRangeRequest(@JvmField val proto: a1_2)

class DeleteDataRequest(@JvmField val uids: List<String>, @JvmField val clientIds: List<String>)

class GetChangesRequest(@JvmField val proto: d1)

class GetChangesTokenRequest(@JvmField val proto: e1_2)

class ReadDataRangeRequest(@JvmField val proto: g1_2)

class ReadDataRequest(@JvmField val proto: h1_2)

class ReadExerciseRouteRequest(@JvmField val proto: i1_2)

class RegisterForDataNotificationsRequest(@JvmField val proto: j1_2)

class RequestContext(
    @JvmField val sdkVersion: Int,
    @JvmField val callingPackage: String,
    @JvmField val permissionToken: String,
    @JvmField val isInForeground: Boolean
)

class UnregisterFromDataNotificationsRequest(@JvmField val proto: m1)

class UpsertDataRequest(@JvmField val dataPoints: List<ByteString>)
