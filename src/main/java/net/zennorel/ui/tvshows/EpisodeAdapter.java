/*
 * Binds a list of Episode items to EpisodeViewHolder rows built from item_video: each bind loads
 * the episode's cover image twice with Glide and sets its name, and each created row gets three
 * click listeners built around this adapter. The holder is stored as the row view's tag, which
 * EpisodeRecyclerView reads back through getTag when it picks the row to play in.
 */
package net.zennorel.ui.tvshows;

import app.booking.sheet.ActionClickListener;
import app.click.ClickDispatcher;
import app.click.ViewClickRouter;
import app.media.Episode;
import app.tvshow.player.EpisodeViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import net.zennorel.R;

import java.util.List;

public final class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held as given rather than copied; getItemCount and binding read it directly, so it must be
     * non-null.
     */
    public final List<Episode> episodes;
    public final EpisodeItemListener itemListener;
    public final RequestManager requestManager;

    public interface EpisodeItemListener
    {
        void onItemAction(int position);
        void onPrimaryAction();
    }

    public EpisodeAdapter(List<Episode> items, RequestManager rm, EpisodeItemListener listener)
    {
        episodes = items;
        requestManager = rm;
        itemListener = listener;
    }

    @Override
    public final int getItemCount() { return episodes.size(); }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates EpisodeViewHolder instances.
        EpisodeViewHolder eviewHolder = (EpisodeViewHolder) viewHolder;
        Episode episode = episodes.get(position);

        // store the requestManager object in holder
        eviewHolder.f = requestManager;

        // Without this tag, EpisodeRecyclerView.updateCurrentItem finds a null holder and clears
        // its selection instead of starting playback.
        eviewHolder.itemView.setTag(eviewHolder);

        // Setup video thumbnail
        eviewHolder.f.load(episode.getCoverQuad()).into(eviewHolder.r);

        // Set poster too (our player overlay image)
        ImageView poster = eviewHolder.q;
        com.bumptech.glide.Glide.with(poster.getContext()).load(episode.getCoverQuad()).into(poster);

        TextView textView = eviewHolder.s;
        String episodeName = episode.getName();
        textView.setText(episodeName);
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, viewGroup, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(view);

        holder.o.setOnClickListener(new ViewClickRouter(16, this));
        holder.p.setOnClickListener(new ClickDispatcher(17, this));
        // The download button is looked up by id on the row view, and its listener also receives
        // the holder.
        view.findViewById(R.id.btn_download).setOnClickListener(new ActionClickListener(this, 14, holder));
        return holder;
    }
}
