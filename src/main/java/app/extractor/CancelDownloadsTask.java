/*
 * Asks the remote split service to cancel downloads for a list of module names, as a task run
 * through TaskBase. execute() wraps each name in its own Bundle under the "module_name" key, then
 * makes one cancelDownloads call carrying the service's pack name and all pack names. The
 * service's reply goes to an ExtractAssetsTask built with the same owner.
 */
package app.extractor;

import android.os.Bundle;
import android.os.RemoteException;

import R4.SplitService;
import R4.TaskBase;
import W4.CompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CancelDownloadsTask extends TaskBase {
    public final AssetPackService callback;
    public final List moduleNames;
    public final CompletionSource owner;

    public CancelDownloadsTask(AssetPackService assetPackService, CompletionSource completionSource, List moduleNames, CompletionSource owner) {
        super(completionSource);
        this.callback = assetPackService;
        this.moduleNames = moduleNames;
        this.owner = owner;
    }

    @Override // R4.TaskBase
    public final void execute() {
        AssetPackService assetPackService = this.callback;
        List names = this.moduleNames;
        // The list is sized to the name count up front; an empty name list still makes the remote
        // call, with no bundles.
        ArrayList bundles = new ArrayList(names.size());
        Iterator it = names.iterator();
        while (it.hasNext()) {
            Bundle bundle = new Bundle();
            bundle.putString("module_name", (String) it.next());
            bundles.add(bundle);
        }
        try {
            SplitService splitService = (SplitService) assetPackService.serviceHolder.service;
            splitService.cancelDownloads(assetPackService.packName, bundles, AssetPackService.packNames(), new ExtractAssetsTask(assetPackService, this.owner));
        } catch (RemoteException e) {
            AssetPackService.LOG.warn(e, "cancelDownloads(%s)", names);
            // On a RemoteException, owner is failed so that waiters do not hang, as in SyncPacksTask.
            this.owner.setException(new RuntimeException(e));
        }
    }
}
