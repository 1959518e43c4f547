// Stand-in for Flutter's method channel: only what this project calls.
package io.flutter.plugin.common

/** A named channel to the Dart side; the messenger (the engine) carries each call. */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result

    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        // Ignores callback; Flutter reports the call's result to it.
        messenger.send(name, method, arguments)
    }
}
