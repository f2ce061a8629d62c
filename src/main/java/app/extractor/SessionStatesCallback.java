/*
 * Turns the session state bundles returned by the service into a list for its completion source.
 * For each bundle it builds an AssetPackState for every name in "pack_names", using the service's
 * status map and pack locations. It then takes the first state from the resulting PackStates map
 * and keeps that state's c() value when its d() status is 1, 2, 3 or 7.
 */
package app.extractor;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.tasks.CompletionSource;

public final class SessionStatesCallback extends BaseServiceTask {
    public final AssetPackService manager;


    public SessionStatesCallback(AssetPackService service, CompletionSource completion) {
        super(service, completion);
        this.manager = service;
    }

    @Override
    public final void onGetSessionStates(ArrayList bundles) {
        super.onGetSessionStates(bundles);
        ArrayList activePacks = new ArrayList();
        Iterator bundleIterator = bundles.iterator();

        while (bundleIterator.hasNext()) {
            Bundle bundle = (Bundle) bundleIterator.next();
            AssetPackService service = manager;
            PackStatusMap packStatusMap = service.packStatusMap;
            ArrayList extraPackNames = new ArrayList();

            ByteReader byteReader = ByteReader.INSTANCE;
            List packNames = bundle.getStringArrayList("pack_names");
            HashMap packStates = new HashMap();

            for (int index = 0; index < packNames.size(); ++index) {
                String packName = (String) packNames.get(index);
                // Each state is built from the same bundle, keyed by its pack name.
                packStates.put(packName, AssetPackState.h(bundle, packName, packStatusMap, service.packLocations, byteReader));
            }

            Iterator extraIterator = extraPackNames.iterator();

            while (extraIterator.hasNext()) {
                String packName = (String) extraIterator.next();
                packStates.put(packName, new PackState(packName, 4, 0, 0L, 0L, (int) Math.rint(0.0D), 1, "", ""));
            }

            long totalBytes = bundle.getLong("total_bytes_to_download");
            // Only the first map value is used, so a bundle naming several packs contributes a
            // single state; which one comes first follows HashMap iteration order, not the order
            // of pack_names.
            Object state = new PackStates(totalBytes, packStates).states.values().iterator().next();
            if (state == null) {
                Object[] args = new Object[0];
                AssetPackService.logger.error("onGetSessionStates: Bundle contained no pack.", args);
            }

            int status = ((AssetPackState) state).d();
            // Statuses 1, 2, 3 and 7 count as active; any other status leaves this bundle out of
            // the result.
            if (status == 1 || status == 7 || status == 2 || status == 3) {
                activePacks.add(((AssetPackState) state).c());
            }
        }

        // Completes once, after all bundles are processed, even when the list is empty.
        completion.setResult(activePacks);
    }
}
