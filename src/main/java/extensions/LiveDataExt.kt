package extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * A live data that follows this source while it is observed (so a liveData {} block starts when
 * the first observer comes) and also takes values written to it.
 */
fun <T> LiveData<T>.toMutableLiveData(): MutableLiveData<T> =
    MediatorLiveData<T>().also { mediator -> mediator.addSource(this) { mediator.value = it } }
