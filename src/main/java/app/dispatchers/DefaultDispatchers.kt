package app.dispatchers

import o7.A_2
import o7.T_2
import t7.p_2

object DefaultDispatchers : AppDispatchers {

    private val computation: A_2 = T_2.b
    private val io: A_2 = T_2.c

    /**
     * Background work goes to BackgroundDispatcher; the two private dispatchers above are not
     * exposed.
     */
    override val background: A_2 = BackgroundDispatcher

    override val ui: A_2 = p_2.a
}
