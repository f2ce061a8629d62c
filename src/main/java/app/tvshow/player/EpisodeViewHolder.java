/*
 * Looks up each child view of one item once, at construction, so code that binds the item reads
 * fields instead of calling findViewById on every bind. The fields are public for the episode
 * list's direct use. All of them are final and set in the constructor, except f, which is assigned
 * elsewhere.
 */
package app.tvshow.player;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.zennorel.R;

/**
 * Holds the views of one item_video item; the episode list moves its player into the selected
 * holder's views.
 */
public final class EpisodeViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Not assigned in the constructor, so it stays null until something outside sets it.
     */
    public RequestManager f;
    public final Group g;
    public final View h;
    public final SeekBar i;
    public final TextView j;
    public final TextView k;
    public final Group l;
    public final Guideline m;
    public final FloatingActionButton n;
    public final Button o;
    public final Button p;
    public final ImageView q;
    public final ImageView r;
    public final TextView s;

    public EpisodeViewHolder(@NonNull View view)
    {
        super(view);
        // Each lookup returns null when the item layout has no view with that id, and the field
        // then stays null.
        g = view.findViewById(R.id.episode_info_group);
        // h and q both look up R.id.image_poster, so they hold the same view.
        h = view.findViewById(R.id.image_poster);
        i = view.findViewById(R.id.seek_bar);
        j = view.findViewById(R.id.text_current_time);
        k = view.findViewById(R.id.text_duration);
        l = view.findViewById(R.id.controls_group);
        m = view.findViewById(R.id.guideline_episodes);
        n = view.findViewById(R.id.button_play_pause);
        o = view.findViewById(R.id.button_episodes);
        p = view.findViewById(R.id.button_share);
        q = view.findViewById(R.id.image_poster);
        r = view.findViewById(R.id.image_thumbnail);
        s = view.findViewById(R.id.text_title);
    }
}
