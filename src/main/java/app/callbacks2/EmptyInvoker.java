/*
 * Event whose constructor arguments are discarded. Invoking it only casts the listener to
 * BalanceType, throwing if it is null.
 */
package app.callbacks2;

public final class EmptyInvoker implements util.Listeners.Event
{
    public EmptyInvoker(
            final app.callbacks2.BalanceType.EventInfo eventInfo, final boolean b) {
        super();
    }

    @Override
    public final void invoke(Object obj) {
        final app.callbacks2.BalanceType balanceType;
        (balanceType = (app.callbacks2.BalanceType) obj).getClass();
    }
}
