/*
 * Runs the home screen, which switches between two modes: a tabbed ViewPager of page fragments and
 * a single HomeTagCollectionFragment shown in frame_layout. setPagerMode is the one switch between
 * them; it flips visibility of the pager, frame, tabs, toolbar buttons, search and back views, and
 * moves the search view and tag pool button. HomeViewModel drives the title, search and back
 * visibility, pager resets and the two info overlays through LiveData that onCreate observes after
 * calling viewModel.attach. Back presses first unwind the current page's child back stack, or
 * leave collection mode. Launch extras are handled in onPostCreate, once views, pager and
 * listeners exist.
 */
package lanrozo.app.activities.homepage

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import billing.PremiumManager
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.activities.settings.SettingsActivity
import lanrozo.app.customview.MessageCenterIconView
import lanrozo.app.customview.TagPoolFabView
import lanrozo.app.enums.PageDeepLinks
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.fragments.homepage.tagcollection.HomeTagCollectionFragment
import lanrozo.app.notification.NotificationHelper
import lanrozo.app.util.AppUtils
import lanrozo.app.util.PromoConfig
import lanrozo.app.util.ViewUtils
import lanrozo.app.util.extensions.disableOverScroll
import lanrozo.app.util.extensions.findAllViewsOfType
import lanrozo.app.workers.TagFinderWorker
import viewmodels.HomeViewModel

/**
 * Implements PopupMenu.OnMenuItemClickListener so that the settings popup built in onSettingsClick
 * can route its items to onMenuItemClick.
 */
class HomePageActivity : BaseActivity(), PopupMenu.OnMenuItemClickListener {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: HomePageTabBarLayout
    private lateinit var adapter: HomePageAdapter

    private lateinit var lyInfoHome: RelativeLayout
    private lateinit var tvInfoHome: AppCompatTextView
    private lateinit var ivInfoHomeClose: AppCompatImageView

    private lateinit var lyInfoUpdate: RelativeLayout
    private lateinit var frameLayout: FrameLayout
    private lateinit var tvInfoUpdate: AppCompatTextView
    private lateinit var ivInfoUpdateClose: AppCompatImageView

    private lateinit var settingsButton: ImageButton
    private lateinit var mcIconView: MessageCenterIconView
    private lateinit var accountButton: ImageButton

    private lateinit var searchView: SearchView
    private lateinit var titleView: TextView
    private lateinit var divider: View
    private lateinit var tagPoolFab: TagPoolFabView

    /**
     * Scoped to this activity by viewModels(). setupViewPager also hands it to the page adapter.
     */
    val viewModel: HomeViewModel by viewModels()

