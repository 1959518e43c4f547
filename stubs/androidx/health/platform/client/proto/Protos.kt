// Stand-in for Android Health's client protos: only what this project calls.
package androidx.health.platform.client.proto

import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.WireFormat

/** A message parsed from protobuf wire bytes into its fields' values, by field number, in order. */
open class WireMessage(bytes: ByteArray) {
    /** Varints and fixed values as Long, length-delimited values as ByteString. */
    @JvmField val fields = HashMap<Int, MutableList<Any>>()

    init {
        val input = CodedInputStream.newInstance(bytes)
        while (true) {
            val tag = input.readTag()
            if (tag == 0) break
            val value: Any = when (WireFormat.getTagWireType(tag)) {
                WireFormat.WIRETYPE_VARINT -> input.readInt64()
                WireFormat.WIRETYPE_FIXED64 -> input.readFixed64()
                WireFormat.WIRETYPE_FIXED32 -> input.readFixed32().toLong()
                WireFormat.WIRETYPE_LENGTH_DELIMITED -> input.readBytes()
                else -> { input.skipField(tag); continue }
            }
            fields.getOrPut(WireFormat.getTagFieldNumber(tag)) { ArrayList() }.add(value)
        }
    }

    /**
     * A field that arrives with another wire type makes this cast throw, where protobuf parsers
     * keep it as an unknown field.
     */
    protected fun long(number: Int): Long = fields[number]?.last() as Long? ?: 0L

    protected fun bytesList(number: Int): List<ByteString> = fields[number].orEmpty().map { it as ByteString }

    protected fun strings(number: Int): List<String> = bytesList(number).map { it.toStringUtf8() }

    protected fun string(number: Int): String = strings(number).lastOrNull() ?: ""
}

/** A permission. */
class N0 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun v(bytes: ByteArray) = N0(bytes) }
}

/** An aggregate request. */
class V0_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun x(bytes: ByteArray) = V0_2(bytes) }
}

/** A delete-range request. */
class a1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun v(bytes: ByteArray) = a1_2(bytes) }
}

/** A delete request: field 1 the uids, field 2 the client ids (repeated strings). */
class c1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    fun v(): List<String> = strings(1)

    fun u(): List<String> = strings(2)

    companion object { @JvmStatic fun x(bytes: ByteArray) = c1_2(bytes) }
}

/** A changes request. */
class d1 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun s(bytes: ByteArray) = d1(bytes) }
}

/** A changes-token request. */
class e1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun s(bytes: ByteArray) = e1_2(bytes) }
}

/** A read-range request. */
class g1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun z(bytes: ByteArray) = g1_2(bytes) }
}

/** A read request. */
class h1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun s(bytes: ByteArray) = h1_2(bytes) }
}

/** An exercise route request. */
class i1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun s(bytes: ByteArray) = i1_2(bytes) }
}

/** A register-for-notifications request. */
class j1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun s(bytes: ByteArray) = j1_2(bytes) }
}

/**
 * A request context: field 1 the calling package, field 2 the SDK version, field 3 the permission
 * token, field 4 whether the caller is in the foreground.
 */
class l1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    fun w(): String = string(1)

    fun z(): Int = long(2).toInt()

    fun y(): String = string(3)

    fun x(): Boolean = long(4) != 0L

    companion object { @JvmStatic fun B(bytes: ByteArray) = l1_2(bytes) }
}

/** An unregister-from-notifications request. */
class m1 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    companion object { @JvmStatic fun s(bytes: ByteArray) = m1(bytes) }
}

/** An upsert request: field 1 the data points (repeated, each its message's bytes). */
class o1_2 private constructor(bytes: ByteArray) : WireMessage(bytes) {
    fun t(): List<ByteString> = bytesList(1)

    companion object { @JvmStatic fun v(bytes: ByteArray) = o1_2(bytes) }
}
