// Stand-in for Android Health's client Permission: only what this project calls.
package androidx.health.platform.client.permission

import androidx.health.platform.client.proto.N0

class Permission(@JvmField val proto: N0)
