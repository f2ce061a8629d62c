/*
 * Receives the service's reply to a chunk file descriptor request. Built with mode 0, it completes
 * the shared completion source with the ParcelFileDescriptor stored under "chunk_file_descriptor";
 * any other mode runs only the base handling.
 */
package app.extractor;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.tasks.CompletionSource;

public final class ChunkFileDescriptorCallback extends BaseServiceTask {
    /**
     * Chooses how replies are handled; ChunkFileDescriptorTask always passes 0.
     */
    public final int mode;


    public ChunkFileDescriptorCallback(AssetPackService service, CompletionSource completion, int mode) {
        super(service, completion);
        this.mode = mode;
    }

    @Override
    public final void onGetChunkFileDescriptor(Bundle bundle, Bundle extras) throws RemoteException {
        final int mode = this.mode;

        switch (mode) {
            case 0:
                super.onGetChunkFileDescriptor(bundle, extras);
                ParcelFileDescriptor descriptor = (ParcelFileDescriptor)bundle.getParcelable("chunk_file_descriptor");
                completion.setResult(descriptor);
                return;
            default:
                super.onGetChunkFileDescriptor(bundle, extras);
                return;
        }
    }
}
