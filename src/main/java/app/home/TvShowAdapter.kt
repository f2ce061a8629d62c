package app.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.booking.sheet.ViewClickListener
import app.helpers.ConstantMappers
import app.media.TvShow
import com.bumptech.glide.Glide

/**
 * Binds TvShow items to item_media rows; callers fill tvShows and notify the adapter.
 */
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
        val view = ConstantMappers.inflate(parent, R.layout.item_media, parent, false, "inflate(...)")
        return TvShowViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: TvShowViewHolder,
        position: Int
    ) {
        val tvShow = tvShows[position]
        Glide.with(holder.itemView.context)
            .o(tvShow.getCover()).into(holder.poster)
        holder.titleText.text = tvShow.getName()
        holder.subtitleText.text = tvShow.getDescription()
    }
    inner class TvShowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val poster = view.findViewById<ImageView>(R.id.posterImage)
        val titleText = view.findViewById<TextView>(R.id.titleText)
        val subtitleText = view.findViewById<TextView>(R.id.subtitleText)
        init {
            // Attached once per holder; the listener works out the clicked item from the holder
            // when the click happens.
            view.setOnClickListener(ViewClickListener(this, 10, this@TvShowAdapter))
        }
    }
}
