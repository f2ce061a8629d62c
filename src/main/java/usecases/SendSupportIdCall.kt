/*
 * Wraps SendSupportIdUseCase as a suspend function type, so a caller runs it by invoking it with
 * its scope and gets the sendSupportId result.
 */
package usecases

import app.di.Result
import app.profile.usecases.SendSupportIdUseCase
import kotlinx.coroutines.CoroutineScope

/** The block SendSupportIdWorker runs on its use case's dispatcher. */
class SendSupportIdCall(private val useCase: SendSupportIdUseCase) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = useCase.sendSupportId()
}
