package views

import android.view.View
import android.view.ViewPropertyAnimator
import java.util.WeakHashMap

object ViewUtils {
    @JvmField
    val animatorMap = WeakHashMap<View, ViewPropertyAnimator>()
}
