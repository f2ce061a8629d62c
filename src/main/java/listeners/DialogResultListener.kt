/*
 * Keeps an op code and two payloads, set by either constructor, and forwards them unchanged. c
 * passes them with the incoming Pair to DialogPresenter.a, and invoke passes them to the
 * listener's T. The constructor used decides which of those casts can succeed.
 */
package listeners

import android.util.Pair
import com.facebook.CallbackManager
import com.facebook.internal.DialogPresenter

class DialogResultListener : s0.j_2.a_2, f.b_2 {
    private val op: Int
    private val callback: Any?
    private val dialogCallback: Any?

    constructor(op: Int, obj: p0.y_2.d_2?, op2: p0.y_2.d_2?) {
        this.op = op
        callback = obj
        dialogCallback = op2
    }

    override fun c(result: Any?) {
        // Argument order here is callback, op, dialogCallback, which differs from the order in
        // which invoke passes them.
        DialogPresenter.a(callback as CallbackManager?, op, dialogCallback as kotlin.jvm.internal.v_2?, result as Pair<*, *>?)
    }

    override fun invoke(event: Any?) {
        val listener = event as p0.y_2.c_2
        listener.T(op, callback as p0.y_2.d_2?, dialogCallback as p0.y_2.d_2?)
    }

    constructor(obj: CallbackManager?, op: Int, op2: kotlin.jvm.internal.v_2?) {
        callback = obj
        this.op = op
        dialogCallback = op2
    }
}
