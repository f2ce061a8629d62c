/*
 * Assembles an AssetPackStorage from seven providers and resolves each one on every get call. The
 * executor is the exception: it is wrapped in a DoubleCheck lazy, so it is obtained on first use.
 * The storage root is the app's external files directory, or a subdirectory of it named by the
 * base name when one is supplied.
 */
package app.extractor;

import android.content.Context;

import java.io.File;

import app.internal.DoubleCheck;
import app.internal.Lazy;
import app.internal.Provider;

public final class ExternalStorageProvider implements Provider {
    /**
     * May yield null, which makes the external files directory itself the storage root.
     */
    public final Provider baseNameProvider;
    public final Provider sessionStateProvider;
    public final Provider moduleIndexProvider;
    public final Provider contextProvider;
    public final Provider storeProvider;
    public final Provider executorProvider;
    public final Provider locationProvider;

    public ExternalStorageProvider(Provider baseNameProvider, SessionStateProvider sessionStateProvider, Provider moduleIndexProvider, ContextProvider contextProvider, Provider storeProvider, Provider executorProvider, Provider locationProvider) {
        this.baseNameProvider = baseNameProvider;
        this.sessionStateProvider = sessionStateProvider;
        this.moduleIndexProvider = moduleIndexProvider;
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.executorProvider = executorProvider;
        this.locationProvider = locationProvider;
    }

    @Override
    public final Object get() {
        String baseName = (String)this.baseNameProvider.get();
        Object sessionState = this.sessionStateProvider.get();
        Object moduleIndex = this.moduleIndexProvider.get();
        Context context = ((ContextProvider) this.contextProvider).getContext();
        Object store = this.storeProvider.get();
        // Wrapped rather than resolved, so obtaining the executor is deferred until the storage
        // first asks for it.
        Lazy executor = DoubleCheck.lazy(this.executorProvider);
        Object location = this.locationProvider.get();
        Object lock = AssetPackStorage.LOCK;
        PackLocation packLocation = (PackLocation)sessionState;
        PackStatusMap packStatusMap = (PackStatusMap)moduleIndex;
        ZipExtractor zipExtractor = (ZipExtractor)store;
        StorageLocation storageLocation = (StorageLocation)location;

        File filesDir;
        if (baseName != null) {
            // Passing null asks Android for the root of the app-specific external files directory
            // rather than a typed subdirectory; the call can return null when external storage is
            // unavailable.
            File externalFilesDir = context.getExternalFilesDir((String)((Object)null));
            filesDir = new File(externalFilesDir, baseName);
        } else {
            filesDir = context.getExternalFilesDir((String)((Object)null));
        }

        return new AssetPackStorage(filesDir, packLocation, context, zipExtractor, executor);
    }
}
