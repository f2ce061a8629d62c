/*
 * Builds one of two objects from the delegate, depending on mode. Mode 0 wraps the delegate's
 * ServiceHolder in a PackStateWrapper; any other mode reads a Context from a ContextProvider
 * delegate and creates a ZipExtractor. Each get call builds a new instance.
 */
package app.extractor;

import android.content.Context;

import app.internal.Provider;

public final class DelegatingProvider implements Provider {
    public final int mode;
    public final Provider delegate;

    public DelegatingProvider(Provider delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        Provider delegate = this.delegate;
        switch (mode) {
            case 0:
                Object holder = delegate.get();
                PackStateWrapper wrapper = new PackStateWrapper((ServiceHolder) holder);
                return wrapper;
            default:
                Context context = ((ContextProvider) delegate).getContext();
                ZipExtractor extractor = new ZipExtractor(context);
                return extractor;
        }
    }
}
