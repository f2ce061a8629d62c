/*
 * Registers two purchase broadcast receivers for one context. Both receivers hold a reference to
 * this registry, and the registry keeps the listener and updateListener it was given. register
 * first records the caller's flag. It then subscribes the local receiver to the local
 * purchase-update and alternative-billing actions, and finally subscribes the main receiver to the
 * purchase-update action.
 */
package billing.events;

import android.content.Context;
import android.content.IntentFilter;

public final class PurchaseReceiverRegistry {
    public boolean registered = false;
    public final Context context;

    public final BillingHelper listener;
    public final BroadcastActions updateListener;
    public final PurchaseReceiver receiver;
    public final PurchaseReceiver localReceiver;

    public PurchaseReceiverRegistry(Context context, BillingHelper listener, BroadcastActions updateListener) {
        this.context = context;
        this.listener = listener;
        this.updateListener = updateListener;
        // The two receivers differ only in the boolean passed here: true for the main receiver,
        // false for the local one.
        this.receiver = new PurchaseReceiver(this, true);
        this.localReceiver = new PurchaseReceiver(this, false);
    }

    public final void register(boolean registered) {
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        IntentFilter intentFilter2 = new IntentFilter("com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED");
        intentFilter2.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        // This is stored before either receiver is registered. When it is true, the process-wide
        // RegistrationFlag is switched on under a class lock, and nothing here switches it off
        // again.
        this.registered = registered;
        this.localReceiver.register(this.context, intentFilter2);
        if (this.registered) {
            synchronized (RegistrationFlag.class) {
                if (!RegistrationFlag.enabled) {
                    RegistrationFlag.enabled = true;
                }
            }
        }
        this.receiver.register(this.context, intentFilter);
    }
}
