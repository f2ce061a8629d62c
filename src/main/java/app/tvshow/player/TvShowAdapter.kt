/*
 * Lists tv shows with their cover, name and description. update replaces the whole backing list,
 * and taps on a row are reported through itemClickListener. Holders are created from the finder
 * row layout and bound by position against tvShows.
 */
package app.tvshow.player

import net.zennorel.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.TvShow
import com.bumptech.glide.Glide

class TvShowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val defaultPosition = 0
    }

    /**
     * Within this class only update changes the list. Changing it directly without a notify call
     * would leave the RecyclerView showing stale rows.
     */
    val tvShows = mutableListOf<TvShow>()
    var itemClickListener: ((TvShow) -> Unit)? = null

    override fun getItemCount(): Int {
        return tvShows.size
    }

    /**
     * Replaces the whole list, so notifyDataSetChanged covers every change.
     */
    fun update(list: List<TvShow>) {
        tvShows.clear()
        tvShows.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as TvShowViewHolder).run {
            val tvShow = tvShows[position]

            // The cover loads at its natural size, with no placeholder and no crop.
            Glide.with(itemView.context).load(tvShow.cover).into(posterView)

            titleView.text = tvShow.name
            subtitleView.text = tvShow.description
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TvShowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_finder, parent, false))
    }

    inner class TvShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val posterView: ImageView = itemView.findViewById(R.id.poster)
        val titleView: TextView = itemView.findViewById(R.id.tv_show_title)
        val subtitleView: TextView = itemView.findViewById(R.id.tv_show_subtitle)

        init {
            // Taps that arrive while the row has no adapter position (-1) are dropped by
            // getOrNull.
            itemView.setOnClickListener { tvShows.getOrNull(adapterPosition)?.let { itemClickListener?.invoke(it) } }
        }
    }
}
