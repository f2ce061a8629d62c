/*
 * A full-screen country picker. It loads countries through a view model, shows them with
 * CountryAdapter, and narrows them with a search box. The chosen country goes back to the caller
 * as a fragment result, after which the fragment navigates back. The fragment must be created with
 * the arguments "ARG_CODE" (a serializable Country) and "ARG_REQUEST_KEY". onViewCreated creates
 * the adapter before wiring the observers and the search listener that use it.
 */
package app.countries

import app.chat.ViewActionClickListener
import app.click.ClickActionDispatcher
import app.countries2.Country
import app.ui.base.BaseFragment
import extensions.MessageUtils
import extensions.viewModelFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import net.zennorel.R

class CountryPickerFragment : BaseFragment(),CountryAdapter.CountryClickListener {

    /**
     * This is set in onViewCreated, and the search and selection handlers depend on it, so they
     * only work once the view exists.
     */
    lateinit var adapter: CountryAdapter
    override fun shouldShowBottomNav() = false

    private val viewModel by viewModels<CountriesViewModel> {
        viewModelFactory( this )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val view = inflater.inflate( R.layout.countries_picker_fragment, container, false )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = CountryAdapter(this )

        val list = view.findViewById<RecyclerView>(R.id.countries_list)
        list.adapter = adapter

        val searchView = view.findViewById<SearchView>(R.id.search_view)

        searchView.isVisible = true

        val title = view.findViewById<TextView>(R.id.countries_title)
        val backgroundView = view.findViewById<View>(R.id.countries_title_background)

        // Closing the search brings the title back. Returning false lets SearchView do its default
        // collapse as well.
        searchView.setOnCloseListener {
            title.visibility = View.VISIBLE
            backgroundView.visibility = View.INVISIBLE
            false
        }
        searchView.setOnSearchClickListener(ViewActionClickListener(title, 4, backgroundView))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the default submit handling to SearchView, and the list is
            // filtered on every keystroke anyway.
            override fun onQueryTextSubmit(query: String): Boolean {
                applySearchQuery(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                applySearchQuery(newText)
                return false
            }
        })

        val closeButton = view.findViewById<ImageView>(R.id.close_button)
        closeButton.setOnClickListener(ClickActionDispatcher(3, this ) )
        val state = viewModel

        state.errorMessage.observe(viewLifecycleOwner ) {
            it.handle {msg ->
                Toast.makeText(requireContext(), msg, defaultFlag).show()
            }
        }

        state.countries.observe(viewLifecycleOwner ) { shownList ->
            adapter.filteredCountries = shownList as MutableList<Country>
            adapter.countries = shownList
            adapter.notifyDataSetChanged()
        }

        state.loading.observe(viewLifecycleOwner ) { isLoading ->
            val progressView = view.findViewById<View>(R.id.loading_progress)
            progressView.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // The current country is handed to the use case before the load is launched below.
        val currentCountry = requireArguments().getSerializable("ARG_CODE") as Country
        val repository = state.getCountryCodesUseCase
        repository.selectedCountry = currentCountry

        val loadingInitially = true
        // Loading is set to true before the launch, so the progress view appears at once.
        state.loading.value = loadingInitially

        // The load runs in the view model's scope rather than the view's, so it is tied to the
        // view model's lifetime.
        state.viewModelScope.launch {
            loadCountriesSuspend(state)
        }
    }

    override fun onCountrySelected(country: Country) {
        // The flag is toggled on the same object held in the shown list. That row is redrawn
        // before the result is posted.
        country.isSelected = !country.isSelected
        val countries = adapter.filteredCountries
        val index = countries.indexOf(country)
        countries[index] = country
        adapter.notifyItemChanged(index)

        val requestKey = requireArguments().getString("ARG_REQUEST_KEY" )
        val result = bundleOf( "KEY_COUNTRY" to country )
        // The result is delivered to whichever listener registered this request key. The key must
        // be present in the arguments.
        setFragmentResult(requestKey!!, result)
        MessageUtils.navigateBack(this)
    }

    companion object {

        /**
         * A value of 0 matches Toast.LENGTH_SHORT.
         */
        private const val defaultFlag = 0

    }

    fun applySearchQuery(currentQuery: String) {
        var newQuery = currentQuery
        // A leading "+" of a dial code is not part of the stored code
        if (currentQuery.isNotEmpty() && newQuery.startsWith("+")) {
            newQuery = currentQuery.substring(1)
        }
        // Filtering is asynchronous, and the rows update only when publishResults runs.
        adapter.filter.filter(newQuery)
    }

}
