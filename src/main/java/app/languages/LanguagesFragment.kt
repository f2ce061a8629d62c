/*
 * Settings screen that lists the app languages and switches the app locale. onViewCreated sets up
 * the adapter and observers on the view model's languages, locale and error LiveData. onStart then
 * loads the list through the view model's use case, and a tapped row sends its locale back to the
 * view model. The toolbar lookup needs the view to exist.
 */
package app.languages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import extensions.MessageUtils
import extensions.viewModelFactory
import net.zennorel.R

internal class LanguagesFragment : BaseFragment() {

    /**
     * Throws if called before the view is created or if the toolbar id is missing, because the
     * cast does not accept null.
     */
    override fun getToolbar() = view?.findViewById<View>(R.id.toolbar) as Toolbar

    override fun shouldShowBottomNav() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_languages, container, false)
    }

    override fun onStart() {
        super.onStart()
        viewModel.apply {
            // Runs on every start, so coming back to the screen reloads the list with the current
            // selection.
            languages.value = getLanguagesUseCase.invoke()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view.findViewById<TextView>(R.id.description)) {
            text = getString(R.string.settings_language_description)
        }

        val adapter = LanguagesAdapter()
        // The adapter never changes isSelected itself, so the check mark moves only when new data
        // arrives through languages.
        adapter.onLanguageSelected = {
            viewModel.onLanguageClicked(it.locale)
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Row changes do not resize the RecyclerView, so it can skip relayout of its own
            // bounds.
            setHasFixedSize(true)
            this.adapter = adapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        viewModel.languages.observe(viewLifecycleOwner) {
            // Replaces the whole list and redraws every row, with no diffing.
            adapter.languages.clear()
            adapter.languages.addAll(it)
            adapter.notifyDataSetChanged()
        }

        // Applies the chosen locale to the whole app
        viewModel.locale.observe(viewLifecycleOwner) { event ->
            event.handle {
                // Round-trips through a language tag: a Locale for language de, country DE gives
                // "de-DE", which forLanguageTags parses back into a one-entry list.
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it.toLanguageTag()))
            }
        }

        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.handle {
                // A failure with a null message is skipped, so no empty message is shown.
                it?.let { MessageUtils.showMessage(this, it) }
            }
        }
    }

    /**
     * Created through viewModelFactory because the ViewModel takes use cases as
     * constructor arguments.
     */
    private val viewModel: LanguagesViewModel by viewModels { viewModelFactory(this) }
}
