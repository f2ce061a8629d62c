// Stand-in of the app's servers, the purchases area: the packages the app sells through Play (their
// product ids, the discount of a first purchase or a promo, the coupon the user applied), the
// purchases the app delivers (each token credits the user's balance once), the balance, and the
// coupons (the ones to explore, one by its code, applying a code, the one the user holds for a
// therapist), with a therapist offering a coupon in a chat. Seed data: purchases.json.
package standin

import com.google.gson.JsonObject
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import okhttp3.mockwebserver.MockResponse

class Purchases(private val server: StandInServer) {

    private val seed: JsonObject = StandInServer::class.java.getResource("/purchases.json")!!
        .readText().let { server.gson.fromJson(it, JsonObject::class.java) }
    private val packages = seed.getAsJsonArray("packages").map { it.asJsonObject }
    private val coupons = seed.getAsJsonArray("coupons").map { it.asJsonObject }

    // Coupons run for their hours from the server's start
    private val startedAt = ZonedDateTime.now(ZoneOffset.UTC)

    // The purchase tokens delivered (by any account: a token credits once), and each account's
    private val tokens = HashSet<String>()
    private val purchases = HashMap<Account, MutableList<String>>()

    // The coupons each account holds (applied or offered to it) and the ones it used up
    private val held = HashMap<Account, MutableList<JsonObject>>()
    private val used = HashMap<Account, MutableSet<String>>()

    fun serve(call: Call): Any? = when ("${call.method} ${call.path}") {
        "GET chat-sessions/packages" -> packages(server.account(call), call.query("promo") == "true")
        "POST chat-sessions/purchase" -> purchase(server.account(call), server.gson.fromJson(call.body, JsonObject::class.java))
        "GET chat-sessions/count" -> balance(server.account(call))
        "GET coupons/explore" -> explore(server.account(call))
        "GET coupons" -> usable(server.account(call), call.query("code")).let(::response)
        "POST coupons/apply" -> apply(server.account(call), call.query("code"))
        // The coupon the user holds for a therapist (x-client-id), or any; an empty body for none
        "GET users/coupons" -> held(server.account(call)).lastOrNull { coupon ->
            call.header("x-client-id").let { it == null || coupon["expertUuid"]?.takeUnless { e -> e.isJsonNull }?.asString == it }
        }?.let(::response) ?: MockResponse()
        else -> null
    }

    /** The balance the account tab and the booking read: sessions left and money. */
    fun balance(account: Account) = mapOf("sessionCount" to account.sessionCount, "amount" to account.amount)

    /**
     * The packages of the account's balance type with their Play product ids. A first purchase, or
     * a promo the app holds, is discounted: the promo product stands for the regular one. The
     * top-up coupon the user applied comes along.
     */
    private fun packages(account: Account, promo: Boolean): Map<String, Any?> {
        val discounted = promo || purchases[account].isNullOrEmpty()
        val items = packages.filter { it["balanceType"].asString == account.balanceType }.map { item ->
            val promoId = item["promoProductId"]?.asString
            if (discounted && promoId != null) mapOf("productId" to promoId, "originalProduct" to mapOf("productId" to item["productId"].asString))
            else mapOf("productId" to item["productId"].asString)
        }
        return mapOf("first" to discounted, "items" to items, "coupon" to topUpBonus(account)?.let(::response))
    }

    // The unused top-up coupon the user applied last
    private fun topUpBonus(account: Account) = held(account).lastOrNull { it["type"].asString == "TOPUP_BONUS" }

