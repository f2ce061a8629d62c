/*
 * Shows TvShow items as item_media cards with a cover loaded by Glide, a name and a description,
 * and reports row clicks through onTvShowClick. Callers fill tvShows and make the notify calls
 * themselves; each bind reads the list by position.
 */
package app.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import net.zennorel.R
import app.media.TvShow
import com.bumptech.glide.Glide

class TvShowAdapter : RecyclerView.Adapter<TvShowAdapter.TvShowViewHolder>() {
    var onTvShowClick: ((TvShow) -> Unit)? = null
    val tvShows = ArrayList<TvShow>()
    override fun getItemCount(): Int {
        return tvShows.size
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TvShowViewHolder {
        // The false argument leaves the row detached, because RecyclerView attaches it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        return TvShowViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: TvShowViewHolder,
        position: Int
    ) {
        val tvShow = tvShows[position]
        Glide.with(holder.itemView.context)
            .load(tvShow.cover).into(holder.poster)
        holder.titleText.text = tvShow.name
        holder.subtitleText.text = tvShow.description
    }
    inner class TvShowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val poster = view.findViewById<ImageView>(R.id.posterImage)
        val titleText = view.findViewById<TextView>(R.id.titleText)
        val subtitleText = view.findViewById<TextView>(R.id.subtitleText)
        init {
            // The position is read when the click happens, not captured at bind, so a recycled
            // holder reports its current row. NO_POSITION drops the click, for example during a
            // pending removal, and a null onTvShowClick ignores it.
            view.setOnClickListener { bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onTvShowClick?.invoke(tvShows[it]) } }
        }
    }
}
