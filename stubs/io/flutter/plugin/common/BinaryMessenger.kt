// Stand-in for Flutter's messenger (the engine's end of a channel): only what this project calls.
package io.flutter.plugin.common

fun interface BinaryMessenger {
    /**
     * Flutter's messenger sends encoded ByteBuffers; this one takes the method and arguments as
     * they are.
     */
    fun send(channel: String, method: String, arguments: Any?)
}
