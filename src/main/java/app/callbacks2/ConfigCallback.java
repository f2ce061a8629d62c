/*
 * Event dispatched to one listener at a time, with kind choosing the handling. Kinds 0 to 2 only
 * cast the listener to BalanceType. Any other kind reports the stored index to a playback
 * listener.
 */
package app.callbacks2;

import player.PlayerInfo;

public final class ConfigCallback implements util.Listeners.Event
{
    public final int kind;
    public final Object target;
    public final int index;

    /**
     * The index comes first here, while MultiCallback and TaskCallback take target, kind, arg.
     */
    public ConfigCallback(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void invoke(final Object o) {
        final int kind = this.kind;
        app.callbacks2.BalanceType balanceType;
        switch(kind) {
            case 0:
                balanceType = (app.callbacks2.BalanceType) o;
                break;
            case 1:
                balanceType = (app.callbacks2.BalanceType) o;
                break;
            case 2:
                balanceType = (app.callbacks2.BalanceType) o;
                break;
            default:
                // For kinds outside 0 to 2, target must be a PlayerInfo and o a Playback.Listener,
                // or these casts throw ClassCastException.
                final PlayerInfo playerInfo = (PlayerInfo) this.target;
                final common.Playback.Listener listener = (common.Playback.Listener) o;
                final int defaultValue = player.PlayerImpl.defaultValue;
                final common.MediaTimeline timeline = playerInfo.timeline;
                listener.onIndexChanged(this.index);
                return;
        }
        // getClass has no effect beyond throwing NullPointerException when o was null.
        balanceType.getClass();
    }
}
