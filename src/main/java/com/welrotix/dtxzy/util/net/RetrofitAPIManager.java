/*
 * Exposes each backend endpoint as a static method returning an RxJava Observable. Every method
 * goes through api(), which builds the Retrofit service once per base URL read from
 * ConstantDispose. The service sits on RetrofitManager's shared OkHttpClient, so the deviceId
 * header and timeouts apply to these calls too. Gson decodes each reply into BaseResponse with the
 * endpoint's payload type. A returned Observable starts its request only when subscribed, so
 * callers pick the threads with subscribeOn and observeOn.
 */
package com.welrotix.dtxzy.util.net;

import com.welrotix.dtxzy.bean.CheckAnswerBean;
import com.welrotix.dtxzy.bean.ConfirmVideoBean;
import com.welrotix.dtxzy.bean.FindUserBean;
import com.welrotix.dtxzy.bean.GetDailyTaskListBean;
import com.welrotix.dtxzy.bean.PreWxAppPayBean;
import com.welrotix.dtxzy.bean.getQuestionBean;
import com.welrotix.dtxzy.util.ConstantDispose;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The backend calls made through Retrofit. The device id travels in RetrofitManager's header.
 */
public class RetrofitAPIManager {
    /**
     * Holds the cached service and the base URL it was built for; both are read and written only
     * inside the synchronized api().
     */
    private static Api api;
    private static String apiBaseUrl;

    interface Api {
        @GET("user/hgUser/findUser")
        Observable<BaseResponse<FindUserBean.DataBean>> findUser();

        @GET("task/getDailyTaskList")
        Observable<BaseResponse<List<GetDailyTaskListBean.DataBean>>> getDailyTaskList();

        @GET("question/hgQuestion/getQuestion")
        Observable<BaseResponse<getQuestionBean.DataBean>> getQuestion();

        @FormUrlEncoded
        @POST("question/hgAnswer/checkAnswer")
        Observable<BaseResponse<CheckAnswerBean.DataBean>> checkAnswer(@Field("questionId") String questionId, @Field("answerId") String answerId);

        @FormUrlEncoded
        @POST("pay/wxPay/preWxAppPay")
        Observable<BaseResponse<PreWxAppPayBean>> preWxAppPay(@Field("phone") String phone, @Field("idCard") String idCard, @Field("name") String name);

        @FormUrlEncoded
        @POST("question/hgAnswer/confirmGoldVideo")
        Observable<BaseResponse<ConfirmVideoBean.DataBean>> confirmGoldVideo(@Field("tag") String tag, @Field("scene") String scene,
                                                                            @Field("advertEvent") String advertEvent, @Field("atAdInfo") String atAdInfo);

        @FormUrlEncoded
        @POST("question/hgAnswer/chooseVideo")
        Observable<BaseResponse<Object>> chooseVideo(@Field("tag") String tag, @Field("scene") String scene);

        @FormUrlEncoded
        @POST("user/hgUser/bindWxByAccessToken")
        Observable<BaseResponse<Object>> bindWx(@Field("accessToken") String accessToken);
    }

    /**
     * Rebuilds when the base URL changes. After a build for A, a second call with A returns the
     * same service, while a switch to B builds a new one and records B. Retrofit requires the base
     * URL to end in a slash.
     */
    private static synchronized Api api() {
        String baseUrl = ConstantDispose.getInstance().BaseUrl;
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(RetrofitManager.instance().client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    public static Observable<BaseResponse<FindUserBean.DataBean>> findUser() {
        return api().findUser();
    }

    public static Observable<BaseResponse<List<GetDailyTaskListBean.DataBean>>> getDailyTaskList() {
        return api().getDailyTaskList();
    }

    public static Observable<BaseResponse<getQuestionBean.DataBean>> getQuestion() {
        return api().getQuestion();
    }

    public static Observable<BaseResponse<CheckAnswerBean.DataBean>> checkAnswer(String questionId, String answerId) {
        return api().checkAnswer(questionId, answerId);
    }

    /**
     * Sends the phone, ID card and name fields exactly as given; nothing is checked here.
     */
    public static Observable<BaseResponse<PreWxAppPayBean>> preWxAppPay(String phone, String idCard, String name) {
        return api().preWxAppPay(phone, idCard, name);
    }

    public static Observable<BaseResponse<ConfirmVideoBean.DataBean>> confirmGoldVideo(String tag, String scene, String advertEvent, String atAdInfo) {
        return api().confirmGoldVideo(tag, scene, advertEvent, atAdInfo);
    }

    public static Observable<BaseResponse<Object>> chooseVideo(String tag, String scene) {
        return api().chooseVideo(tag, scene);
    }

    public static Observable<BaseResponse<Object>> bindWx(String accessToken) {
        return api().bindWx(accessToken);
    }
}
