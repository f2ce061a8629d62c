/*
 * Wraps one billing-service request as a Callable. When run, it sends the host app's package name,
 * the product id and the type to the service proxy's billingService and returns the result. If the
 * callable runs through an ExecutorService, any RemoteException reaches the caller through the
 * future.
 */
package billing.events;

import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class PackageServiceCall implements Callable {
    public final BillingServiceProxy service;
    public final String productId;
    public final String type;

    public PackageServiceCall(BillingServiceProxy service, String productId, String type) {
        this.service = service;
        this.productId = productId;
        this.type = type;
    }

    @Override
    public final Object call() throws RemoteException {
        BillingServiceProxy service = this.service;
        // The proxy's context and billingService are read when call runs, not when this object is
        // built.
        return service.billingService.U(service.context.getPackageName(), this.productId, this.type);
    }
}
