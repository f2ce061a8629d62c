/*
 * postValue delivers on the main thread later. If several posts are made before delivery, only the
 * last one reaches observers.
 */
package app.tasks

import androidx.lifecycle.MutableLiveData
import app.util.Event

/**
 * Posts a one-shot message; safe to call from any thread.
 */
fun postStringLiveData(text: String, liveData: MutableLiveData<Event<String>>) {
    liveData.postValue(Event(text))
}
