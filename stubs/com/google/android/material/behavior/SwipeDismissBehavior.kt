// Stand-in for Material Components' swipe-to-dismiss behavior: only what this project calls.
package com.google.android.material.behavior

import android.view.View
import androidx.customview.widget.ViewDragHelper

open class SwipeDismissBehavior<V : View> {
    /** The drag helper, null until a drag starts. */
    @JvmField
    var a: ViewDragHelper? = null
}
