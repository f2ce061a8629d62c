/*
 * Tells the remote split service that a module has finished within a session. execute sends the
 * session id and module name in a Bundle, along with the manager's package name and extra options.
 * The reply goes to a ModuleCompletedCallback, which also gets the session id, module name and
 * moduleStatus. moduleStatus itself is not put in the Bundle.
 */
package app.extractor;

import android.os.Bundle;
import android.os.RemoteException;
import remote.SplitService;
import remote.TaskBase;
import tasks.CompletionSource;

public final class ModuleCompletedTask extends TaskBase
{

    /**
     * Used only by the reply callback and never sent in the request Bundle.
     */
    public final int moduleStatus;
    public final int sessionId;
    public final String moduleName;
    public final AssetPackService manager;
    public final CompletionSource callback;

    public ModuleCompletedTask(AssetPackService manager,
                               CompletionSource taskWrapper,
                               int sessionId,
                               String moduleName,
                               CompletionSource callback,
                               int moduleStatus)
    {
        super(taskWrapper);
        this.manager = manager;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.callback = callback;
        this.moduleStatus = moduleStatus;
    }

    @Override
    public final void execute()
    {
        try
        {
            AssetPackService service = this.manager;
            // The connection must hold a SplitService by the time execute runs, or the cast throws
            // ClassCastException.
            SplitService splitService = (SplitService) service.connection.service;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            splitService.notifyModuleCompleted(
                    service.packageName,
                    bundle,
                    AssetPackService.extraOptions(),
                    new ModuleCompletedCallback(service, this.callback, this.sessionId, this.moduleName, this.moduleStatus)
            );
        }
        catch (RemoteException e)
        {
            // Remote failures are logged and not rethrown.
            AssetPackService.logger.logException(e, "notifyModuleCompleted");
        }
    }
}
