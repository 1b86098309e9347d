/*
 * Passes a disposable to disposeSafely; a null one is ignored.
 */
package utils

import extensions.disposeSafely
import io.reactivex.disposables.Disposable

object Disposer {
    fun dispose(disposable: Disposable?) {
        disposable?.disposeSafely()
    }
}
