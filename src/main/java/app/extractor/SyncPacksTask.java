/*
 * Sends a pack map to the remote split service for syncing, as a task run through TaskBase. The
 * map is converted with AssetPackService.toBundle, and the service's reply is routed to a
 * SessionStatesCallback that is given callback. If the call itself fails, callback is failed with
 * the RemoteException wrapped in a RuntimeException.
 */
package app.extractor;

import android.os.RemoteException;

import R4.SplitService;
import R4.TaskBase;
import W4.CompletionSource;

import java.util.HashMap;
import java.util.Map;

public final class SyncPacksTask extends TaskBase {
    public final CompletionSource callback;
    public final Map packs;
    public final AssetPackService owner;

    public SyncPacksTask(AssetPackService assetPackService, CompletionSource completionSource, HashMap packs, CompletionSource callback) {
        super(completionSource);
        this.owner = assetPackService;
        this.packs = packs;
        this.callback = callback;
    }

    @Override // R4.TaskBase
    public final void execute() {
        CompletionSource completionSource = this.callback;
        AssetPackService assetPackService = this.owner;
        try {
            SplitService splitService = (SplitService) assetPackService.serviceHolder.service;
            splitService.syncPacks(assetPackService.packName, AssetPackService.toBundle(this.packs), new SessionStatesCallback(assetPackService, completionSource));
        } catch (RemoteException e) {
            AssetPackService.LOG.warn(e, "syncPacks");
            completionSource.setException(new RuntimeException(e));
        }
    }
}
