/*
 * Tells the remote split service that a session has failed, sending only its session id in a
 * Bundle with the manager's package name and extra options. The reply goes to a
 * ChunkFileDescriptorCallback built from the manager, the caller's CompletionSource and the
 * constant 1.
 */
package app.extractor;

import android.os.Bundle;
import android.os.RemoteException;
import remote.SplitService;
import remote.TaskBase;
import tasks.CompletionSource;

public final class SessionFailedTask extends TaskBase
{

    public final CompletionSource callback;
    public final int sessionId;
    public final AssetPackService manager;

    public SessionFailedTask(AssetPackService manager,
                             CompletionSource taskWrapper,
                             int sessionId,
                             CompletionSource callback)
    {
        super(taskWrapper);
        this.manager = manager;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    public final void execute()
    {
        AssetPackService manager = this.manager;
        try
        {
            // The cast requires the connection to already hold a SplitService when execute runs.
            SplitService service = (SplitService) manager.connection.service;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            service.notifySessionFailed(manager.packageName, bundle, AssetPackService.extraOptions(), new ChunkFileDescriptorCallback(manager, callback, 1));
        }
        catch (RemoteException e)
        {
            // Only logged, so the exception never reaches whoever called execute.
            AssetPackService.logger.logException(e, "notifySessionFailed");
        }
    }
}
