/*
 * The view is a ListView fed by an ArrayAdapter made in onCreateView. onViewCreated then
 * subscribes to searchQuery and the collection store and fills the list once. onDestroyView drops
 * the store listener, since that listener calls refresh, which needs the adapter.
 */
package lanrozo.app.fragments.homepage.tagcollection

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.workers.TagFinderWorker
import viewmodels.HomeViewModel

/** Lists the tag collection, filtered by the activity's searchQuery ("": all), as either changes. */
class HomeTagCollectionFragment : BaseFragment() {

    private lateinit var adapter: ArrayAdapter<String>
    private var query = ""
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, and unregistering
     * needs this same instance.
     */
    private val collectionListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> refresh() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        return ListView(requireContext()).also { it.adapter = adapter }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
        viewModel.searchQuery.observe(viewLifecycleOwner) {
            query = it
            refresh()
        }
        TagFinderWorker.collection().registerOnSharedPreferenceChangeListener(collectionListener)
        // An observer of a LiveData that has no value yet never fires, so the list is filled here
        // as well.
        refresh()
    }

    override fun onDestroyView() {
        TagFinderWorker.collection().unregisterOnSharedPreferenceChangeListener(collectionListener)
        super.onDestroyView()
    }

    private fun refresh() {
        adapter.clear()
        // Example: tags {food, Beach} with the query bEA list only Beach; an empty query keeps all
        // tags.
        adapter.addAll(TagFinderWorker.tags().filter { it.contains(query, ignoreCase = true) }.sorted())
    }
}
