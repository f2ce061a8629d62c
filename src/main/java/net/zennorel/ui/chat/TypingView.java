/*
 * Shows an animated image for a timed stretch: making it visible starts the drawable's animation
 * and posts hideTask on a handler after timeoutMillis, while making it gone cancels that task,
 * stops the animation and restores the 3000 ms default. setTimeout therefore has to be called
 * before each setVisibility(VISIBLE) it should affect.
 */
package net.zennorel.ui.chat;

import app.chat.ViewActionRunnable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.zennorel.R;

public class TypingView extends AppCompatImageView
{
    public static final int ZERO_VALUE = 0;

    public final Animatable animation;
    public final Handler handler = new Handler();
    public final ViewActionRunnable hideTask = new ViewActionRunnable(ZERO_VALUE, this);
    public long timeoutMillis;

    public TypingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundResource(R.drawable.typing_bg);
        setImageResource(R.drawable.ic_typing);
        setPadding(getResources().getDimensionPixelSize(R.dimen.padding_modest_small), getResources().getDimensionPixelSize(R.dimen.padding_ample_small), getResources().getDimensionPixelSize(R.dimen.padding_modest_xtra_small), getResources().getDimensionPixelSize(R.dimen.padding_minuscule));
        // The ic_typing drawable must implement Animatable, otherwise this cast throws while the
        // view is being built.
        animation = (Animatable) getDrawable();
        timeoutMillis = 3000L;
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // Drops the pending hideTask so it cannot run after the view has left the window.
        handler.removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }

    public void setTimeout(long timeout) { timeoutMillis = timeout; }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        switch (visibility)
        {
            case GONE:
                handler.removeCallbacks(hideTask);
                if (animation.isRunning())
                {
                    animation.stop();
                }
                // Restoring the default here means a custom timeout lasts for one showing only.
                timeoutMillis = 3000L;
                break;

            case VISIBLE:
                // Removing first keeps a single pending task, so showing again restarts the
                // countdown instead of stacking posts.
                handler.removeCallbacks(hideTask);
                handler.postDelayed(hideTask, timeoutMillis);

                if (!animation.isRunning())
                {
                    animation.start();
                }
                break;

            default: // INVISIBLE
                // ignored
        }
    }
}
