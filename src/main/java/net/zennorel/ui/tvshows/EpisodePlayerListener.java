/*
 * Reacts to ExoPlayer events for an EpisodeRecyclerView, reaching straight into its public fields.
 * Play and pause changes swap the button icon, notify the view's listener and schedule or cancel
 * hideTask; the ready state attaches the shared PlayerView to the selected row's container once
 * and starts the progress loop; the ended state moves on to the next episode or holds on the last
 * one. Errors and events of type 2 are forwarded to the listener as well.
 */
package net.zennorel.ui.tvshows;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.recyclerview.widget.RecyclerView;

import net.zennorel.R;

public final class EpisodePlayerListener implements Player.Listener
{
    public final EpisodeRecyclerView recyclerView;

    public EpisodePlayerListener(EpisodeRecyclerView view)
    {
        recyclerView = view;
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
    {
        EpisodeRecyclerView view = recyclerView;
        view.playButton.setImageResource(playWhenReady ? R.drawable.ic_pause_filled : R.drawable.ic_play_filled);

        Runnable action = view.hideTask;
        Handler handler = view.hideHandler;
        // Playing schedules the controls to hide after one second; pausing cancels that, so the
        // controls stay up while paused.
        if (playWhenReady)
        {
            if (view.listener != null)
            {
                view.listener.onPlay();
            }
            handler.postDelayed(action, 1000);
        }
        else
        {
            handler.removeCallbacks(action);
            if (view.listener != null)
            {
                view.listener.onPause();
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state)
    {
        EpisodeRecyclerView view = recyclerView;
        switch (state)
        {
            case 2: // buffering
                if (view.posterView != null)
                {
                    view.posterView.setVisibility(View.VISIBLE);
                }
                break;

            case 3: // ready
                if (view.posterView != null)
                {
                    view.posterView.setVisibility(View.GONE);
                }
                // playerAttached is cleared when updateCurrentItem detaches the view, so this
                // block runs once per selected episode even if the player buffers and becomes
                // ready again.
                if (!view.playerAttached)
                {
                    // attach and show the player view in the selected item
                    view.playerContainer.addView(view.playerView);
                    view.playerAttached = true;
                    view.playerView.requestFocus();
                    view.playerView.setVisibility(View.VISIBLE);
                    view.playerView.setAlpha(1f);
                    view.infoGroup.setVisibility(View.GONE);

                    // Labels and bars start at zero so values from the previous episode don't show
                    // before progressUpdater's first run a second later.
                    view.updateTimeLabels(0, 0, 0, 0);
                    view.seekBar.setProgress(0);
                    view.seekBar.setSecondaryProgress(0);
                    view.progressHandler.postDelayed(view.progressUpdater, 1000);
                }
                break;

            case 4: // ended
                RecyclerView.Adapter adapter = view.getAdapter();
                // Example: with 5 items and selectedIndex 2, 2 < 4 so the list scrolls to item 3;
                // at selectedIndex 4 playback is only paused.
                if ((view.selectedIndex != -1) && (adapter != null))
                {
                    if (view.selectedIndex < (adapter.getItemCount() - 1))
                    {
                        // The posted updateCurrentItem and the scroll listener's idle call may
                        // both fire; updateCurrentItem returns early when the chosen index is
                        // already selected, so the next episode is not started twice.
                        view.smoothScrollToPosition(view.selectedIndex + 1);

                        // play the next episode once the current one ends
                        view.post(() -> view.updateCurrentItem(false));
                    }
                    else
                    {
                        // no next episode; keep screen on last frame
                        view.player.setPlayWhenReady(false);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onEvents(@NonNull Player player, @NonNull Player.Events events)
    {
        if (events.contains(2))
        {
            EpisodeRecyclerView view = recyclerView;
            if (view.selectedIndex != -1)
            {
                if (view.listener != null)
                {
                    // Reports progress 0 for the selected item; nothing is reported while no item
                    // is selected.
                    view.listener.onSeekProgress(view.selectedIndex, 0);
                }
            }
        }
    }

    @Override
    public final void onPlayerError(@NonNull PlaybackException error)
    {
        if (recyclerView.listener != null)
        {
            recyclerView.listener.onError((ExoPlaybackException) error);
        }
    }
}
