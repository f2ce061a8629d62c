/*
 * Event that ignores the event info, media item and int it is built with. Invoking it only casts
 * the listener to BalanceType.
 */
package app.callbacks2;

public final class ReferenceCallback implements util.Listeners.Event
{
    public ReferenceCallback(
            final app.callbacks2.BalanceType.EventInfo eventInfo,
            final common.MediaItemFactory mediaItem, final int n) {
        super();
    }

    @Override
    public final void invoke(Object obj) {
        final app.callbacks2.BalanceType balanceType;
        (balanceType = (app.callbacks2.BalanceType) obj).getClass();
    }
}