    /**
     * Kept as a field so that setupViewPager can remove and then re-add the same instance, which
     * leaves exactly one registration.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Selecting any tab forces pager mode, so a tab tap while the collection is open
            // returns to the pager.
            setPagerMode(true)
            viewPager.currentItem = tab.position
            (tab.customView as ViewGroup).children.forEach {
                if (it is TextView) it.setTextColor(ContextCompat.getColor(this@HomePageActivity, R.color.color_secondary_accent))
            }

            // The message center icon appears only on tab index 2. setPagerMode applies the same
            // rule when returning to pager mode.
            if (tab.position == 2) mcIconView.visibility = View.VISIBLE
            else mcIconView.visibility = View.GONE
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            (tab.customView as ViewGroup).children.forEach { if (it is TextView) it.setTextColor(ContextCompat.getColor(this@HomePageActivity, R.color.gray)) }

            // Pops the current page's child back stack until one entry is left, so its root screen
            // shows again later. The immediate variant is required because it updates
            // backStackEntryCount at once; an asynchronous pop would leave the count unchanged and
            // the loop would never end.
            val currentFragment = adapter.currentFragment
            while (currentFragment?.childFragmentManager?.backStackEntryCount ?: 0 > 1) {
                currentFragment?.childFragmentManager?.popBackStackImmediate()
            }

            // Recomputes the title because the popped child may have supplied a different
            // fragmentTitle.
            title = getTitleText()
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            (tab.customView as ViewGroup).children.forEach { if (it is TextView) it.setTextColor(ContextCompat.getColor(this@HomePageActivity, R.color.color_secondary_accent)) }
        }
    }

    override fun getToolbarMode(): ToolbarMode {
        return ToolbarMode.MAIN_PAGE
    }

    /**
     * In collection mode (pager GONE), back first removes the copy summary sheet if one is
     * attached, and otherwise returns to pager mode. In pager mode it pops the page's child back
     * stack while more than the root entry remains. Any other case falls through to the default
     * behaviour.
     */
    override fun onBackPressed() {
        if (viewPager.visibility == View.GONE) {
            val view = rootContainer.findViewWithTag<ViewGroup>("CopySummaryBottomSheetView")
            if (view != null) {
                rootContainer.removeView(view)
            } else {
                setPagerMode(true)
            }
        } else {
            val currentFragment = adapter.currentFragment
            val backstackCount = currentFragment?.childFragmentManager?.backStackEntryCount ?: 0
            if (backstackCount > 1) {
                // popBackStack can throw, for example after state has been saved. Falling back to
                // the default back handling keeps the press from crashing.
                try {
                    currentFragment?.childFragmentManager?.popBackStack()
                } catch (t: Throwable) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_page)

        tagPoolFab = findViewById(R.id.tag_pool_view)
        lyInfoHome = findViewById(R.id.ly_info_home)
        divider = findViewById(R.id.divider)
        frameLayout = findViewById(R.id.frame_layout)
        tvInfoHome = findViewById(R.id.tv_info_home)
        ivInfoHomeClose = findViewById(R.id.iv_info_home_close)

        lyInfoUpdate = findViewById(R.id.ly_info_update)
        tvInfoUpdate = findViewById(R.id.tv_info_update)
        ivInfoUpdateClose = findViewById(R.id.iv_info_update_close)

        val toolbar = findViewById<ViewGroup>(R.id.toolbar)
        settingsButton = toolbar.findViewById(R.id.settings)
        accountButton = toolbar.findViewById(R.id.ic_account)
        searchView = toolbar.findViewById(R.id.search_view)
        titleView = toolbar.findViewById(R.id.tv_title)
        mcIconView = toolbar.findViewById(R.id.mc_icon)

        viewPager = findViewById(R.id.pager)
        tabLayout = findViewById(R.id.tabLayout)

        // Must run before setupViewPager, because the adapter's page count is taken from
        // tabLayout.tabCount.
        tabLayout.setupTabs()

        // setupViewPager must run before setPagerMode, which reads the lateinit adapter.
        setupViewPager()
        refreshInfoOverlays()

        setupSettingsButton()
        setupSearchView()

        viewModel.attach(this)

        // Removes any restored instance under this tag and adds a fresh HomeTagCollectionFragment
        // in the same transaction. Only one copy therefore sits in frame_layout after recreation.
        val fragmentKey = "mylistfragment"
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Check if this saved instance exists
        supportFragmentManager.findFragmentByTag(fragmentKey)?.also { fragmentTransaction.remove(it) }

        fragmentTransaction.add(R.id.frame_layout, HomeTagCollectionFragment(), fragmentKey)
        fragmentTransaction.commit()

        // The activity always starts in pager mode, whatever mode was active before recreation.
        setPagerMode(true)
        accountButton.setOnClickListener { onAccountClick(this, it) }

        // titleData and pagerReset act only on true values; false emissions are ignored.
        viewModel.titleData.observe(this) { if (it) title = getTitleText() }
        viewModel.searchVisible.observe(this) { setSearchVisible(it) }
        viewModel.backVisible.observe(this) { setBackVisible(it) }
        // Passing false jumps to the first page without the swipe animation.
        viewModel.pagerReset.observe(this) { if (it) viewPager.setCurrentItem(0, false) }
    }

    /**
     * Handles items inflated from menu_settings. Returning false for any other id leaves that item
     * unhandled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_contact -> {
                startActivity(Intent.createChooser(AppUtils.createEmailIntent(), getString(R.string.send_email)))
                true
            }
            R.id.menu_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            else -> false
        }
    }

    /**
     * Keeps tabs and pager in sync in both directions. The page change listener moves the tab
     * indicator on swipes, and tabSelectedListener moves the pager on taps.
     */
    private fun setupViewPager() {
        adapter = HomePageAdapter(supportFragmentManager, viewModel, tabLayout.tabCount)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        viewPager.disableOverScroll()

        // Keeps up to four pages on each side of the current one attached, so their fragments and
        // child back stacks survive swiping away.
        viewPager.offscreenPageLimit = 4

        // Opens on page 2, the only page that shows the message center icon.
        viewPager.currentItem = 2
        title = adapter.getPageTitle(2)
    }

    /**
     * Tints each overlay from its configured backgroundColor string when it is non-blank.
     * Color.parseColor throws on a malformed value, and the shared try turns that into an untinted
     * overlay. Because both tints sit in one try, a failure on the update colour also skips the
     * home tint.
     */
    private fun refreshInfoOverlays() {
        try {
            viewModel.getUpdateOverlay()?.let {
                if (it.backgroundColor?.isNotBlank() == true) {
                    findViewById<RelativeLayout>(R.id.ly_info_update).backgroundTintList = ColorStateList.valueOf(Color.parseColor(it.backgroundColor))
                }
            }
            viewModel.getHomeOverlay()?.let {
                if (it.backgroundColor?.isNotBlank() == true) {
                    findViewById<RelativeLayout>(R.id.ly_info_home).backgroundTintList = ColorStateList.valueOf(Color.parseColor(it.backgroundColor))
                }
            }
        } catch (t: Throwable) {
        }

        // A close button is visible only when the overlay config exists and isClosable is true. A
        // null config hides it.
        if (viewModel.getUpdateOverlay()?.isClosable == true) {
            findViewById<AppCompatImageView>(R.id.iv_info_update_close).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_info_update_close).visibility = View.GONE
        }

        if (viewModel.getHomeOverlay()?.isClosable == true) {
            findViewById<AppCompatImageView>(R.id.iv_info_home_close).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_info_home_close).visibility = View.GONE
        }

