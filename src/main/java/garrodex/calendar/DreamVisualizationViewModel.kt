package garrodex.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.event.ShareTappedEvent
import app.usecase.AssessDreamUseCase
import app.usecase.CreateImageUseCase
import app.usecase.GetDreamImageProductUseCase
import app.usecase.GetDreamUseCase
import app.usecase.ObserveDreamUseCase
import app.usecase.SetAnalyzedDreamUseCase
import events.SubscribeOnEventsUseCase
import events.TrackAnalyticsEventUseCase
import app.usecase.ImageProductType
import app.profile.usecases.GetTherapistProfileUseCase
import app.util.Event
import app.util.State
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import analytics.AnalyticsEventFactory
import android.view.View
import app.purchases.PaymentState
import com.android.billingclient.api.ProductDetails
import dream.api.Assessment
import billing.model.PaymentSession
import dream.api.Dream
import dream.api.ErrorCode
import dream.api.ImageState
import therapist.TherapistProfile
import net.zennorel.data.model.exception.CreateImageException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DreamVisualizationViewModel(
    savedStateHandle: SavedStateHandle,
    private val getDreamUseCase: GetDreamUseCase,
    val assessDreamUseCase: AssessDreamUseCase,
    private val getDreamImageProductUseCase: GetDreamImageProductUseCase,
    private val subscribeOnEventsUseCase: SubscribeOnEventsUseCase,
    private val createImageUseCase: CreateImageUseCase,
    private val observeDreamUseCase: ObserveDreamUseCase,
    private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    private val getTherapistProfileUseCase: GetTherapistProfileUseCase,
    private val setAnalyzedDreamUseCase: SetAnalyzedDreamUseCase,
) : ViewModel() {

    /**
     * Falls back to -1 when the screen was opened without an id argument.
     */
    val dreamId: Int = savedStateHandle["ARG_ID"] ?: -1
    private val visualizeFlag: Boolean? = savedStateHandle["ARG_VISUALIZE"]

    private var therapistProfile: TherapistProfile? = null

    private var analysisJob: Job? = null

    val dreamState = MutableLiveData<State<Dream>>(StateIdle)
    val imageProductState = MutableLiveData<State<Pair<ImageProductType, List<PaymentSession>>>>()
    val proceedEvent = MutableLiveData<Event<Unit>>()
    val loadingEvent = MutableLiveData<Event<Boolean>>()
    var imageReady = false

    /**
     * Where the purchase of an image product stands, as the billing flow reports it.
     */
    val paymentState = MutableLiveData<PaymentState>()
    /**
     * The store product whose billing flow the screen launches on its activity.
     */
    val purchase = MutableLiveData<Event<ProductDetails>>()
    /**
     * The image url to show full screen.
     */
    val fullscreenEvent = MutableLiveData<Event<String>>()
    /**
     * The dream whose share image is to be saved to the device.
     */
    val downloadEvent = MutableLiveData<Event<Dream>>()
    /**
     * The dream whose share image is to be shared.
     */
    val shareEvent = MutableLiveData<Event<Dream>>()
    /**
     * Opens the mood sheet with the dream's current assessment, or none.
     */
    val assessmentEvent = MutableLiveData<Event<Assessment?>>()
    /**
     * Posted once a purchase has succeeded, so the screen closes.
     */
    val closeEvent = MutableLiveData<Event<Unit>>()

    /**
     * The loaded dream; null until it has loaded or after a failed load.
     */
    val dream: Dream?
        get() = (dreamState.value as? StateSuccess)?.value

    /**
     * The dream state under the name the image click listeners read.
     */
    val state: MutableLiveData<State<Dream>>
        get() = dreamState

    init {
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime, so every later change to this dream passes
            // through onDreamResult.
            observeDreamUseCase(dreamId).collect { dream ->
                onDreamResult(dream)
            }
        }
        viewModelScope.launch {
            getDream()
        }
        viewModelScope.launch {
            subscribeOnEventsUseCase().collect { event ->
                if (event is ShareTappedEvent) {
                    // Other event types from the stream are ignored.
                    proceedEvent.postValue(Event(Unit))
                }
            }
        }
    }

    private suspend fun getDream() {
        val dream = when (val result = getDreamUseCase.getDream(dreamId)) {
            is Result.Success -> {
                result.value
            }
            is Result.Failure -> {
                dreamState.postValue(StateError(result.error?.message, result.error))
                null
            }
        }

        // A failed load leaves dream null, so imageState is null and generation still starts; only
        // a finished (COMPLETED or ERROR) image skips it.
        val imageState = dream?.interpretation?.getImageState()
        if (imageState != ImageState.COMPLETED && imageState != ImageState.ERROR) {
            // The job is kept so onDreamResult can cancel it once an observed emission reaches
            // COMPLETED or ERROR.
            analysisJob = viewModelScope.launch {
                visualizeDream()
            }
        }
    }

    private suspend fun getExpertInfo(expertId: String) {
        when (val result = getTherapistProfileUseCase(expertId)) {
            is Result.Success -> therapistProfile = result.value
            is Result.Failure -> {
                // Unhandled
            }
        }
    }

    private suspend fun getImageProduct(errorCode: ErrorCode) {
        // A reached limit offers the weekly package, anything else a single image
        val productType =
            if (errorCode == ErrorCode.LimitReached) {
                ImageProductType.WEEKLY
            } else {
                ImageProductType.SINGLE
            }
        val imageProductResponse =
            getDreamImageProductUseCase.getDreamImageProduct(productType)
        when (imageProductResponse) {
            is Result.Failure -> {
                imageProductState.postValue(
                    StateError(
                        message = imageProductResponse.error?.message,
                        cause = imageProductResponse.error
                    )
                )

            }
            is Result.Success -> {
                // Set only when the product loaded, never reset here.
                imageReady = true
                imageProductState.postValue(StateSuccess(Pair(productType, imageProductResponse.value)))
            }
        }
        // Reached after both the success and the failure branch.
        loadingEvent.postValue(Event(true))
    }

    fun visualizeDream() {
        loadingEvent.setValue(Event(false))
        viewModelScope.launch {
            when (val result = createImageUseCase.createImage(dreamId)) {
                is Result.Failure -> {
                    val exception = result.error
                    // Only a CreateImageException carries an ErrorCode for choosing a product; any
                    // other failure goes straight to an error state.
                    if (exception is CreateImageException) {
                        getImageProduct(exception.errorCode)

                    } else {
                        loadingEvent.postValue(Event(true))
                        imageProductState.postValue(
                            StateError(
                                message = exception?.message,
                                cause = exception
                            )
                        )
                    }
                }
                is Result.Success -> {
                    trackAnalyticsEventUseCase.execute(
                        AnalyticsEventFactory.create(
                            "dream_visualization",
                        )
                    )
                }
            }
        }
    }

    /**
     * Shows the dream's image full screen; without an image nothing happens.
     */
    fun openFullscreen() {
        val image = dream?.interpretation?.getImageUrl()
        if (!image.isNullOrEmpty()) {
            fullscreenEvent.value = Event(image)
        }
    }

    /**
     * Saves the dream's share image; the tapped view is the download button.
     */
    fun downloadImage(view: View) {
        val dream = dream ?: return
        if (dream.shareImage != null) {
            downloadEvent.value = Event(dream)
        }
    }

    fun shareDream() {
        val dream = dream ?: return
        if (dream.shareImage != null) {
            shareEvent.value = Event(dream)
        }
    }

    fun requestAssessment() {
        assessmentEvent.value = Event(dream?.assessment)
    }

    /**
     * A product without store details cannot be bought and is ignored; otherwise the waiting state
     * is set before the billing flow starts.
     */
    fun startPurchase(product: PaymentSession) {
        val storeProduct = product.skuDetails ?: return
        handlePaymentState(PaymentState.STORE_WAITING)
        purchase.value = Event(storeProduct)
    }

    /**
     * A paid image is generated again and the screen closes; every other state is only kept.
     */
    fun handlePaymentState(state: PaymentState) {
        paymentState.value = state
        if (state == PaymentState.SUCCESS) {
            closeEvent.value = Event(Unit)
            visualizeDream()
        }
    }

    /**
     * Reads the dream again so a change to its image reaches the observed dream.
     */
    fun runScheduledUpdate() {
        viewModelScope.launch { getDreamUseCase.getDream(dreamId) }
    }

    fun sendAssessmentResults(difficulty: Float, rumination: Float, judgment: Float) {
        viewModelScope.launch { SaveAssessmentJob(this@DreamVisualizationViewModel, difficulty, rumination, judgment)() }
    }

    private suspend fun onDreamResult(dream: Dream?) {
        // Null emissions are ignored and leave dreamState unchanged.
        dream ?: return

        // Runs on every COMPLETED emission, so the dream may be marked analyzed more than once.
        if (dream.interpretation.getImageState() == ImageState.COMPLETED) {
            val id = dream.id
            setAnalyzedDreamUseCase(id)
        }

        // The profile is fetched only while none is cached; a failed fetch leaves it null, so the
        // next emission tries again.
        if (therapistProfile == null) { dream.expert?.let { getExpertInfo(it.id) } }

        dreamState.postValue(StateSuccess(dream.copy(expertProfile = therapistProfile)))

        // A null interpretation or state yields false here, so the job keeps running.
        val shouldCancelJob =
            dream.interpretation.getImageState().let { it == ImageState.COMPLETED || it == ImageState.ERROR }

        if (shouldCancelJob) {
            analysisJob?.cancel()
        }
    }

    fun setPaymentState(state: PaymentState) = handlePaymentState(state)
}
