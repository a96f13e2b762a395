/*
 * Tests of the home page through launch and the LaunchTest.kt helpers: tabs, back with page child
 * stacks, the account view and its search, the HomeViewModel-driven toolbar, the settings menu and
 * the overlays.
 */
package lanrozo.app

import android.content.Intent
import android.graphics.Color
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import hashtagmanager.app.R
import lanrozo.app.activities.homepage.*
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.activities.settings.SettingsActivity
import lanrozo.app.workers.TagFinderWorker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    private fun HomePageActivity.page() = findViewById<ViewPager>(R.id.pager).currentItem
    /**
     * Only the shown page is resumed under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so the resumed
     * pager child is the current page.
     */
    private fun HomePageActivity.currentPage() = supportFragmentManager.fragments.first { it.isResumed && it.id == R.id.pager }
    private fun HomePageActivity.shows(visibility: Int, vararg ids: Int) = ids.forEach { assertEquals(visibility, view(it).visibility) }

    /** Puts the root and one entry above it on the page's child back stack. */
    private fun pushChildren(page: Fragment) = repeat(2) {
        page.childFragmentManager.beginTransaction().add(Fragment(), null).addToBackStack(null).commit()
        // Runs each commit at once, so the back stack count is set before the test acts.
        page.childFragmentManager.executePendingTransactions()
    }

    @Test
    fun selectingATabSwitchesPageColoursAndPopsTheLeftPage() {
        val activity = launch()
        val tabs = activity.findViewById<HomePageTabBarLayout>(R.id.tabLayout)
        val left = activity.currentPage().also { pushChildren(it) }
        // Leaving page 2 for tab 0 is expected to pop the left page's child stack from 2 entries
        // to 1, show Trending and hide the message-center icon.
        tabs.getTabAt(0)!!.view.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, activity.page())
        assertEquals("Trending", activity.title())
        activity.shows(GONE, R.id.mc_icon)
        assertEquals(1, left.childFragmentManager.backStackEntryCount)
        // Reads the TextView that setupTabs puts as child 0 of each tab's FrameLayout.
        fun colour(tab: Int) = ((tabs.getTabAt(tab)!!.customView as ViewGroup).getChildAt(0) as TextView).currentTextColor
        // The selected label turns color_secondary_accent, while unselected tab 2 stays gray.
        assertEquals(activity.getColor(R.color.color_secondary_accent), colour(0))
        assertEquals(activity.getColor(R.color.gray), colour(2))
    }

    @Test
    fun accountShowsTagCollectionAndBothBacksReturnToThePage() {
        val activity = launch()
        // The same round trip runs once with the toolbar back and once with the system back; both
        // must return to the pager on page 2.
        for (back in listOf({ activity.view(R.id.back).performClick() }, { activity.onBackPressed() })) {
            activity.view(R.id.ic_account).performClick()
            activity.shows(GONE, R.id.pager, R.id.tabLayout, R.id.divider, R.id.ic_account)
            activity.shows(VISIBLE, R.id.frame_layout, R.id.settings, R.id.back, R.id.search_view)
            assertEquals("Tag collection", activity.title())
            // Nothing was stored in the collection, so the list is empty.
            assertEquals(emptyList<Any>(), activity.listed())
            back()
            activity.shows(VISIBLE, R.id.pager)
            assertEquals(2, activity.page())
            assertEquals("Home", activity.title())
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backPopsThePageStackToItsRootThenLeaves() {
        val activity = launch()
        val page = activity.currentPage().also { pushChildren(it) }
        // With 2 entries, the first back pops one and keeps the activity; with only the root left,
        // the second back finishes it.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(1, page.childFragmentManager.backStackEntryCount)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun searchFiltersTheTagCollection() {
        // Stored before launch, so the fragment's first fill already finds both tags.
        TagFinderWorker.collection().edit().putStringSet("tags", setOf("Beach", "food")).commit()
        val activity = launch()
        activity.view(R.id.ic_account).performClick()
        assertEquals(listOf("Beach", "food"), activity.listed())
        val search = activity.findViewById<SearchView>(R.id.search_view)
        // Expanding the search hides the toolbar title, and collapsing it shows the title again.
        search.isIconified = false
        activity.shows(GONE, R.id.tv_title)
        search.setQuery("bEA", true)
        assertEquals(listOf("Beach"), activity.listed())
        // The query is cleared before collapsing, so the filter is empty and both tags return.
        search.setQuery("", false)
        search.isIconified = true
        activity.shows(VISIBLE, R.id.tv_title)
        assertEquals(2, activity.listed().size)
    }

    @Test
    fun viewModelDrivesToolbarAndPager() {
        val activity = launch()
        activity.title = "other"
        // Setting titleData makes the title be read again from the current page, which replaces
        // other with Home.
        activity.viewModel.titleData.value = true
        assertEquals("Home", activity.title())
        activity.viewModel.searchVisible.value = true
        activity.viewModel.backVisible.value = true
        activity.shows(VISIBLE, R.id.search_view, R.id.back)
        activity.shows(GONE, R.id.ly_ic)
        // pagerReset sends the pager back to page 0.
        activity.viewModel.pagerReset.value = true
        assertEquals(0, activity.page())
    }

    @Test
    fun settingsMenuAndMessageCenterIconOpenTheirScreens() {
        val activity = launch()
        activity.view(R.id.mc_icon).performClick()
        assertEquals(MessageCenterActivity::class.java.name, activity.startedClass())
        activity.view(R.id.ic_account).performClick()
        // Clicks the first two entries of the settings popup, which are expected to open settings
        // and then the email chooser.
        for (position in 0..1) {
            activity.view(R.id.settings).performClick()
            (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(null, position, 0)
        }
        assertEquals(SettingsActivity::class.java.name, activity.startedClass())
        val chooser = activity.started()!!
        assertEquals("Send email", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun homeOverlayShowsOpensItsLinkAndStaysClosed() {
        // Example: <b>Sale</b> shows as plain Sale, #FF0000 gives the tint Color.RED, and
        // isClosable true shows the close icon.
        config("home_overlay", """{"text":"<b>Sale</b>","backgroundColor":"#FF0000","isClosable":true,"link":"https://example.org/s"}""")
        val activity = launch()
        val overlay = activity.view(R.id.ly_info_home)
        activity.shows(VISIBLE, R.id.ly_info_home, R.id.iv_info_home_close)
        assertEquals("Sale", activity.findViewById<TextView>(R.id.tv_info_home).text.toString())
        assertEquals(Color.RED, overlay.backgroundTintList!!.defaultColor)
        overlay.performClick()
        assertEquals("https://example.org/s", activity.started()!!.dataString)
        activity.view(R.id.iv_info_home_close).performClick()
        // Idles for a second so any delayed work after the close runs before the check.
        ShadowLooper.idleMainLooper(1, SECONDS)
        activity.shows(GONE, R.id.ly_info_home)
        // A new launch keeps it hidden: closing stored the same JSON under home_overlay_dismissed,
        // so isDismissed holds until the config changes.
        launch().shows(GONE, R.id.ly_info_home)
    }

    @Test
    fun updateOverlayShowsAboveTheInstalledVersionAndOpensTheStore() {
        config("update_overlay", """{"text":"New","isClosable":true,"version":1}""")
        // Under HomeViewModel's rule that the version must be above the installed version code,
        // version 1 stays hidden and version 2 shows.
        launch().shows(GONE, R.id.ly_info_update)
        config("update_overlay", """{"text":"New","isClosable":true,"version":2}""")
        val activity = launch()
        activity.shows(VISIBLE, R.id.ly_info_update)
        activity.view(R.id.ly_info_update).performClick()
        assertTrue(activity.started()!!.dataString!!.endsWith("?id=hashtagmanager.app"))
        activity.view(R.id.iv_info_update_close).performClick()
        // After closing, a new launch hides the overlay even though version 2 is still newer.
        launch().shows(GONE, R.id.ly_info_update)
    }

    @Test
    fun malformedColourLeavesTheDefaultTint() {
        // An unparseable colour is expected to leave the tint null, and the absent isClosable
        // reads false through optBoolean, so there is no close icon.
        config("home_overlay", """{"text":"Hi","backgroundColor":"reddish"}""")
        val activity = launch()
        activity.shows(VISIBLE, R.id.ly_info_home)
        activity.shows(GONE, R.id.iv_info_home_close)
        assertNull(activity.view(R.id.ly_info_home).backgroundTintList)
    }
}