        // These observers and click listeners are registered each time this runs; onCreate calls
        // it once.
        viewModel.homeInfoVisibility.observe(this) { onHomeInfoChanged(this, it) }
        viewModel.updateInfoVisibility.observe(this) { onUpdateInfoChanged(this, it) }

        lyInfoHome.setOnClickListener { onHomeInfoClick(this, it) }
        lyInfoUpdate.setOnClickListener { onUpdateInfoClick(this, it) }

        ivInfoHomeClose.setOnClickListener { onHomeInfoCloseClick(this, it) }
        ivInfoUpdateClose.setOnClickListener { onUpdateInfoCloseClick(this, it) }
    }

    private fun setupSettingsButton() {
        settingsButton.setOnClickListener {
            onSettingsClick(this, it)
        }
    }

    /**
     * handleLaunchIntent runs here rather than in onCreate, so that pager setup and observers
     * already exist before it may open another activity or the paywall.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        handleLaunchIntent()

        onPostCreateHook()
    }

    /**
     * The branches are checked in order and only the first match runs. For example, an intent
     * carrying both INTENT_TAG_SEARCH and a message center deep link only enqueues the search.
     * Notifications are cancelled only in three branches: walkthrough, unrecognised non-blank deep
     * link, and the final fallback.
     */
    private fun handleLaunchIntent() {
        if (intent.getBooleanExtra("FROM_WALKTHROUGH", false)) {
            NotificationHelper.cancelAll()
            return
        }

        if (intent.getStringExtra("INTENT_TAG_SEARCH")?.isNotBlank() == true) {
            intent.getStringExtra("INTENT_TAG_SEARCH")?.let { TagFinderWorker.enqueueSearch(it) }
        } else if (intent.getStringExtra("INTENT_LINK_OPEN")?.isNotBlank() == true) {
            intent.getStringExtra("INTENT_LINK_OPEN")?.let { AppUtils.openLink(this, it) }
        } else if (intent.getStringExtra(PageDeepLinks.extraKey) == PageDeepLinks.MESSAGE_CENTER.value) {
            startActivity(Intent(this, MessageCenterActivity::class.java))
        } else if ((intent.getStringExtra(PageDeepLinks.extraKey) == PageDeepLinks.FIRST_DAY_PROMO.value) || (intent.getStringExtra(PageDeepLinks.extraKey) == PageDeepLinks.PROMO_WITH_PRO_OPEN.value) || (intent.getStringExtra(PageDeepLinks.extraKey) == PageDeepLinks.PROMO_GENERAL_WITH_PRO_OPEN.value)) {
            PremiumManager.showPaywall(this)
        } else if (intent.getStringExtra(PageDeepLinks.extraKey)?.isNotBlank() == true) {
            NotificationHelper.cancelAll()
            return
        } else if (PromoConfig.Keys.chance.value > 0.0001 && Math.random() < PromoConfig.Keys.chance.value) {
            // Show the paywall at random with the configured probability
            PremiumManager.showPaywall(this)
        } else {
            NotificationHelper.cancelAll()
            return
        }
    }

    private fun showInfoOverlay(view: View, textView: TextView, text: Spanned) {
        view.visibility = View.VISIBLE
        textView.text = text
        // bringToFront draws the overlay above its siblings in the parent.
        view.bringToFront()
    }

    /**
     * Slides the view right by its own width over 300 ms and sets it GONE only when the animation
     * ends. A TranslateAnimation moves only the drawing, so the view keeps its layout space until
     * then. A view that is not visible is set GONE at once, without animating.
     */
    private fun hideWithSlide(view: View) {
        if (view.visibility == View.VISIBLE) {
            val anim = TranslateAnimation(0f, view.width.toFloat(), 0f, 0f)
            anim.duration = 300
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
            view.startAnimation(anim)
        } else {
            view.visibility = View.GONE
        }
    }

    private fun onHomeInfoChanged(activity: HomePageActivity, visible: Boolean) {
        if (visible) {
            // The text is fetched from the view model at show time, so each true emission shows
            // the current text.
            activity.showInfoOverlay(lyInfoHome, tvInfoHome, activity.viewModel.getHomeInfoText())
        } else {
            activity.hideWithSlide(lyInfoHome)
        }
    }

    private fun onUpdateInfoChanged(activity: HomePageActivity, visible: Boolean) {
        if (visible) {
            activity.showInfoOverlay(lyInfoUpdate, tvInfoUpdate, activity.viewModel.getUpdateInfoText())
        } else {
            activity.hideWithSlide(lyInfoUpdate)
        }
    }

    private fun onHomeInfoClick(activity: HomePageActivity, view: View) {
        activity.viewModel.onHomeInfoAction(activity)
    }

    private fun onUpdateInfoClick(activity: HomePageActivity, view: View) {
        // Opens the store listing for this app's own package name.
        AppUtils.openStore(activity, App.instance.packageName)
    }

    private fun onHomeInfoCloseClick(activity: HomePageActivity, view: View) {
        activity.viewModel.dismissHomeInfo()
    }

    private fun onUpdateInfoCloseClick(activity: HomePageActivity, view: View) {
        activity.viewModel.dismissUpdateInfo()
    }

    /**
     * Drops any copy summary sheet first, so it does not stay over the collection view, then
     * switches to collection mode.
     */
    private fun onAccountClick(activity: HomePageActivity, view: View) {
        val sheet = activity.rootContainer.findViewWithTag<ViewGroup>("CopySummaryBottomSheetView")
        if (sheet != null) activity.rootContainer.removeView(sheet)

        activity.setPagerMode(false)
    }

    private fun onSettingsClick(activity: HomePageActivity, view: View) {
        // The popup is anchored to the settings button and routes its items to onMenuItemClick on
        // this activity.
        val popup = PopupMenu(activity, view)
        popup.setOnMenuItemClickListener(activity)
        popup.menuInflater.inflate(R.menu.menu_settings, popup.menu)
        popup.show()
    }

    private fun setupSearchView() {
        // Recolours every TextView inside the SearchView, including its query text, to the
        // on-background colour.
        searchView.findAllViewsOfType(TextView::class.java).forEach {
            it.setTextColor(ContextCompat.getColor(this, R.color.color_on_background))
        }

        searchView.setOnCloseListener { onSearchViewClose(this) }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves typing to the default handling. Only a submit updates
            // searchQuery.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null query is stored as an empty string, the same value that closing the
                // search stores.
                viewModel.searchQuery.value = query ?: ""
                return true
            }
        })
        searchView.setOnSearchClickListener { onSearchViewOpen(this, it) }
    }

    override fun clearNotificationState() {
        // Cancels all notifications before the base class clears its own notification state.
        NotificationHelper.cancelAll()
        super.clearNotificationState()
    }

    private fun onSearchViewClose(activity: HomePageActivity): Boolean {
        activity.titleView.visibility = View.VISIBLE
        activity.viewModel.searchQuery.value = ""
        // Returning false lets the SearchView carry out its default collapse after the title is
        // restored.
        return false
    }

    private fun onSearchViewOpen(activity: HomePageActivity, view: View) {
        activity.titleView.visibility = View.GONE
    }

    /**
     * When search is shown, the title stays visible only while the search is collapsed
     * (iconified). An expanded search hides it.
     */
    fun setSearchVisible(show: Boolean) {
        if (!show) {
            searchView.visibility = View.GONE
            titleView.visibility = View.VISIBLE
        } else {
            searchView.visibility = View.VISIBLE
            if (searchView.isIconified) titleView.visibility = View.VISIBLE
            else titleView.visibility = View.GONE
        }
    }

    /**
     * The back view and ly_ic are mutually exclusive, so exactly one of them is visible.
     */
    private fun setBackVisible(show: Boolean) {
        if (show) {
            findViewById<View>(R.id.back).visibility = View.VISIBLE
            findViewById<View>(R.id.ly_ic).visibility = View.GONE
        } else {
            findViewById<View>(R.id.back).visibility = View.GONE
            findViewById<View>(R.id.ly_ic).visibility = View.VISIBLE
        }
    }

    private fun setPagerMode(pagerModeActive: Boolean) {
        val params = searchView.layoutParams as RelativeLayout.LayoutParams
        val paramsFab = tagPoolFab.layoutParams as RelativeLayout.LayoutParams
        // An expanded but empty search is collapsed on every mode switch. A search holding text
        // stays expanded.
        if (searchView.query.isNullOrBlank() && !searchView.isIconified) {
            searchView.setIconified(true)
        }

        // Pager mode anchors the search before the account button and sets the tag pool button's
        // bottom margin to 48 dp. Collection mode anchors it before the settings button with an 8
        // dp margin.
        if (pagerModeActive) {
            setSearchVisible(false)
            setBackVisible(false)
            title = adapter.getPageTitle(viewPager.currentItem)
            viewPager.visibility = View.VISIBLE
            frameLayout.visibility = View.GONE
            settingsButton.visibility = View.GONE
            accountButton.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            paramsFab.bottomMargin = ViewUtils.dpToPx(48)
            params.addRule(RelativeLayout.START_OF, R.id.ic_account)

            if (viewPager.currentItem == 2) mcIconView.visibility = View.VISIBLE
            else mcIconView.visibility = View.GONE


        } else {
            title = getString(R.string.tagcollection_title)
            viewPager.visibility = View.GONE
            frameLayout.visibility = View.VISIBLE
            settingsButton.visibility = View.VISIBLE
            accountButton.visibility = View.GONE
            divider.visibility = View.GONE
            tabLayout.visibility = View.GONE
            paramsFab.bottomMargin = ViewUtils.dpToPx(8)
            params.addRule(RelativeLayout.START_OF, R.id.settings)
            mcIconView.visibility = View.GONE

            setSearchVisible(true)
            setBackVisible(true)
        }
        // Reassigning the search view's layout params requests a new layout, so the START_OF rule
        // added above takes effect.
        searchView.layoutParams = params
    }

    /**
     * Called from onPostCreate after the launch intent is handled; it has an empty body.
     */
    private fun onPostCreateHook() {
    }

    /**
     * In pager mode the title comes from the current fragment's fragmentTitle(), falling back to
     * the adapter's page title when there is no current fragment or it returns null. Collection
     * mode always uses the tag collection title.
     */
    private fun getTitleText(): String {
        return if (viewPager.visibility == View.VISIBLE) {
            ((adapter.currentFragment as BaseFragment?)?.fragmentTitle()
                ?: adapter.getPageTitle(viewPager.currentItem))
        } else
            getString(R.string.tagcollection_title)
    }
}
