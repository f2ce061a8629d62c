/*
 * Plays videos inline in a vertical list of episodes, with one ExoPlayer and one PlayerView that
 * move from row to row. When scrolling stops, updateCurrentItem picks the row that should play,
 * detaches the PlayerView from its old container, takes that row's controls from its
 * EpisodeViewHolder and starts the episode's URL; EpisodePlayerListener then attaches the view
 * once the player is ready. Two main-thread handlers drive the shared state: one refreshes the
 * seek bar and time labels every second, the other hides the controls. updateCurrentItem does
 * nothing without a LinearLayoutManager and indexes the episodes list by adapter position.
 */
package net.zennorel.ui.tvshows;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.media.Episode;
import app.tvshow.player.EpisodeTouchListener;
import app.tvshow.player.EpisodeViewHolder;
import app.tvshow.player.PlayerLayoutListener;

import net.zennorel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EpisodeRecyclerView extends RecyclerView
{
    public static final int ZERO_VALUE = 0;

    public final Context appContext;

    /**
     * Single player reused for every episode; each selection replaces its media item rather than
     * building a new player.
     */
    public ExoPlayer player;

    public final PlayerView playerView;
    public FrameLayout playerContainer;

    public SeekBar seekBar;
    public TextView durationText, currentTimeText;

    public int screenWidth = 0, screenHeight = 0;

    /**
     * Indexed by the same positions as the adapter, so it needs the adapter's order and size.
     */
    public List<Episode> episodes = new ArrayList<>();
    /**
     * -1 means no row is selected; updateCurrentItem compares against it to skip reselecting the
     * same row.
     */
    public int selectedIndex = -1;

    public View posterView;
    public View clickableView;

    public FloatingActionButton playButton;
    public Group controlsGroup;
    public Group infoGroup;

    /**
     * True while playerView sits inside the selected row's container; cleared on detach so the
     * ready state attaches it again.
     */
    public boolean playerAttached;
    public boolean playWhenReady = false;
    public long positionMs = 0;

    public final RecyclerView.OnScrollListener scrollListener;

    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public final Runnable progressUpdater;

    public final Handler hideHandler = new Handler(Looper.getMainLooper());
    public final Runnable hideTask;

    public Guideline episodesGuideline;
    public EpisodePlaybackListener listener;
    public final SeekBar.OnSeekBarChangeListener seekListener;

    public final OnClickListener playPauseListener;
    public final OnClickListener surfaceClickListener;

    public interface EpisodePlaybackListener
    {
        void onPlay();
        void onPause();
        void onHideControls();
        void onError(@NonNull ExoPlaybackException error);
        void onSeekProgress(int selectedIndex, int progress);
    }

    public EpisodeRecyclerView(@NonNull Context context, AttributeSet attrs)
    {
        super(context, attrs);

        scrollListener = new OnScrollListener()
        {
            @Override
            public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Selection happens only when scrolling settles, not on every scroll step.
                if (newState == SCROLL_STATE_IDLE)
                {
                    // canScrollVertically(1) is false at the end of the list, which makes the last
                    // episode the choice even if it is not the topmost visible row.
                    boolean reachedBottom = !recyclerView.canScrollVertically(1);
                    updateCurrentItem(reachedBottom);
                }
            }
        };

        progressUpdater = new Runnable()
        {
            @Override
            public final void run()
            {
                EpisodeRecyclerView view = EpisodeRecyclerView.this;
                long current = view.player.getCurrentPosition();
                long currentMinutes = TimeUnit.MILLISECONDS.toMinutes(current);
                // Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02:05.
                long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(current) - (currentMinutes * 60);
                long duration = view.player.getDuration();

                // ExoPlayer reports an unknown duration as a negative value, so labels and bars
                // wait until it is known while the loop keeps reposting.
                if (duration >= 0)
                {
                    long durationMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                    long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(duration) - (durationMinutes * 60);

                    view.updateTimeLabels(currentMinutes, currentSeconds, durationMinutes, durationSeconds);

                    view.seekBar.setMax(100);
                    // Positions become percentages of a 0 to 100 bar: 45000 ms of 180000 ms gives
                    // 25.
                    view.seekBar.setProgress((int) ((current * 100) / duration));
                    view.seekBar.setSecondaryProgress((int) ((view.player.getBufferedPosition() * 100) / duration));
                }

                // Reposting keeps the refresh going once a second after EpisodePlayerListener
                // first posts it on the ready state.
                view.progressHandler.postDelayed(this, 1000);
            }
        };

        hideTask = new Runnable()
        {
            @Override
            public final void run()
            {
                EpisodeRecyclerView view = EpisodeRecyclerView.this;
                view.controlsGroup.setVisibility(GONE);
                if (view.listener != null)
                {
                    view.listener.onHideControls();
                }
            }
        };

        seekListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean userInitiated)
            {
                EpisodeRecyclerView view = EpisodeRecyclerView.this;
                if (userInitiated)
                {
                    // A drag maps the percentage back to milliseconds: progress 40 of a 200000 ms
                    // episode seeks to 80000 ms.
                    long offset = (view.player.getDuration() * progress) / 100;
                    view.player.seekTo(view.player.getCurrentMediaItemIndex(), offset);
                }
                else
                {
                    // Programmatic changes, such as progressUpdater's setProgress, are reported to
                    // the listener instead of seeking, which keeps the refresh from feeding back
                    // into the player.
                    if (view.selectedIndex != -1)
                    {
                        if (view.listener != null)
                        {
                            view.listener.onSeekProgress(view.selectedIndex, progress);
                        }
                    }
                }
            }

            @Override public final void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public final void onStopTrackingTouch(SeekBar seekBar) {}
        };

        playPauseListener = new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        };

        surfaceClickListener = new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                EpisodeRecyclerView view = EpisodeRecyclerView.this;
                boolean wasControllerVisible = view.controlsGroup.getVisibility() == VISIBLE;
                boolean wasPlaying = view.player.getPlayWhenReady();

                // A paused video with visible controls ignores taps, so the controls cannot be
                // hidden while paused.
                if (!wasPlaying && wasControllerVisible)
                {
                    return;
                }

                if (wasControllerVisible)
                {
                    view.controlsGroup.setVisibility(GONE);
                }
                else
                {
                    view.controlsGroup.setVisibility(VISIBLE);
                }

                Runnable action = view.hideTask;
                Handler handler = view.hideHandler;
                // Hiding cancels any pending auto-hide; showing schedules one after three seconds
                // only while playing, so controls shown on a paused video stay up.
                if (wasControllerVisible)
                {
                    if (view.listener != null)
                    {
                        view.listener.onHideControls();
                    }
                    handler.removeCallbacks(action);
                }
                else if (wasPlaying)
                {
                    handler.postDelayed(action, 3000);
                }
            }
        };

        appContext = context.getApplicationContext();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        // Screen size in pixels from the default display; getItemOffset measures rows against
        // these values.
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        player = new ExoPlayer.Builder(context).build();
        // Built on the application context with its own controller turned off, since seekBar,
        // playButton and controlsGroup come from the selected row instead.
        playerView = new PlayerView(appContext, null);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.addOnLayoutChangeListener(new PlayerLayoutListener(this));
        playerView.setUseController(false);
        playerView.setPlayer(player);

        addOnScrollListener(scrollListener);
        addOnChildAttachStateChangeListener(new EpisodeTouchListener(this));

        // Player events reach EpisodePlayerListener, which reads and updates this view's fields
        // directly.
        player.addListener(new EpisodePlayerListener(this));
    }

    public void setEpisodes(List<Episode> episodes) { this.episodes = episodes; }

    public void setEpisodesGuideline(int offset)
    {
        // episodesGuideline comes from the selected row's holder, so this needs a row to have been
        // selected first.
        episodesGuideline.setGuidelineEnd(offset);
    }

    public void setListener(EpisodePlaybackListener listener) { this.listener = listener; }

    private int getDeviceRam()
    {
        ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return (int) memInfo.totalMem;
    }

    public final int getItemOffset(int index)
    {
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
        {
            return ZERO_VALUE;
        }

        // Converts the adapter position to a child index by subtracting the first visible
        // position; a row that is off screen gives null and an offset of 0.
        View view = getChildAt(index - ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
        if (view == null)
        {
            return ZERO_VALUE;
        }

        int[] coords = new int[2];
        view.getLocationInWindow(coords);

        int viewTop = coords[1];
        // For a row whose top is on screen the result is its distance to the screen bottom, so a
        // top of 100 with screenHeight 2000 gives 1900; a top above the window is shifted by
        // screenWidth instead.
        if (viewTop < ZERO_VALUE)
        {
            viewTop += screenWidth;
        }
        else
        {
            viewTop = screenHeight - viewTop;
        }

        return viewTop;
    }

    public final void updateCurrentItem(boolean reachedBottom)
    {
        int index;
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
        {
            return;
        }

        if (!reachedBottom)
        {
            LinearLayoutManager llm2 = (LinearLayoutManager) layoutManager;
            int firstVisibleIndex = llm2.findFirstVisibleItemPosition();
            int lastVisibleIndex = llm2.findLastVisibleItemPosition();
            // Only the first two visible rows compete; with three visible, rows beyond the first
            // plus one are ignored.
            if ((lastVisibleIndex - firstVisibleIndex) > 1)
            {
                lastVisibleIndex = (firstVisibleIndex + 1);
            }
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION, which is -1, when
            // nothing is laid out, so an empty list selects nothing.
            if ((firstVisibleIndex < 0) || (lastVisibleIndex < 0))
            {
                return;
            }

            // Example: tops at 100 and 1200 on a 2000-pixel screen give offsets 1900 and 800; 1900
            // <= 800 fails, so the first row plays. A single visible row is chosen directly.
            if(firstVisibleIndex != lastVisibleIndex && (getItemOffset(firstVisibleIndex) <= getItemOffset(lastVisibleIndex)))
            {
                index = lastVisibleIndex;
            }
            else
            {
                index = firstVisibleIndex;
            }
        }
        else
        {
            // reached the bottom of the list and won't scroll further
            index = (episodes.size() - 1);
        }

        // Returning on an unchanged index keeps the playing episode from restarting; with an empty
        // list the bottom case gives -1, which also returns here while nothing is selected.
        if (index == selectedIndex)
        {
            return;
        }

        selectedIndex = index;
        if (playerView == null)
        {
            return;
        }

        // hide the player view and remove from old parent
        playerView.setVisibility(INVISIBLE);

        View playerChild = playerView;
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null)
        {
            // Removing the view also clears playerAttached and the old row's click listener, so
            // taps on the previous row no longer toggle the controls.
            int childIndex = parent.indexOfChild(playerChild);
            if (childIndex >= ZERO_VALUE)
            {
                // detach player view from old parent
                parent.removeViewAt(childIndex);
                playerAttached = false;
                clickableView.setOnClickListener(null);
            }
        }

        // check if the selected index is visible
        View child = getChildAt(index - ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
        if (child == null)
        {
            return;
        }

        // The tag is set by EpisodeAdapter.onBindViewHolder; a missing one drops the selection
        // back to -1.
        EpisodeViewHolder holder = (EpisodeViewHolder) child.getTag();
        if (holder == null)
        {
            selectedIndex = -1;
            return;
        }

        // These fields are pointed at the new row's views, and every listener and handler callback
        // reads them through the fields, so they must be set before playEpisode triggers any
        // player callback.
        infoGroup = holder.g;
        posterView = holder.h;
        clickableView = holder.itemView;
        playerContainer = clickableView.findViewById(R.id.surface_container);
        seekBar = holder.i;
        durationText = holder.k;
        currentTimeText = holder.j;
        controlsGroup = holder.l;
        episodesGuideline = holder.m;

        playButton = holder.n;

        playButton.setOnClickListener(playPauseListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        playerView.setPlayer(player);
        clickableView.setOnClickListener(surfaceClickListener);
        // A new selection always starts from position zero with playback on, overwriting values
        // set through setTrackPosition and setTrackWhenReady.
        positionMs = 0;
        playWhenReady = true;

        playEpisode(episodes.get(index).getVideoUrl());
    }

    public final void updateTimeLabels(long currentMinutes, long currentSeconds, long durationMinutes, long durationSeconds)
    {
        // Locale.ROOT keeps the digits ASCII whatever the device locale, and %02d pads to two
        // digits, so 2 and 5 become 02:05.
        currentTimeText.setText(String.format(Locale.ROOT, "%02d:%02d", currentMinutes, currentSeconds));
        durationText.setText(String.format(Locale.ROOT, "%02d:%02d", durationMinutes, durationSeconds));
    }

    public final void playEpisode(String url)
    {
        // Each call replaces the player's media item, seeks to positionMs, prepares and applies
        // playWhenReady; the button icon is set here too because onPlayWhenReadyChanged fires only
        // when that flag changes.
        player.setMediaItem(MediaItem.fromUri(url));
        player.setRepeatMode(0);
        player.seekTo(positionMs);
        player.prepare();
        player.setPlayWhenReady(playWhenReady);
        playButton.setImageResource(playWhenReady ? R.drawable.ic_pause_filled : R.drawable.ic_play_filled);
    }

    /**
     * Saved position and play-when-ready of the selected episode, read by the next playEpisode.
     */
    public long getTrackPosition() { return positionMs; }
    public void setTrackPosition(long trackPosition) { positionMs = trackPosition; }
    public boolean getTrackWhenReady() { return playWhenReady; }
    public void setTrackWhenReady(boolean trackWhenReady) { playWhenReady = trackWhenReady; }

    /**
     * Selects and plays the item the list settled on after its first scroll, as a scroll stop
     * would.
     */
    public final void initialScrollFinished()
    {
        // Passing false makes the choice from the visible rows rather than forcing the last
        // episode.
        updateCurrentItem(false);
    }
}
