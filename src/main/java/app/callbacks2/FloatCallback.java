/*
 * Event that ignores its constructor arguments. Invoking it only casts the listener to BalanceType
 * and throws if it is null.
 */
package app.callbacks2;

public final class FloatCallback implements util.Listeners.Event
{
    public FloatCallback(
            final app.callbacks2.BalanceType.EventInfo eventInfo, final float n) {
        super();
    }

    @Override
    public final void invoke(Object obj) {
        final app.callbacks2.BalanceType balanceType;
        (balanceType = (app.callbacks2.BalanceType) obj).getClass();
    }
}
