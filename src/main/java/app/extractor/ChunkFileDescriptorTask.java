/*
 * Runs one getChunkFileDescriptor call on the bound service. It packs the session id, module name,
 * slice id and chunk number into a Bundle and passes a mode-0 ChunkFileDescriptorCallback, which
 * completes callback with the returned descriptor. A RemoteException is logged with the request's
 * identifiers and becomes an exception on that same completion source.
 */
package app.extractor;

import android.os.Bundle;
import android.os.RemoteException;

import app.internal.SplitService;
import app.internal.TaskBase;
import app.tasks.CompletionSource;

public final class ChunkFileDescriptorTask extends TaskBase {
    public final AssetPackService manager;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final CompletionSource callback;

    /**
     * Takes two completion sources: the first goes to the base task, and callback1 is the one that
     * both the reply callback and the failure path complete.
     */
    public ChunkFileDescriptorTask(AssetPackService service, CompletionSource callback, int sessionId, String moduleName, String sliceId, int chunkNumber, CompletionSource callback1) {
        super(callback);
        this.manager = service;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback1;
    }

    @Override
    public final void run() {
        try {
            SplitService splitService = (SplitService) this.manager.serviceBinder.service;
            String packName = this.manager.packName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            bundle.putString("slice_id", this.sliceId);
            bundle.putInt("chunk_number", this.chunkNumber);
            // Mode 0 makes the callback read the descriptor out of the reply bundle and hand it to
            // callback.
            splitService.getChunkFileDescriptor(packName, bundle, AssetPackService.commonExtras(), new ChunkFileDescriptorCallback(this.manager, this.callback, 0));
        } catch (RemoteException exception) {
            AssetPackService.logger.error("getChunkFileDescriptor(%s, %s, %d, session=%d)", this.moduleName, this.sliceId, this.chunkNumber, this.sessionId);
            this.callback.setException(new RuntimeException(exception));
        }

    }
}
