/*
 * Exercises the sign-up form's validation in CreateUserViewModel without any network or storage.
 * The repository is a dynamic proxy that throws on every call, so any use of the repository during
 * validation would fail the test. submitEnabled is observed the whole time, so its value follows
 * each change to the nickname, email and date of birth, and every assertion checks it right after
 * one field is set.
 */
package app.callback

import app.util.StateSuccess
import deeplink.DeeplinkProfileRepository
import deeplink.ParseDeeplinkUseCase
import events.SendEventUseCase
import java.lang.reflect.Proxy
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import net.zennorel.IoDispatchers
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.repositories.UserProfileRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import profile.CheckUserDataUseCase
import profile.CreateUserUseCase
import storage.FileManager

@RunWith(RobolectricTestRunner::class)
class CreateUserViewModelTest {

    @Test
    fun submitNeedsANicknameAValidEmailIfAnyAndNoBirthDateAfterToday() {
        // Checking the form reaches no repository
        val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserProfileRepository::class.java)) { _, _, _ ->
            throw UnsupportedOperationException()
        } as UserProfileRepository
        val dispatchers = IoDispatchers
        val viewModel = CreateUserViewModel(
            CreateUserUseCase(repository, dispatchers),
            CheckUserDataUseCase(FileManager(RuntimeEnvironment.getApplication())),
            DeeplinkProfileRepository(repository),
            SendEventUseCase(CommonEventSender(CoroutineScope(Dispatchers.IO))),
            ParseDeeplinkUseCase()
        )
        // Keeps submitEnabled active, so its value follows each change below.
        viewModel.submitEnabled.observeForever {}

        // One character is too short; two pass.
        viewModel.nickname.value = "A"
        assertEquals(false, viewModel.submitEnabled.value)
        viewModel.nickname.value = "Al"
        assertEquals(true, viewModel.submitEnabled.value)

        // An address with nothing after the @ disables submit and raises the email error event. An
        // empty email is accepted again.
        viewModel.email.value = "al@"
        assertEquals(false, viewModel.submitEnabled.value)
        assertEquals(true, viewModel.emailErrorEvent.value!!.content)
        viewModel.email.value = ""
        assertEquals(true, viewModel.submitEnabled.value)

        // A birth date of tomorrow is refused, and today is accepted.
        viewModel.dateOfBirth.value = StateSuccess(LocalDate.now().plusDays(1))
        assertEquals(false, viewModel.submitEnabled.value)
        viewModel.dateOfBirth.value = StateSuccess(LocalDate.now())
        assertEquals(true, viewModel.submitEnabled.value)
    }
}
