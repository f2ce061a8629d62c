/*
 * A Runnable that asks AssetPackStorage to mark a module of a session as completed, logging a
 * LocalTestingException instead of letting it escape run.
 */
package app.extractor;

import com.google.android.play.core.common.LocalTestingException;

public final class ModuleFailureNotifier implements Runnable
{

    public final int sessionId;
    public final String moduleName;
    public final AssetPackStorage handler;

    public ModuleFailureNotifier(AssetPackStorage handler, int sessionId, String moduleName)
    {
        this.handler = handler;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
    }

    @Override
    public final void run()
    {
        int sessionId = this.sessionId;
        String moduleName = this.moduleName;
        AssetPackStorage handler = this.handler;
        // A null handler makes this throw NullPointerException before any call is made.
        handler.getClass();
        try
        {
            // The arguments go name first and session second, the reverse of the constructor's
            // order.
            handler.notifyModuleCompleted(moduleName, sessionId);
        }
        catch (LocalTestingException e)
        {
            AssetPackStorage.logger.logMessage("notifyModuleCompleted failed", new Object[]{e});
        }
    }
}
