/*
 * Adapts ItemTouchHelper into a reply gesture that never completes a swipe. getMovementFlags
 * allows only rightward swipes, and onChildDraw clamps the drawn offset to maxSwipe and installs
 * the touch listener on the list. Once isReleased is set, convertToAbsoluteDirection returns no
 * direction, so the row animates back instead of leaving.
 */
package swipe

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.swipe.DimenProvider70
import app.swipe.DimenProvider91
import app.swipe.Dp
import app.swipe.SwipeTouchListener

/**
 * Swipe-to-reply on the chat's message list: a row follows the finger to the right, up to a limit,
 * and springs back when released; released past the threshold, onSwipe gets its position
 * (see SwipeTouchListener).
 */
class MessageSwipeController(
    private val context: Context,
    val onSwipe: (Int) -> Unit,
) : ItemTouchHelper.Callback() {

    // Set by SwipeTouchListener when the finger leaves the list, so the row returns instead of
    // being swiped away.
    var isReleased = false
    /**
     * The row last passed to onChildDraw; reading it before the first draw throws.
     */
    lateinit var view: View
    /**
     * Each size is computed once, on first use, from its provider.
     */
    val swipeThreshold: Lazy<Dp> = lazy(DimenProvider70(this))
    private val maxSwipe: Lazy<Dp> = lazy(DimenProvider91(this))

    /**
     * Converts dp to whole pixels by truncation: 20 at density 2.75 gives 55.
     */
    fun dp(value: Int): Dp = (value * context.resources.displayMetrics.density).toInt()

    /**
     * The drag flags are ACTION_STATE_IDLE, which is zero, so rows cannot be dragged; only right
     * swipes are allowed.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        // A zero direction keeps ItemTouchHelper from finishing the swipe; the flag is reset so
        // the next gesture is handled normally.
        if (isReleased) {
            isReleased = false
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // On every swipe frame, a new listener replaces the list's touch listener, bound to
            // the row being drawn.
            recyclerView.setOnTouchListener(SwipeTouchListener(this, viewHolder))
        }
        view = viewHolder.itemView
        // The rightward offset is capped: with maxSwipe at 250 px, a finger at 400 px draws the
        // row at 250.
        super.onChildDraw(c, recyclerView, viewHolder, minOf(dX, maxSwipe.value.toFloat()), dY, actionState, isCurrentlyActive)
    }
}
