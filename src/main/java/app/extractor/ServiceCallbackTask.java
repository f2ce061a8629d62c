/*
 * Runs one of two jobs, chosen by the constructor. Kind 0 sends a keepAlive request for the asset
 * pack service with a ContainerState reply handler. Kind 1 finishes a service connection: it
 * converts the binder to its interface, registers a death recipient and runs the tasks queued
 * while binding. owner and payload hold different types for each kind and are cast back in run.
 */
package app.extractor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Iterator;

import app.internal.ServiceBinder;
import app.internal.ServiceConnectionHandler;
import app.internal.SplitService;
import app.internal.TaskBase;
import app.tasks.CompletionSource;

public final class ServiceCallbackTask extends TaskBase {

    public final int taskKind;
    /**
     * An AssetPackService for kind 0, a ServiceConnectionHandler for kind 1.
     */
    public final Object owner;
    /**
     * The response CompletionSource for kind 0, the connected IBinder for kind 1.
     */
    public final Object payload;

    public ServiceCallbackTask(AssetPackService service, CompletionSource callback, CompletionSource responseCallback) {
        super(callback);
        this.taskKind = 0;
        this.owner = service;
        this.payload = responseCallback;
    }

    public ServiceCallbackTask(ServiceConnectionHandler handler, IBinder binder) {
        super();
        this.taskKind = 1;
        this.owner = handler;
        this.payload = binder;
    }

    @Override
    public final void run() {
        final int type = this.taskKind;
        Object binder = this.payload;
        Object callback = this.owner;

        switch (type) {
            case 0:
                try {
                    Object service = ((AssetPackService) callback).keepAliveHolder.service;
                    CompletionSource responseCallback = (CompletionSource) binder;
                    AssetPackService pack = (AssetPackService) callback;
                    ContainerState containerState = new ContainerState(pack, responseCallback);
                    ((SplitService) service).keepAlive(pack.packName, AssetPackService.commonExtras(), containerState);
                } catch (RemoteException exception) {
                    // A failed keepAlive is only logged; this path does not complete the response
                    // callback.
                    AssetPackService.logger.errorWithThrowable(exception, "keepAlive");
                }
                return;

            case 1:
                ServiceConnectionHandler handler = (ServiceConnectionHandler) callback;
                // The converted interface must be stored before linkToDeath, because the death
                // recipient is registered through its asBinder.
                handler.serviceBinder.service =
                        (IInterface)
                                handler.serviceBinder.binderConverter.convert((IBinder) binder);
                ServiceBinder serviceBinder = handler.serviceBinder;
                serviceBinder.logger.info("linkToDeath");

                try {
                    serviceBinder.service.asBinder().linkToDeath(serviceBinder.deathRecipient, 0);
                } catch (RemoteException exception) {
                    Object[] args = new Object[0];
                    serviceBinder.logger.errorWithThrowable(exception, "linkToDeath failed", (Object[]) args);
                }

                // Runs even when linkToDeath failed, so the queued tasks still execute after a
                // logged link failure.
                serviceBinder.binding = false;
                Iterator pendingTasks = serviceBinder.pendingTasks.iterator();

                while (pendingTasks.hasNext()) {
                    Runnable task = (Runnable) pendingTasks.next();
                    task.run();
                }

                // Cleared after the loop so a task queued during this binding is not run again on
                // a later connection.
                serviceBinder.pendingTasks.clear();
        }
    }
}
