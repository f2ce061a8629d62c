// Stand-in of the app's servers, part 1: the accounts of the main REST API held in memory —
// registration by phone, sign-in codes, tokens and the profile. StandInServer serves it.
package standin

import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An error the API answers with its status code, e.g. 3069 for a wrong sign-in code. */
class ApiFailure(val httpCode: Int, val status: Int, val detail: String) : Exception(detail)

class Account(val uuid: String, val phone: String) {
    var code: String? = null
    var codeIssuedAt = 0L
    var codesSent = 0
    var wrongAttempts = 0
    var channel: Map<String, Any>? = null

    var nickname = ""
    var email: String? = null
    var birthday: String? = null
    var emailOptIn: Boolean? = null
    var zodiacId: Int? = null
    var avatarUrl: String? = null

    // A new account has an empty profile until the user gives a nickname.
    var status = "EMPTY"

    // The balance: sessions left to book (chat-sessions/count's sessionCount) and money (its amount)
    var sessionCount = 0
    var amount = 0f

    // How the balance counts: sessions (MINUTE) or money (CURRENCY)
    var balanceType = "MINUTE"
}

class Accounts(
    private val bannedPhones: Set<String>,
    private val clock: () -> Long,
    private val log: (String) -> Unit
) {
    private val random = SecureRandom()
    private val byPhone = HashMap<String, Account>()
    private val byUuid = HashMap<String, Account>()
    private val accessTokens = HashMap<String, Pair<Account, Long>>()
    private val refreshTokens = HashMap<String, Account>()

    /** POST users: the phone is registered once; registering it again returns the same user. */
    fun register(countryCode: String, phone: String): Pair<Account, Boolean> {
        val fullPhone = "+$countryCode$phone"
        if (fullPhone in bannedPhones) throw ApiFailure(400, 3102, "This account is banned")
        byPhone[fullPhone]?.let { return it to false }
        val account = Account(UUID.randomUUID().toString(), fullPhone)
        byPhone[fullPhone] = account
        byUuid[account.uuid] = account
        log("registered ${account.phone} as ${account.uuid}")
        return account to true
    }

    fun account(uuid: String): Account =
        byUuid[uuid] ?: throw ApiFailure(404, 3060, "The user is not registered")

    fun accountByPhone(phone: String): Account =
        byPhone[phone] ?: throw ApiFailure(404, 3060, "The user is not registered")

    /** POST auth/channel: the values the app signs its code requests with. */
    fun openChannel(uuid: String): Map<String, Any> {
        val channel = mapOf("id" to UUID.randomUUID().toString(), "in" to random.nextInt(1000), "out" to random.nextInt(1000))
        account(uuid).channel = channel
        return channel
    }

    /** A new 4-digit code for the account, "sent" by writing it to the log. */
    fun sendCode(account: Account, by: String) {
        if (account.codesSent >= MAX_CODES) throw ApiFailure(400, 3065, "Too many codes requested")
        account.code = (random.nextInt(9000) + 1000).toString()
        account.codeIssuedAt = clock()
        account.codesSent++
        account.wrongAttempts = 0
        log("$by to ${account.phone}: code ${account.code}")
    }

    /**
     * POST auth/login: the code is checked, then used up, and a token pair issued. The app sends
     * in requestId the code signed for the account's channel (app.crypto.SmsSigner); a client
     * without the channel may send the code itself.
     */
    fun login(uuid: String, requestId: String): Pair<String, String> {
        val account = account(uuid)
        val code = account.code
        if (code == null || clock() - account.codeIssuedAt > CODE_LIFETIME) throw ApiFailure(400, 3063, "The code has expired")
        if (account.wrongAttempts >= MAX_ATTEMPTS) throw ApiFailure(400, 3062, "Too many wrong codes")
        if (requestId != code && requestId != signed(code, account)) {
            account.wrongAttempts++
            throw ApiFailure(400, 3069, "The code is not valid")
        }
        account.code = null
        account.codesSent = 0
        return issueTokens(account)
    }

    // HMAC-SHA256 keyed by the code over "id:in:out:uuid" of the account's channel, Base64.
    private fun signed(code: String, account: Account): String? {
        val channel = account.channel ?: return null
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(code.toByteArray(), "HmacSHA256"))
        val data = "${channel["id"]}:${channel["in"]}:${channel["out"]}:${account.uuid}"
        return Base64.getEncoder().encodeToString(mac.doFinal(data.toByteArray()))
    }

    /** POST refresh-tokens: a refresh token is good for one new pair. */
    fun refresh(refreshToken: String?): Pair<String, String> {
        val account = refreshTokens.remove(refreshToken) ?: throw ApiFailure(401, 401, "Invalid refresh token")
        return issueTokens(account)
    }

    /** The account of an unexpired access token, from an "Authorization: Bearer|Token <token>" value. */
    fun authorize(authorization: String?): Account {
        val token = authorization?.substringAfter(' ')
        val (account, expiresAt) = accessTokens[token] ?: throw ApiFailure(401, 401, "Unauthorized")
        if (clock() >= expiresAt) throw ApiFailure(401, 401, "The access token has expired")
        return account
    }

    private fun issueTokens(account: Account): Pair<String, String> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = account to clock() + ACCESS_TOKEN_LIFETIME
        refreshTokens[refresh] = account
        return access to refresh
    }

    companion object {
        const val CODE_LIFETIME = 5 * 60 * 1000L
        const val ACCESS_TOKEN_LIFETIME = 60 * 60 * 1000L
        const val MAX_ATTEMPTS = 5
        const val MAX_CODES = 5
    }
}
