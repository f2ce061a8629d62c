/*
 * Service callback with no overrides, so every reply goes through BaseServiceTask handling
 * unchanged.
 */
package app.extractor;

import app.tasks.CompletionSource;

public final class SessionCallback extends BaseServiceTask {

    public SessionCallback(AssetPackService service, CompletionSource completion) {
        super(service, completion);
    }
}
