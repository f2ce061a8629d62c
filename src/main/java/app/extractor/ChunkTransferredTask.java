/*
 * Reports to the remote split service that one chunk of a module slice in a session has been
 * transferred. The constructor only stores the identifiers. execute, run later through TaskBase,
 * packs them into a Bundle and sends it with the manager's package name and extra options. The
 * reply goes to a SessionCallback that wraps the caller's CompletionSource.
 */
package app.extractor;

import android.os.Bundle;
import android.os.RemoteException;
import remote.SplitService;
import remote.TaskBase;
import tasks.CompletionSource;

public final class ChunkTransferredTask extends TaskBase
{

    public final CompletionSource callback;
    public final int chunkNumber;
    public final int sessionId;
    public final String sliceId;
    public final String moduleName;
    public final AssetPackService manager;

    public ChunkTransferredTask(
            AssetPackService manager,
            CompletionSource taskWrapper,
            int sessionId,
            String moduleName,
            String sliceId,
            int chunkNumber,
            CompletionSource callback)
    {
        // taskWrapper goes to TaskBase, while callback is kept separately and handed to the reply
        // callback.
        super(taskWrapper);

        this.manager = manager;

        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
    }

    @Override
    public final void execute()
    {
        AssetPackService manager = this.manager;
        try
        {
            // The cast assumes the manager's connection already holds a SplitService by the time
            // execute runs.
            SplitService service = (SplitService) manager.connection.service;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);
            service.notifyChunkTransferred(
                    manager.packageName,
                    bundle,
                    AssetPackService.extraOptions(),
                    new SessionCallback(manager, callback));
        }
        catch (RemoteException e)
        {
            // A RemoteException is only logged, so execute returns normally and nothing here
            // touches the callback.
            AssetPackService.logger.logException(e, "notifyChunkTransferred");
        }
    }
}
