/*
 * Retrofit declaration of the app's server calls, each returning an RxJava Observable of the
 * BaseHttpRespData envelope with the payload type Gson should parse. Four config calls post to the
 * same path config/{appId}/{key} with a ConfigRequset body and differ only in the key the caller
 * passes and the response type; login and statistics post their own request bodies.
 */
package com.dalvanix.screen.api;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.screen.bean.request.ConfigRequset;
import com.dalvanix.screen.bean.request.LoginUserRequset;
import com.dalvanix.screen.bean.request.StatisticsRequset;
import com.dalvanix.screen.bean.response.AdConfigResponse;
import com.dalvanix.screen.bean.response.ConfigResponse;
import com.dalvanix.screen.bean.response.InterstitialConfigResponse;
import com.dalvanix.screen.bean.response.LoginUserResponse;
import com.dalvanix.screen.bean.response.VersionUpdateResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Because the four config calls share one path, the key alone selects what the server returns, and
 * Gson parses whatever comes back into the declared type, leaving unmatched fields null or 0;
 * statistics declares data as Object, so Gson yields generic maps, lists or primitives.
 */
public interface ApiService {

    /**
     * 版本更新
     */
    @POST("config/{appId}/{key}")
    Observable<BaseHttpRespData<VersionUpdateResponse>> versionUpdateRequest(@Path("appId") int appId, @Path("key") String key, @Body ConfigRequset request);

    /**
     * 全局配置（我的页面链接）
     */
    @POST("config/{appId}/{key}")
    Observable<BaseHttpRespData<ConfigResponse>> globalConfigRequest(@Path("appId") int appId, @Path("key") String key, @Body ConfigRequset request);

    /**
     * 广告位配置
     */
    @POST("config/{appId}/{key}")
    Observable<BaseHttpRespData<AdConfigResponse>> adConfigRequest(@Path("appId") int appId, @Path("key") String key, @Body ConfigRequset request);

    /**
     * 插屏广告展示配置
     */
    @POST("config/{appId}/{key}")
    Observable<BaseHttpRespData<InterstitialConfigResponse>> interstitialConfigRequest(@Path("appId") int appId, @Path("key") String key, @Body ConfigRequset request);

    /**
     * 登录，获取 token
     */
    @POST("user/login")
    Observable<BaseHttpRespData<LoginUserResponse>> login(@Body LoginUserRequset request);

    /**
     * 行为统计
     */
    @POST("statistics")
    Observable<BaseHttpRespData<Object>> dataStatistics(@Body StatisticsRequset request);
}
