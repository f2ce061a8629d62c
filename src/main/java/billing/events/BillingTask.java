/*
 * Runs one of five jobs picked by kind, and casts payload to the type that job expects. Kind 0
 * clears billing retry state and reports an error result. Kind 1 disconnects a connection. Kind 2
 * force-releases a timed-out lock. Kind 3 empties every pack directory. Any other kind scans the
 * installed packs and starts extracting them. A payload of the wrong type for its kind fails with
 * ClassCastException when the job runs.
 */
package billing.events;

import extractor.ExtractionJob;
import extractor.ExtractionListener;
import extractor.PackExtractor;
import extractor.PackLocation;
import app.extractor.ServiceHolder;

import connection.ClientHolder;
import connection.ConnectionManager;

import locks.TimeoutTask;

import tasks.ExecutorListener;
import tasks.FailureListener;
import tasks.PackTask;

import com.google.android.gms.internal.play_billing.x1_2;

import common.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class BillingTask implements Runnable {
    /**
     * Values 0 to 3 select a fixed job; every other value runs the default extraction branch.
     */
    public final int kind;
    public final Object payload;

    public BillingTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HomeViewModel viewModel = (HomeViewModel) this.payload;
                // The attempt counter and the pending request are cleared before the error is
                // reported.
                viewModel.billing.attempts = 0;
                viewModel.billing.pending = null;
                com.android.billingclient.api.a_2 res = com.android.billingclient.api.b_2.i;
                BroadcastActions broadcastActions = viewModel.billing.listener;
                // The event is built from the fixed result b_2.i. It is null if building failed,
                // and it goes to the listener either way, before the view model gets the same
                // result through onError.
                x1_2 buildPurchaseEvent = BillingLogFactory.buildPurchaseEvent(24,6,res);
                ((ResultListener) broadcastActions).onResult(buildPurchaseEvent);
                viewModel.onError(res);
                return;
            }
            case 1: {
                ConnectionManager manager = ((ClientHolder) this.payload).manager;
                // The callback is cleared first, so disconnectInternal runs with no callback
                // attached.
                manager.callback = null;
                manager.disconnectInternal();
                return;
            }
            case 2: {
                TimeoutTask timeoutTask = (TimeoutTask) this.payload;
                Object obj = timeoutTask.lock;
                // Checking, releasing and updating state all happen while holding the task's lock,
                // so threads that synchronize on the same lock cannot change the task between
                // these steps.
                synchronized (obj) {
                    if (timeoutTask.isSatisfied()) {
                        String.valueOf(timeoutTask.name).concat(" ** IS FORCE-RELEASED ON TIMEOUT **");
                        timeoutTask.release();
                        // The task is checked again after release(). Only if it still reports
                        // satisfied is state set to 1 and the waiters woken.
                        if (timeoutTask.isSatisfied()) {
                            timeoutTask.state = 1;
                            timeoutTask.notifyWaiters();
                        }
                    }
                    return;
                }
            }
            case 3: {
                ServiceHolder holder = (ServiceHolder) this.payload;
                ArrayList<File> packDirs = holder.listPackDirectories();
                int i = 0;
                int size = packDirs.size();
                while (i < size) {
                    File packDir = (File) packDirs.get(i);
                    // Directories that cannot be listed (listFiles returns null) are skipped
                    // entirely.
                    if (packDir.listFiles() != null) {
                        long versionTime = ServiceHolder.computeDirectoryTimestamp(packDir, false);
                        // When the clock differs from the directory timestamp, the marker goes in
                        // a subdirectory named after that timestamp. A timestamp of 42 gives
                        // packDir/42/stale.tmp.
                        if (holder.clock.currentTimeMillis() != versionTime) {
                            File staleMarker = new File(new File(packDir, String.valueOf(versionTime)), "stale.tmp");
                            try {
                                staleMarker.createNewFile();
                            } catch (IOException e) {
                                // A failed marker write is logged, and the directory is still
                                // cleared below.
                                Object[] objArr = new Object[0];
                                ServiceHolder.LOGGER.error("Could not write staleness marker.",objArr);
                            }
                        }
                        // Every child is deleted recursively, including any version subdirectory
                        // that holds the marker.
                        for (File child : packDir.listFiles()) {
                            ServiceHolder.deleteRecursively(child);
                        }
                    }
                    i = i + 1;
                }
                return;
            }
            default: {
                ExtractionJob job = (ExtractionJob) this.payload;
                final PackExtractor extractor = (PackExtractor) (job.extractorProvider).get();
                ServiceHolder holder = job.serviceHolder;
                HashMap<String, Long> packVersions = new HashMap<>();
                Logger scanLogger = ServiceHolder.LOGGER;
                HashMap<String, PackLocation> installedPacks = new HashMap<>();
                try {
                    // A pack is recorded only when it has a version path and that path contains an
                    // assets directory. A missing assets directory is logged, and that pack is
                    // left out.
                    for (File packDir : holder.listPackDirectories()) {
                        String versionPath = holder.findPackVersionPath(packDir.getName());
                        PackLocation location;
                        if (versionPath != null) {
                            File assetsDir = new File(versionPath, "assets");
                            if (assetsDir.isDirectory()) {
                                String canonicalPath = assetsDir.getCanonicalPath();
                                location = new PackLocation(0, versionPath, canonicalPath);
                            } else {
                                scanLogger.error("Failed to find assets directory: %s", assetsDir);
                                location = null;
                            }
                        } else {
                            location = null;
                        }
                        if (location != null) {
                            installedPacks.put(packDir.getName(), location);
                        }
                    }
                } catch (IOException e) {
                    scanLogger.error("Could not process directory while scanning installed packs: %s", e);
                }
                // Each installed pack maps to the timestamp of its current version directory.
                for (String packName : installedPacks.keySet()) {
                    // The first timestamp, read from the pack's own directory, is cast to int and
                    // used as the name of the version subdirectory. The timestamp of that
                    // subdirectory is the value stored. A first result of 42 means packs/name/42
                    // is timestamped.
                    int version = (int) ServiceHolder.computeDirectoryTimestamp(new File(holder.getPacksDirectory(), packName), true);
                    packVersions.put(packName, ServiceHolder.computeDirectoryTimestamp(new File(new File(holder.getPacksDirectory(), packName), String.valueOf(version)), true));
                }
                final PackTask extractPacks = extractor.extractPacks(packVersions);
                // executorProvider is asked for an executor here and again for the failure
                // listener, so the two listeners may get different instances.
                final Executor executor = (Executor) (job.executorProvider).get();
                Logger logger = new Logger(4, holder);

                PackTask packExtractionTask = extractPacks;
                packExtractionTask.listeners.addListener(new ExecutorListener(executor, logger));
                // notifyListeners runs after each addListener, so a task that has already finished
                // still reaches each newly added listener.
                packExtractionTask.notifyListeners();

                packExtractionTask.listeners.addListener(new FailureListener((Executor) (job.executorProvider).get(), ExtractionListener.INSTANCE));
                packExtractionTask.notifyListeners();
            }
        }
    }
}
