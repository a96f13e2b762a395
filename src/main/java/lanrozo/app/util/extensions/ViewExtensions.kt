/*
 * Small view helpers: one stops a pager's overscroll effect, and one collects typed descendants.
 */
package lanrozo.app.util.extensions

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

fun ViewPager.disableOverScroll() {
    overScrollMode = View.OVER_SCROLL_NEVER
}

/** Every descendant of this group that is a [type]. */
fun <T : View> ViewGroup.findAllViewsOfType(type: Class<T>): List<T> = children.toList().flatMap {
    // Each child comes before its own descendants, giving depth-first pre-order; the receiver
    // itself is not checked.
    listOfNotNull(if (type.isInstance(it)) type.cast(it) else null) +
        ((it as? ViewGroup)?.findAllViewsOfType(type) ?: emptyList())
}
