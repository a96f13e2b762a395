/*
 * Launch tests plus the helpers the other tests share. launch builds the manifest's launcher
 * intent with extras and runs the activity through setup. The other helpers write config and read
 * the title, the tag list, the next started intent and the paywall dialog.
 */
package lanrozo.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import hashtagmanager.app.R
import lanrozo.app.activities.homepage.*
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.enums.PageDeepLinks.*
import lanrozo.app.enums.PageDeepLinks.Companion.extraKey
import lanrozo.app.util.PromoConfig
import lanrozo.app.workers.TagFinderWorker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Starts the home page from the manifest's launcher intent, as Android does. */
fun launch(vararg extras: Pair<String, Any>): HomePageActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Booleans stay Boolean extras; any other value is put as its string.
    extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
    // setup takes the activity through create, start, postCreate, resume and visible.
    return Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get()
}

fun config(key: String, value: String) = PromoConfig.store().edit().putString(key, value).commit()
fun HomePageActivity.view(id: Int): View = findViewById(id)
fun HomePageActivity.title() = findViewById<TextView>(R.id.tv_title).text.toString()
fun HomePageActivity.started(): Intent? = shadowOf(this).nextStartedActivity
fun HomePageActivity.startedClass() = started()?.component?.className
/**
 * Finds the collection's list by the fragment tag mylistfragment and reads every item in order.
 */
fun HomePageActivity.listed() = (supportFragmentManager.findFragmentByTag("mylistfragment")!!.view as ListView)
    .let { list -> (0 until list.count).map { list.getItemAtPosition(it) } }
/**
 * The latest dialog being an AlertDialog counts as a paywall shown.
 */
fun paywallShown() = ShadowDialog.getLatestDialog() is AlertDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherIntentOpensPageTwo() {
        val activity = launch()
        assertEquals("Home", activity.title())
        assertEquals(5, activity.findViewById<HomePageTabBarLayout>(R.id.tabLayout).tabCount)
        assertEquals(View.VISIBLE, activity.view(R.id.mc_icon).visibility)
        assertEquals(View.GONE, activity.view(R.id.frame_layout).visibility)
        assertFalse(paywallShown())
    }

    @Test
    fun walkthroughAndUnknownDeepLinkOpenNothingEvenWithRandomPaywall() {
        config("chance", "1")
        // Even with chance 1, a walkthrough start or an unknown deep link is expected to start
        // nothing and show no paywall.
        assertNull(launch("FROM_WALKTHROUGH" to true, extraKey to MESSAGE_CENTER.value).started())
        assertNull(launch(extraKey to "unknown").started())
        assertFalse(paywallShown())
    }

    @Test
    fun tagSearchAddsFoundTagsToTheCollection() {
        val activity = launch("INTENT_TAG_SEARCH" to "BEACH")
        val work = WorkManager.getInstance(activity)
        // Worker tasks run off the main thread. So this polls up to 201 rounds, idling the looper
        // and sleeping 50 ms while any work tagged with the worker's class name is unfinished.
        for (i in 0..200) ShadowLooper.idleMainLooper().also {
            if (!work.getWorkInfosByTag(TagFinderWorker::class.java.name).get().all { it.state.isFinished }) Thread.sleep(50)
        }
        activity.view(R.id.ic_account).performClick()
        // BEACH matched the shipped tags beach and beachlife, case ignored, and they are listed
        // sorted.
        assertEquals(listOf("beach", "beachlife"), activity.listed())
    }

    @Test
    fun blankTagSearchFallsThroughToTheLink() {
        // A blank search is expected to be passed over, so the link extra opens as a view intent.
        val intent = launch("INTENT_TAG_SEARCH" to " ", "INTENT_LINK_OPEN" to "https://example.org/a").started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/a", intent.dataString)
    }

    @Test
    fun deepLinksOpenMessageCenterOrPaywall() {
        assertEquals(MessageCenterActivity::class.java.name, launch(extraKey to MESSAGE_CENTER.value).startedClass())
        assertFalse(paywallShown())
        // PROMO_WITH_PRO_OPEN shows the paywall dialog where MESSAGE_CENTER did not.
        launch(extraKey to PROMO_WITH_PRO_OPEN.value)
        assertTrue(paywallShown())
    }

    @Test
    fun randomPaywallFollowsChance() {
        // chance 1 is a paywall probability of one, so a plain start always shows it.
        config("chance", "1")
        launch()
        assertTrue(paywallShown())
    }

    @Test
    fun comingToTheFrontCancelsNotifications() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)
        // Paused first, so the notification is posted while the activity is in the background, and
        // resume then runs clearNotificationState.
        val controller = Robolectric.buildActivity(HomePageActivity::class.java).setup().pause()
        manager.notify(1, Notification.Builder(app, "c").setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        controller.resume()
        assertEquals(0, shadowOf(manager).size())
    }
}
