/*
 * Shows a list of countries in a RecyclerView, each row with its name, formatted dial code and a
 * selection marker. `countries` holds the full list, while `filteredCountries` is what the rows
 * actually show. Filtering computes matches in performFiltering, then publishResults swaps in the
 * shown list and remembers the query. Binding passes that query to setName so that the parts of
 * each name outside the match are greyed.
 */
package app.countries

import app.chat.ViewClickListener
import app.countries2.Country
import android.content.res.Configuration
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Locale
import net.zennorel.R

class CountryAdapter(
    val listener: CountryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * This is the full source list. The filter reads it, and an empty query shows it unchanged.
     */
    var countries: List<Country> = ArrayList()
    /**
     * This is the list that item count and binding use. publishResults replaces it.
     */
    var filteredCountries: MutableList<Country> = ArrayList()
    /**
     * This is the last query published by the filter. Binding uses it to choose the name styling.
     */
    var filterQuery: String? = null

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var styledName: SpannableString? = null
        val nameView: TextView
        val dialCodeView: TextView
        val selectedIcon: ImageView
        val dialCodeFormat: String
        val defaultColor: Int

        init {
            nameView = itemView.findViewById(R.id.country_name_textview)
            dialCodeView = itemView.findViewById(R.id.country_dial_code_textview)
            selectedIcon = itemView.findViewById(R.id.selected_icon)
            // setCode fills this format string with the country's code.
            dialCodeFormat = itemView.context.resources.getString(R.string.dial_code_format)
            // The night bits of uiMode are masked out and compared. The result is white text on a
            // dark theme and black otherwise, and it is used only when no query is active.
            defaultColor = if (itemView.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        }

        fun setName(country: Country, filterQuery: String?) {
            val name = country.name
            styledName = SpannableString(name)
            if (!TextUtils.isEmpty(filterQuery)) {
                // The match is case-insensitive in the default locale, and start is -1 when the
                // query is absent. For example, "France" with query "an" gives start 2 and end 4,
                // so "Fr" (0 to 2) and "ce" (4 to 6) are greyed.
                val start = name.lowercase(Locale.getDefault()).indexOf(filterQuery!!.lowercase(Locale.getDefault()))
                val end = start + filterQuery.length
                if (start != -1 && end != -1) {
                    // Grey out everything around the matched part of the name
                    styledName!!.setSpan(ForegroundColorSpan(Color.GRAY), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    styledName!!.setSpan(ForegroundColorSpan(Color.GRAY), end, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else {
                // With no query, the whole name takes the theme's default color.
                styledName!!.setSpan(ForegroundColorSpan(defaultColor), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            nameView.text = styledName
        }

        fun setCode(country: Country) {
            val code = String.format(dialCodeFormat, country.code)
            dialCodeView.text = code
        }

        fun setIcon(country: Country) {
            val selected = country.isSelected
            selectedIcon.isSelected = selected
            if (country.isSelected) {
                selectedIcon.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
                // whether or not they are selected.
                selectedIcon.visibility = View.INVISIBLE
            }
        }

        companion object {
            const val viewType = 0
        }
    }

    override fun getFilter(): Filter = countryFilter

    override fun getItemCount(): Int {
        return filteredCountries.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so this cast holds.
        val countryViewHolder = holder as CountryViewHolder
        val country = filteredCountries[position]

        countryViewHolder.setName(country, filterQuery)
        countryViewHolder.setCode(country)
        countryViewHolder.setIcon(country)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewType = CountryViewHolder.viewType
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.country_item, parent, false)
        val countryViewHolder = CountryViewHolder(itemView)
        itemView.setOnClickListener(ViewClickListener(countryViewHolder, 4, this))

        return countryViewHolder
    }

    private val countryFilter = object : Filter() {
        // performFiltering runs on a background worker. An empty query yields the full list.
        // Otherwise a country matches on a case-insensitive name substring or a case-sensitive
        // substring of its code.
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString()

            val results = FilterResults()
            if (query.isEmpty()) {
                results.values = countries
            } else {
                val countries = ArrayList<Country>()
                // The local list shadows the field, so the field is reached through the qualified
                // this.
                for (country in this@CountryAdapter.countries) {
                    if (country.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) ||
                        country.code.contains(constraint)) {
                        countries.add(country)
                    }
                }
                results.values = countries
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // publishResults runs on the main thread. For an empty query the result is the
            // `countries` object itself, so both fields then refer to one list and in-place edits
            // through one show in the other.
            filteredCountries = results.values as MutableList<Country>
            filterQuery = constraint.toString()
            // The whole list is refreshed because both the rows and every row's name styling may
            // have changed.
            notifyDataSetChanged()
        }
    }

    /**
     * This callback delivers the chosen country and is implemented by the picker fragment.
     */
    interface CountryClickListener {
        fun onCountrySelected(country: Country)
    }
}
