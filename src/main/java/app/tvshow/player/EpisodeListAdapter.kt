/*
 * Shows episodes as horizontal list rows, binding the cover, name and description from the mutable
 * episodes list, and reports row taps through itemClickListener. Unlike the grid variant, the
 * cover loads at its natural size with no placeholder. The items and onItemClick getters expose
 * the same list and listener under other names.
 */
package app.tvshow.player

import net.zennorel.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.Episode
import com.bumptech.glide.Glide

class EpisodeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val defaultPosition = 0
    }

    val episodes = mutableListOf<Episode>()
    var itemClickListener: ((Episode) -> Unit)? = null

    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as EpisodeListViewHolder).run {
            val episode = episodes[position]

            Glide.with(itemView.context).load(episode.coverQuad).into(posterView)

            titleView.text = episode.name
            subtitleView.text = episode.description
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EpisodeListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_episode_horizontal, parent, false))
    }

    inner class EpisodeListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val posterView: ImageView = itemView.findViewById(R.id.poster)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val subtitleView: TextView = itemView.findViewById(R.id.subtitle)

        init {
            // A tap while the row has no adapter position (-1) finds no episode and calls nothing.
            // A null listener also turns the tap into a no-op.
            itemView.setOnClickListener { episodes.getOrNull(adapterPosition)?.let { itemClickListener?.invoke(it) } }
        }
    }

    // The names the click dispatcher reads.
    val items: List<Episode> get() = episodes
    /**
     * This getter reads the field on every access, so it still sees a listener that is set later.
     */
    val onItemClick: ((Episode) -> Unit)? get() = itemClickListener
}
