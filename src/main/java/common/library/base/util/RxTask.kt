package common.library.base.util

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs a block on the IO scheduler and reports on the main thread: [then] with its result,
 * [catch] with what the block threw (or [error] when no catch handler is set), [error] when the
 * stream itself fails. Handlers are set right after [rxScope]; results arrive later on the main
 * thread.
 */
class RxTask<T> private constructor(block: () -> T) {

    private class Outcome<T>(val value: T?, val thrown: Throwable?)

    private var onThen: ((T) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null
    private var onCatch: ((Throwable) -> Unit)? = null

    init {
        Observable.fromCallable {
            try {
                Outcome(block(), null)
            } catch (t: Throwable) {
                Outcome<T>(null, t)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ outcome ->
                val thrown = outcome.thrown
                if (thrown != null) {
                    (onCatch ?: onError)?.invoke(thrown)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    onThen?.invoke(outcome.value as T)
                }
            }, { e -> onError?.invoke(e) })
    }

    fun then(handler: (T) -> Unit): RxTask<T> = apply { onThen = handler }

    fun error(handler: (Throwable) -> Unit): RxTask<T> = apply { onError = handler }

    fun catch(handler: (Throwable) -> Unit): RxTask<T> = apply { onCatch = handler }

    companion object {
        fun <T> rxScope(block: () -> T): RxTask<T> = RxTask(block)
    }
}
