/*
 * Fills the home tab bar from the same home_page_titles array the pager titles come from, one tab
 * per entry, each labelled by a centred gray TextView.
 */
package lanrozo.app.activities.homepage

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R

class HomePageTabBarLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    /** Adds one tab per home page; each tab's customView is a FrameLayout holding the page title. */
    fun setupTabs() {
        // Scrollable mode keeps each tab at its label's width and lets the bar scroll.
        tabMode = MODE_SCROLLABLE
        resources.getStringArray(R.array.home_page_titles).forEach { pageTitle ->
            val text = TextView(context)
            text.text = pageTitle
            text.gravity = Gravity.CENTER
            text.setTextColor(ContextCompat.getColor(context, R.color.gray))
            // Tests read the label back as child 0 of this FrameLayout, the tab's customView.
            val tabView = FrameLayout(context)
            tabView.addView(text, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            addTab(newTab().setCustomView(tabView))
        }
    }
}
