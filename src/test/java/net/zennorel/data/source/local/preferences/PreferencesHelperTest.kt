package net.zennorel.data.source.local.preferences

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesHelperTest {
    private val prefs = PreferencesHelper(RuntimeEnvironment.getApplication())

    @Test
    fun storesTokenAndObservesPasscode() = runBlocking {
        assertNull(prefs.getString(PreferencesHelper.TOKEN))
        prefs.putString(PreferencesHelper.TOKEN, "access")
        assertEquals("access", prefs.getString(PreferencesHelper.TOKEN))

        val passcode = prefs.observePasscode()
        assertEquals("", passcode.first())
        prefs.putString(PreferencesHelper.PASSCODE, "1234:true")
        assertEquals("1234:true", prefs.observePasscode().first())
    }
}
