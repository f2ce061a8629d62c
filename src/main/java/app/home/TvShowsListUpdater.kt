/*
 * Replaces the adapter's TV shows, previews the first show's text and cover, then restores scroll
 * state.
 */
package app.home

import android.view.View
import android.widget.TextView
import app.media.TvShow
import com.bumptech.glide.Glide

class TvShowsListUpdater(
	private val tvShowsLayout: View,
	private val adapter: TvShowAdapter,
	private val fragment: HomeFragment,
	private val tittleText: TextView,
	private val descriptionText: TextView
): (List<TvShow>) -> Unit {
	override fun invoke(list: List<TvShow>) {
		tvShowsLayout.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
		adapter.tvShows.clear()
		adapter.tvShows.addAll(list)
		adapter.notifyDataSetChanged()
		// With an empty list, the previous preview text and image stay unchanged.
		val movie = list.firstOrNull()
		movie?.let {
			tittleText.text = it.name
			descriptionText.text = it.description
			Glide.with(fragment).load(it.cover).into(fragment.imagePreview)
			fragment.updatePlayerVisibility()
		}
		// Posted so scrolling is restored after the recycler processes the new data.
		fragment.recyclerTvShows.post { fragment.restoreScrollState() }
		
	}
	
}
