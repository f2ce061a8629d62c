/*
 * Shows episodes as grid cells: onCreateViewHolder inflates a vertical episode layout, and
 * onBindViewHolder fills the poster, title and description from the episodes list at that
 * position. Each holder sends taps back through itemClickListener. Callers fill the public
 * episodes list directly, and this class has no call that notifies the adapter of changes to it.
 */
package app.tvshow.player

import net.zennorel.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import extensions.dpToPx
import app.media.Episode
import com.bumptech.glide.Glide

class EpisodeGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val defaultPosition = 0
    }

    val episodes = mutableListOf<Episode>()
    var itemClickListener: ((Episode) -> Unit)? = null

    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as EpisodeGridViewHolder).run {
            val episode = episodes[position]

            // Glide loads the cover into a square cornerRadius pixels on each side,
            // center-cropped, and shows the placeholder drawable until the image arrives.
            Glide.with(itemView.context).load(episode.coverQuad).placeholder(R.drawable.bg_placeholder_poster).override(cornerRadius, cornerRadius).centerCrop().into(posterView)

            titleView.text = episode.name
            subtitleView.text = episode.description
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EpisodeGridViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_episode_vertical, parent, false))
    }

    inner class EpisodeGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cornerRadius: Int = 233.dpToPx

        val posterView: ImageView = itemView.findViewById(R.id.poster)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

        init {
            // The whole cell and its play button hand over the same episode. While the holder has
            // no adapter position (-1), getOrNull finds no episode, so the tap is ignored.
            itemView.setOnClickListener { episodes.getOrNull(adapterPosition)?.let { itemClickListener?.invoke(it) } }
            itemView.findViewById<View>(R.id.button_play).setOnClickListener { episodes.getOrNull(adapterPosition)?.let { itemClickListener?.invoke(it) } }
        }
    }
}
