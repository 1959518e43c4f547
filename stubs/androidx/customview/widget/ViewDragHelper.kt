// Stand-in for AndroidX customview's drag helper: only what this project calls.
package androidx.customview.widget

import android.view.View

/** Settles a released view horizontally at finalLeft, one step a frame. */
class ViewDragHelper(private val view: View, private val finalLeft: Int) {
    /** Moves the view one step toward finalLeft; true while it has not arrived. */
    fun continueSettling(): Boolean {
        // Fixed ten-pixel steps; AndroidX settles with an OverScroller instead.
        view.offsetLeftAndRight((finalLeft - view.left).coerceIn(-STEP, STEP))
        return view.left != finalLeft
    }

    companion object {
        const val STEP = 10
    }
}
