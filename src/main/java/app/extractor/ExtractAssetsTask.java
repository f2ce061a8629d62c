/*
 * Service callback that adds nothing to BaseServiceTask, so every reply gets the base handling.
 */
package app.extractor;

import app.tasks.CompletionSource;

public final class ExtractAssetsTask extends BaseServiceTask {
    public ExtractAssetsTask(AssetPackService service, CompletionSource completion) {
        super(service, completion);
    }
}
