/*
 * Backs the purchases screen by loading purchasable packages with any active discount, picking a
 * package against a price and the user's balance, starting a purchase, and applying coupon codes.
 * Results reach the screen only through the LiveData fields, most wrapped in Event for one-time
 * handling. Construction subscribes to app events and starts the first load. purchaseInProgress is
 * set by startPurchase and cleared from PackagesFlowCollector.
 */
package app.purchases

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvent
import app.booking.SessionCount
import discounts.ApplyCouponUseCase
import app.coupon.CouponType
import validation.ValidateCouponCodeUseCase
import app.di.Result
import app.resend.GetBalanceUseCase
import app.resend.GetPurchaseDiscountUseCase
import app.resend.GetSessionsUseCase
import app.resend.PurchaseRestoreDependencies
import app.resend.getSessions
import app.tasks.postStringLiveData
import extensions.DateTimeUtils
import app.util.Event
import app.util.StateError
import app.util.StateSuccess
import app.util.State
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zennorel.data.model.exception.BillingException
import java.time.LocalDateTime
import events.SubscribeOnEventsUseCase
import events.TrackAnalyticsEventUseCase
import billing.model.PaymentSession

class PackagesViewModel(
    private val getSessionsUseCase: GetSessionsUseCase,
    private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    private val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    private val getPurchaseDiscountUseCase: GetPurchaseDiscountUseCase,
    private val purchaseRestoreDependencies: PurchaseRestoreDependencies,
    private val validateCouponCodeUseCase: ValidateCouponCodeUseCase,
    private val applyCodeUseCase: ApplyCouponUseCase,
    private val balanceUseCase: GetBalanceUseCase
) : ViewModel() {
    val errorMessage = MutableLiveData<Event<String>>()

    val packagesState = MutableLiveData<PackagesState>()
    val loadingState = MutableLiveData<Event<Boolean>>()
    val billingErrorEvent = MutableLiveData<Event<Unit>>()
    val purchaseEvent = MutableLiveData<Event<ProductDetails>>()
    val paymentEvent = MutableLiveData<Event<Boolean>>()
    val bonusMessage = MutableLiveData<State<String>>()
    val couponCodeEvent = MutableLiveData<Event<String>>()
    val loadFailed = MutableLiveData<Event<Boolean>>()

    /**
     * Holds the last balance fetched by checkMinPrice or checkMinPriceCoroutine, and stays null
     * until such a fetch succeeds.
     */
    var minPrice: SessionCount? = null


    /**
     * Blocks repeat purchase taps once set. It is cleared only when product details are missing or
     * when PackagesFlowCollector sees a ShareTappedEvent.
     */
    var purchaseInProgress = false

    init {
        viewModelScope.launch {
            subscribeOnEventsUseCase().collect(PackagesFlowCollector(this@PackagesViewModel))
        }

        loadPackages()
    }

    /**
     * Reloads packages without a discount code and posts a null promo, so any discount timer state
     * is dropped. A BillingException goes to billingErrorEvent, and any other failure posts its
     * message if it has one.
     */
    suspend fun loadSessions() {
        val res = withContext(getSessionsUseCase.schedulerProvider.dispatcher()) {
            getSessionsUseCase.getSessions(null)
        }
        when (res) {
            is Result.Success -> {
                packagesState.postValue(PackagesState(res.value.packages, null))
            }
            is Result.Failure -> {
                if (res.exception is BillingException)
                    billingErrorEvent.postValue(Event(Unit))
                else res.exception.message?.let {
                    postStringLiveData(it, errorMessage)
                }
            }
        }
    }

    /**
     * Marks one package selected and re-posts the same list so observers redraw. With minPrice 0
     * the last package is chosen; otherwise it picks the last package whose parsed price is at
     * most minPrice. For example, prices "$5", "$10" and "$20" with minPrice 12 pick "$10". A
     * price that does not parse counts as 0, and when nothing matches the last package is used.
     */
    fun selectPackageByPrice(minPrice: Float) {
        val packageList = packagesState.value?.sessions ?: return
        val selectedPackage = if (minPrice != 0f) {
            packageList.findLast { item ->
                // The first character of the price is dropped before parsing
                item.price.isNotEmpty() && (item.price.substring(1).toFloatOrNull() ?: 0f) <= minPrice
            }
        } else {
            packageList.lastOrNull()
        } ?: packageList.lastOrNull()
        selectedPackage?.isSelected = true
        // Sets value rather than calling postValue, so this must run on the main thread.
        packagesState.value = PackagesState(packageList, packagesState.value?.promo)
    }

    /**
     * Shows loading, fetches packages for the active discount's promo code, and builds the promo
     * pair. When the response has a discount but no local discount session exists, the promo has a
     * null id and expires one hour from now. With no discount in the response, promo is null.
     * Loading is turned off after either outcome, and a failure also raises loadFailed.
     */
    fun loadPackages() {
        loadingState.value = Event(true)
        loadFailed.value = Event(false)

        viewModelScope.launch {
            val discount = getPurchaseDiscountUseCase.getActiveSession()
            val discountCode = discount?.promoId
            val res = withContext(getSessionsUseCase.schedulerProvider.dispatcher()) {
                getSessionsUseCase.getSessions(discountCode)
            }

            when (res) {
                is Result.Success -> {
                    val packagesResponse = res.value
                    val pair = if (packagesResponse.hasDiscount) {
                        if (discount == null) {
                            Pair(
                                null,
                                LocalDateTime.now().plusHours(1)
                            )
                        } else {
                            Pair(discount.promoId, DateTimeUtils.toLocalTime(discount.expirationDate))
                        }
                    } else {
                        null
                    }
                    packagesState.postValue(PackagesState(packagesResponse.packages, pair))
                    packagesResponse.coupon?.let { bonusMessage.postValue(StateSuccess(it.title)) }
                }
                is Result.Failure -> {
                    if (res.exception is BillingException)
                        billingErrorEvent.postValue(Event(Unit))
                    else {
                        res.exception.message?.let {
                            postStringLiveData(it, errorMessage)
                        }
                    }
                    loadFailed.postValue(Event(true))
                }
            }
            loadingState.postValue(Event(false))
        }
    }

    /**
     * The click is tracked before the product is checked, so it is recorded even when billing then
     * fails.
     */
    fun startPurchase(paymentSession: PaymentSession) {
        if (purchaseInProgress) return

        purchaseInProgress = true
        trackAnalyticsEventUseCase(AnalyticsEvent("screen_purchase_click", null))
        val sku = paymentSession.skuDetails
        // Without product details no purchase flow starts, so the flag is reset here.
        if (sku != null) purchaseEvent.value = Event(sku) else {
            billingErrorEvent.value = Event(Unit)
            purchaseInProgress = false
        }
    }

    /**
     * Buys the package selected in the list; with none selected nothing happens.
     */
    fun buySelected() {
        packagesState.value?.sessions?.find { it.isSelected }?.let { startPurchase(it) }
    }

    /**
     * Fetches the balance and keeps it as minPrice; if the balance fails nothing is kept and a zero
     * amount is returned, so the full price is used.
     */
    suspend fun checkMinPriceCoroutine(): SessionCount =
        when (val res = balanceUseCase.getBalance()) {
            is Result.Success -> res.value.also { minPrice = it }
            else -> SessionCount(0, 0f)
        }

    /**
     * Marks the active discount session as used before reloading, so the next load no longer
     * offers it.
     */
    fun onTimerFinished() {
        loadingState.value = Event(true)
        viewModelScope.launch {
            val prev = getPurchaseDiscountUseCase.getActiveSession()
            if (prev != null) {
                purchaseRestoreDependencies.billingRepository.selectChat(prev.copy(used = true))
            }

            loadSessions()
            loadingState.postValue(Event(false))
        }
    }

    /**
     * A TOPUP_BONUS coupon reloads packages and shows its title. Any other type is handed on by
     * uuid through couponCodeEvent, and a failure posts a StateError with the exception message.
     */
    fun applyCode(code: String?) {
        viewModelScope.launch {
            when (val res = applyCodeUseCase(code)) {
                is Result.Success -> {
                    val coupon = res.value
                    if (coupon.type == CouponType.TOPUP_BONUS) {
                        loadSessions()
                        bonusMessage.postValue(StateSuccess(coupon.title))
                    } else {
                        couponCodeEvent.postValue(Event(coupon.uuid))
                    }
                }
                is Result.Failure -> {
                    bonusMessage.postValue(StateError(res.exception.message, null))
                }
            }
            loadingState.value = Event(false)
        }
    }

    /**
     * Lowers the price by the fetched balance before selecting. For example, a price of 30 with a
     * balance amount of 12 selects by 18. If the balance fetch fails, the full price is used. The
     * price must not be null.
     */
    fun checkMinPrice(price: Float?) {
        viewModelScope.launch {
            when (val res = balanceUseCase.getBalance()) {
                is Result.Success -> {
                    minPrice = res.value
                    selectPackageByPrice(price!! - res.value.amount)
                }
                else -> {
                    selectPackageByPrice(price!!)
                }
            }
        }
    }
}