    /**
     * A Play purchase the app delivers: its product's sessions and money go to the balance, with
     * the bonus of the user's top-up coupon (then used up). A token already delivered is refused
     * as a duplicate purchase.
     */
    private fun purchase(account: Account, request: JsonObject): Map<String, Any> {
        val sku = request["sku"].asString
        val token = request["token"].asString
        val item = packages.find { it["productId"].asString == sku || it["promoProductId"]?.asString == sku }
            ?: throw ApiFailure(400, 400, "Unknown product $sku")
        if (!tokens.add(token)) throw ApiFailure(400, 400, "duplicate purchase: $token was delivered before")
        val amount = item["amount"].asFloat
        val bonus = topUpBonus(account)?.let { coupon ->
            held(account).remove(coupon)
            used.getOrPut(account) { mutableSetOf() }.add(coupon["uuid"].asString)
            amount * coupon["discount"].asInt / 100
        } ?: 0f
        account.sessionCount += item["sessions"].asInt
        account.amount += amount + bonus
        purchases.getOrPut(account) { mutableListOf() }.add(token)
        server.log.add("purchase of ${account.phone}: $sku ($token)")
        server.push(account, mapOf("type" to "SESSION_COUNT", "data" to null, "count" to account.sessionCount, "amount" to account.amount))
        return balance(account)
    }

    /** The coupons on offer and the ones the user holds, used ones left out. */
    private fun explore(account: Account) = (coupons.filter { it["explore"].asBoolean } + held(account))
        .distinctBy { it["uuid"].asString }
        .filter { it["uuid"].asString !in used[account].orEmpty() }
        .map(::response)

    /** A coupon by its code (or uuid) that the user may still use: unknown ones and used ones are refused. */
    private fun usable(account: Account, code: String?): JsonObject {
        val coupon = coupons.find { it["code"].asString.equals(code, ignoreCase = true) || it["uuid"].asString == code }
            ?: throw ApiFailure(404, 404, "The code ${code.orEmpty()} is not valid")
        if (coupon["uuid"].asString in used[account].orEmpty()) throw ApiFailure(400, 11008, "This coupon has already been used")
        return coupon
    }

    /** A code the user enters: the coupon is then the user's (applying it again changes nothing). */
    private fun apply(account: Account, code: String?): Map<String, Any?> {
        val coupon = usable(account, code)
        if (held(account).none { it["uuid"] == coupon["uuid"] }) held(account).add(coupon)
        server.log.add("coupon ${coupon["code"].asString} applied by ${account.phone}")
        return response(coupon)
    }

    private fun held(account: Account) = held.getOrPut(account) { mutableListOf() }

    /**
     * The chat's therapist offers a coupon (by its code) in the chat: it becomes the user's, the
     * chat carries it, and a coupon message joins the chat's history and goes to the user's sockets.
     */
    fun offerInChat(account: Account, chatUuid: String, code: String) = synchronized(server) {
        val coupon = apply(account, code)
        val chat = server.ownChats(account).first { it["uuid"].asString == chatUuid }
        chat.add("coupon", server.gson.toJsonTree(coupon))
        val therapist = chat.getAsJsonObject("expertProfile")
        val text = server.message(
            chatUuid, therapist["profileUuid"].asString, server.gson.toJson(coupon), null,
            mapOf("type" to "COUPON", "authorName" to therapist["firstName"].asString)
        )
        server.push(account, mapOf("type" to "MSG_ADDED", "data" to text))
    }

    // A coupon as the app reads it (CouponResponse): its expiry from its hours, in the server's format
    private fun response(coupon: JsonObject): Map<String, Any?> = mapOf(
        "uuid" to coupon["uuid"].asString, "expertUuid" to coupon["expertUuid"]?.takeUnless { it.isJsonNull }?.asString,
        "code" to coupon["code"].asString, "title" to coupon["title"].asString, "description" to coupon["description"].asString,
        "imageUrl" to null, "expDate" to startedAt.plusHours(coupon["validHours"].asLong).format(EXPIRY),
        "discountType" to coupon["discountType"].asString, "discount" to coupon["discount"].asInt, "type" to coupon["type"].asString,
        "data" to coupon["data"]
    )

    private companion object {
        val EXPIRY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    }
}
