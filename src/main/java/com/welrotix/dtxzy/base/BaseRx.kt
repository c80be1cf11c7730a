/*
 * Runs network observables through RxSchedulers.netTransformer and subscribes them, handing items
 * to the caller's Consumer and every error to one shared handler. The subscribe and completion
 * hooks receive the showable and cancelable flags. The error handler turns non-API failures into
 * toast messages by exception type and only logs chosen API codes.
 */
package com.welrotix.dtxzy.base

import com.welrotix.dtxzy.R
import com.welrotix.dtxzy.util.LogUtil
import com.welrotix.dtxzy.util.ToastUtil
import com.welrotix.dtxzy.util.schedulers.ApiException
import com.welrotix.dtxzy.util.schedulers.RxSchedulers
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.SocketTimeoutException

object BaseRx {

    /**
     * Errors go to onError, which runs the completion hook and tells the user of a failed
     * connection.
     */
    fun <T> makeCall(observable: Observable<T>, onNext: Consumer<T>, showable: Boolean = true, cancelable: Boolean = true) {
        // The transformer is applied before doOnSubscribe, so the subscribe hook sits on the
        // transformed stream. Errors pass hideApiException as false, so non-API failures reach the
        // toast branch.
        observable.compose(RxSchedulers.netTransformer<T>())
                .doOnSubscribe { onSubscribed(showable, cancelable) }
                .subscribe(onNext, Consumer<Throwable> { t -> onError(t, false) }, Action { onComplete(showable) })
    }

    // Both observables are subscribed, each with its own handler.
    fun <T> makeCall(observable: Observable<T>, onNext: Consumer<T>, observable2: Observable<T>, onNext2: Consumer<T>, showable: Boolean = true, cancelable: Boolean = true) {
        // Only this first stream gets the subscribe hook and the completion Action, so showable
        // and cancelable apply to it alone.
        observable.compose(RxSchedulers.netTransformer<T>())
                .doOnSubscribe { onSubscribed(showable, cancelable) }
                .subscribe(onNext, Consumer<Throwable> { throwable -> onError(throwable, false) }, Action {
                    onComplete(showable)
                })
        // Subscribed right after the first and not chained to it, with no completion Action; its
        // errors still go through onError.
        observable2.compose(RxSchedulers.netTransformer<T>())
                .subscribe(onNext2, Consumer<Throwable> { throwable -> onError(throwable, false) })
    }

    /**
     * ApiException codes SHOW_API_MESSAGE and LOGIN_FAILED are only logged and other API codes are
     * ignored. Only non-API errors can show a toast, and only when hideApiException is false.
     */
    private fun onError(throwable: Throwable, hideApiException: Boolean) {
        // The completion hook runs with true on every error, whatever showable the caller passed.
        onComplete(true)
        if (throwable is ApiException) {
            if (throwable.code == ApiException.SHOW_API_MESSAGE) {
                LogUtil.jLog().e("-------------- ApiException.SHOW_API_MESSAGE --------------")
            } else if (throwable.code == ApiException.LOGIN_FAILED) {
                LogUtil.jLog().e("-------------- ApiException.LOGIN_FAILED --------------")
            }
        } else {
            LogUtil.jLog().e("-------------- onError throwable --------------" + throwable.message)
            if (!hideApiException) {
                if (throwable is SocketTimeoutException) {
                    ToastUtil.showToast(R.string.net_connect_timeout)
                } else if (throwable is ConnectException) {
                    ToastUtil.showToast(R.string.net_can_not_connect)
                } else if (throwable is FileNotFoundException) {
                    // FileNotFoundException and NullPointerException both map to the same
                    // server-error message.
                    ToastUtil.showToast(R.string.net_server_error)
                } else if (throwable is NullPointerException) {
                    ToastUtil.showToast(R.string.net_server_error)
                } else {
                    // Only exceptions matching none of the types above get a printed stack trace.
                    throwable.printStackTrace()
                    ToastUtil.showToast(R.string.net_back_error)
                }
            }
        }
    }

    private fun onComplete(showAble: Boolean) {
    }

    private fun onSubscribed(showAble: Boolean, cancelAble: Boolean) {
    }
}
