/*
 * Round-trips each kind of stored data through LocalDataSource over a real Room database: chats,
 * messages, dreams, the account profile, unsent purchases, countries, zodiac signs, profile view
 * counts and preference values. Each test writes through one set of methods and reads back through
 * the matching getters and, where one exists, the observing Flow. The comparisons use data class
 * equality, so every field, nested objects included, must survive storage. Reads that carry no
 * stated order are compared as sets.
 */
package net.zennorel.data.source.local

import androidx.room.Room
import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import app.chat.model.ConversationStatus
import app.chat.model.OpponentProfileResponse
import app.chat2.ActionResponse
import app.chat2.DataInfoResponse
import app.chat2.MessageResponse
import app.chat2.ReplyMessageResponse
import app.countries2.CountryIsoResponse
import app.horoscope.model.SignDateResponse
import app.horoscope.model.ZodiacSignResponse
import app.model.ProfileSign
import app.profile.BaseProfile
import app.profile.ProfileViews
import billing.model.UnsentPurchase
import dream.api.AssessmentResponse
import dream.api.DreamChatResponse
import dream.api.DreamExpertResponse
import dream.api.DreamResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.localDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataSourceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The database is opened on a named file. fallbackToDestructiveMigration lets Room rebuild the
     * tables instead of failing when the stored schema version has no migration path.
     */
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "zennorel.db")
        .fallbackToDestructiveMigration().build()
    private val localDataSource: LocalDataSource = localDataSource(database, context)

    @After
    fun close() = database.close()

    /**
     * These nested values are shared, so every message carries a file and an action, plus a reply
     * that has its own file and action.
     */
    private val dataInfo = DataInfoResponse("https://files.test/a.jpg", "a.jpg", 0, "jpg", 2048L, null, "image/jpeg", 1.5)
    private val action = ActionResponse("Book", "SESSION", 7, "love", null, null, "Ann", "Lee", 9.5f, false)
    private val reply = ReplyMessageResponse(
        "m0", "2024-03-01T10:00:00", "u1", "hello", "IMAGE", true, true, false, "c1", null, dataInfo, action, "USER"
    )

    /**
     * The tenth argument is derived from the uuid ("mid-m1" for "m1"), so two messages differ only
     * in uuid, chat and that field.
     */
    private fun message(uuid: String, chatUuid: String) = MessageResponse(
        uuid, "2024-03-01T10:05:00", "e1", "hi", "TEXT", true, false, false, chatUuid, "mid-$uuid",
        dataInfo, action, reply, "EXPERT", "Ann", null
    )

    /**
     * Only the uuid varies, so the user and the expert profiles differ only in that field.
     */
    private fun profile(uuid: String) =
        OpponentProfileResponse(uuid, null, "Ann", "Lee", null, true, false, "GLOBAL", 3, null, false)

    @Test
    fun storesChatsWithTheirLastMessage() = runBlocking {
        val session = ChatSessionResponse("c1", "conv", 30, "2024-03-01T10:00:00", "OPENED", "2024-03-01T10:30:00", "s1", 1.5f, "PAID")
        val chat = ChatResponse(
            "c1", ConversationStatus("THERAPY"), profile("u1"), profile("e1"), message("m1", "c1"), 2, session,
            "LIMITED", "2024-03-01T10:05:00", 500, false, false, false, null, true
        )
        // The copy stores null in the message and session columns and sets the hidden flag, which
        // checks that nullable and Boolean columns round-trip.
        val other = chat.copy(uuid = "c2", message = null, session = null, isHidden = true)
        localDataSource.insertItems(listOf(chat, other))

        assertEquals(chat, localDataSource.getItem("c1"))
        // first() takes the Flow's first emission, which is the current state of the row.
        assertEquals(other, localDataSource.observeItem("c2").first())
        assertEquals(setOf(chat, other), localDataSource.observeAllItems().first().toSet())

        // As the expected value shows, updateProfile sets the chat's chatLimitType and the user
        // profile's limitType.
        localDataSource.updateProfile("c1", "UNLIMITED", "NONE")
        // updateSession sets the user profile's limitBlock and remainLimit, to "2024-03-02" and 0
        // here, and leaves c2 untouched.
        localDataSource.updateSession("c1", "2024-03-02", 0)
        val limited = chat.copy(
            chatLimitType = "UNLIMITED",
            userProfile = profile("u1").copy(limitType = "NONE", limitBlock = "2024-03-02", remainLimit = 0)
        )
        assertEquals(setOf(limited, other), localDataSource.getAllStoredItems().toSet())
    }

    @Test
    fun storesTheMessagesOfAChat() = runBlocking {
        localDataSource.insertRecord(message("m1", "c1"))
        // m3 belongs to chat c2, so observing c1 below must leave it out.
        localDataSource.saveRecords(listOf(message("m2", "c1"), message("m3", "c2")))

        assertEquals(message("m1", "c1"), localDataSource.getRecordByKey("m1"))
        // An unknown key gives null rather than an exception.
        assertNull(localDataSource.getRecordByKey("missing"))
        // observeByKey filters messages by their chat uuid, not by the message uuid.
        assertEquals(setOf(message("m1", "c1"), message("m2", "c1")), localDataSource.observeByKey("c1").first().toSet())
    }

    @Test
    fun storesDreams() = runBlocking {
        val dream = DreamResponse(
            1, "2024-03-01", "A calm sea", "I swam", AssessmentResponse(3, 4, 5), null, 2, null,
            DreamChatResponse("c1", DreamExpertResponse("Ann")), "2024-03-01T08:00:00"
        )
        val bare = DreamResponse(2, "2024-03-02", null, "I flew", null, null, 0, null, null, "2024-03-02T08:00:00")
        localDataSource.insertItem(dream)
        // updateAll is given a dream that was never stored, and the reads below find it, so the
        // row gets inserted.
        localDataSource.updateAll(listOf(bare))

        assertEquals(dream, localDataSource.getById(1))
        assertEquals(bare, localDataSource.observeById(2).first())
        assertEquals(setOf(dream, bare), localDataSource.getAllById().toSet())
        assertEquals(setOf(dream, bare), localDataSource.observeAll().first().toSet())
    }

    @Test
    fun storesTheProfile() = runBlocking {
        val account = BaseProfile(
            "u1", "ann", "+100", null, "ACTIVE", "ann@mail.test", null, "USER", true, null, "CREDITS",
            ProfileSign(3, "Gemini"), null, "1990-06-01", false
        )
        localDataSource.saveAccount(account)

        assertEquals(account, localDataSource.getAccount("u1"))
        assertEquals(account, localDataSource.observeAccount().first())
    }

    @Test
    fun storesUnsentPurchases() = runBlocking {
        val purchase = UnsentPurchase("token-1", "sessions_5", 1700000000000L)
        localDataSource.insertSession(purchase)

        assertEquals(listOf(purchase), localDataSource.getAllSessions())
    }

    @Test
    fun storesCountries() = runBlocking {
        val country = CountryIsoResponse("+34", "ES", "ESP", "Spain", 0)
        localDataSource.insertEntries(listOf(country))

        // The id passed as 0 comes back as 1, so the database assigns it.
        assertEquals(listOf(country.copy(id = 1)), localDataSource.getAllEntries())
    }

    @Test
    fun storesZodiacSigns() = runBlocking {
        val sign = ZodiacSignResponse(3, SignDateResponse(5, 21), SignDateResponse(6, 20), "Gemini", "gemini.svg", "gemini.png")
        localDataSource.insertBatch(listOf(sign))

        // insertNew returns the stored signs, with each field, the nested dates included, equal to
        // the inserted sign.
        assertEquals(listOf(sign), localDataSource.insertNew())
        assertEquals(sign, localDataSource.getItemById(3))
    }

    @Test
    fun countsAndClearsProfileViews() = runBlocking {
        // Each removeByKey call adds one to that key's count: e1 is called twice and counts 2, e2
        // once and counts 1.
        localDataSource.removeByKey("e1")
        localDataSource.removeByKey("e1")
        localDataSource.removeByKey("e2")

        assertEquals(setOf(ProfileViews("e1", 2), ProfileViews("e2", 1)), localDataSource.getAllLogs().toSet())

        // deleteAll empties the counts, and getAllLogs then returns an empty list, not null.
        localDataSource.deleteAll()
        assertEquals(emptyList<ProfileViews>(), localDataSource.getAllLogs())
    }

    @Test
    fun keepsTokenAndPasscode() = runBlocking {
        // The token property is null until setToken is called.
        assertNull(localDataSource.token)
        localDataSource.setToken("access")
        // getToken adds the "Bearer " prefix to the stored value, and getName returns the value
        // without it.
        assertEquals("Bearer access", localDataSource.getToken())
        assertEquals("access", localDataSource.getName())

        assertNull(localDataSource.observePasscode().first())
        // The value written by setLocaleTag is what observePasscode emits. Writing null clears it,
        // and getLocaleTag then reads null.
        localDataSource.setLocaleTag("1234:true")
        assertEquals("1234:true", localDataSource.observePasscode().first())
        localDataSource.setLocaleTag(null)
        assertNull(localDataSource.getLocaleTag())
    }
}
