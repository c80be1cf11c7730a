/*
 * Builds a reusable transformer that runs a request on the I/O scheduler, turns non-success
 * response codes into ApiException errors and delivers results on the UI scheduler.
 */
package com.welrotix.dtxzy.util.schedulers;

import com.welrotix.dtxzy.util.net.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> netTransformer() {
        return observable -> observable
                .subscribeOn(SchedulerProvider.getInstance().io())
                //此处，直接将异常返回，不执行后面所有的操作
                .onErrorResumeNext((Function) (Function<Throwable, Observable>) Observable::error)
                //对返回的数据进行统一处理
                .flatMap(baseResponse -> {
                    // Raw types force this cast, so every emitted item is assumed to be a
                    // BaseResponse.
                    BaseResponse response = (BaseResponse) baseResponse;
                    // Only code 1 counts as success.
                    if (response.getCode() == 1) {
                        //此处，相当于直接将数据传递到下一步，将数据流继续向下传递
                        return Observable.just(baseResponse);
                    } else if (response.getCode() == 100003) {
                        //对于特定异常，执行特定处理。例如，code = 100003 代表 未登录，重新登录操作等
                        return Observable.error(new ApiException(ApiException.LOGIN_FAILED));
                    } else {
                        // Any other code, for example 2, becomes SHOW_API_MESSAGE carrying the
                        // server message and the whole response for display.
                        return Observable.error(new ApiException(ApiException.SHOW_API_MESSAGE, response.getMsg(), response));
                    }
                })
                //此处，是指接下来观察者将运行在主线程
                .observeOn(SchedulerProvider.getInstance().ui());
    }

}
