/*
 * Feeds the home pager: each position gets a fresh BaseFragment titled from home_page_titles, and
 * setPrimaryItem records the page now shown and sets titleData to true so the title can be
 * refreshed.
 */
package lanrozo.app.activities.homepage

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.fragments.BaseFragment
import viewmodels.HomeViewModel

/** The home pages, one per tab. */
class HomePageAdapter(fragmentManager: FragmentManager, private val viewModel: HomeViewModel, private val count: Int) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** The page now shown. When it changes, titleData tells the activity to refresh its title. */
    var currentFragment: Fragment? = null
        private set

    override fun getCount(): Int = count

    override fun getItem(position: Int): Fragment = BaseFragment()

    /**
     * Throws for a position past the array's end, so count must not exceed the number of titles.
     */
    override fun getPageTitle(position: Int): String =
        App.instance.resources.getStringArray(R.array.home_page_titles)[position]

    override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
        super.setPrimaryItem(container, position, fragment)
        // Identity check: setPrimaryItem can run again for the same page, and only a real switch
        // should signal.
        if (fragment !== currentFragment) {
            currentFragment = fragment as Fragment
            viewModel.titleData.value = true
        }
    }
}
