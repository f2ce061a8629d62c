/*
 * Captures the arguments of one of two deferred actions so a Runnable can run them later. The
 * public constructors set mode, and run branches on it alone.
 */
package app.tasks

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.activity.k_2
import com.kizitonwose.calendar.view.internal.CalendarLayoutManager

/**
 * What each field holds depends on mode: target is the entry or the layout manager, and payload is
 * the owner or the item.
 */
class DeferredTask private constructor(val mode: Int, val target: Any?, val payload: Any?, val index: Int) : Runnable {
    constructor(entry: androidx.media3.exoplayer.drm.b_2.a_2?, owner: androidx.media3.exoplayer.drm.b_2?, index: Int) : this(0, entry, owner, index)
    /**
     * The order changes here: position is stored as index and item as payload.
     */
    constructor(manager: CalendarLayoutManager?, position: Int, item: Any?) : this(1, manager, item, position)

    // Mode 0 hands the entry to its owner; mode 1 scrolls the calendar so the tagged child lines up with the margin.
    override fun run() {
    // If E.J(index) returns null, nothing runs. A tagged view that cannot be found gives offset 0,
    // so n1 still runs with 0 and the post follows.
    if (mode == 0) { val entry = target as androidx.media3.exoplayer.drm.b_2.a_2; val owner = payload as androidx.media3.exoplayer.drm.b_2; owner.h0(entry.a, entry.b, index) } else { val calendarLayoutManager = target as CalendarLayoutManager; val holder = calendarLayoutManager.E.J(index); if (holder != null) { val view = holder.itemView; if (view != null) { val tag = calendarLayoutManager.t1(payload); val targetView = view.findViewWithTag<View>(tag); val scrollOffset = if (targetView == null) 0 else { val rect = Rect(); targetView.getDrawingRect(rect); (view as ViewGroup).offsetDescendantRectToMyCoords(targetView, rect); if (calendarLayoutManager.p == 1) { rect.top + calendarLayoutManager.u1().top } else { rect.left + calendarLayoutManager.u1().start } }; calendarLayoutManager.n1(index, -scrollOffset); calendarLayoutManager.E.post(k_2(21, calendarLayoutManager)) } } } } }
