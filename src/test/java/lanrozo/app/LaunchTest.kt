package lanrozo.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import hashtagmanager.app.R
import lanrozo.app.activities.homepage.HomePageActivity
import lanrozo.app.activities.homepage.HomePageTabBarLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherIntentOpensPageTwo() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("Home", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(5, activity.findViewById<HomePageTabBarLayout>(R.id.tabLayout).tabCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mc_icon).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frame_layout).visibility)
    }
}
