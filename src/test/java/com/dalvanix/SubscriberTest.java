/*
 * Checks that IuleSubscriber sends each of three kinds of answer from the global config endpoint
 * to its own callback, adding one line per call to the shared calls list. Two requests go to the
 * app's base URL and one to a base URL under "missing/", which answers with HTTP 404. The single
 * assertion expects the three lines in the order the requests were made, so all answers must have
 * been delivered, in that order, by the time it runs.
 */
package com.dalvanix;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.screen.R;
import com.dalvanix.screen.api.Api;
import com.dalvanix.screen.api.ApiService;
import com.dalvanix.screen.api.IuleSubscriber;
import com.dalvanix.screen.bean.request.ConfigRequset;
import com.dalvanix.screen.bean.response.ConfigResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The answer split: a good answer -> onSuccess, a server error envelope -> onError(envelope), no answer -> onFailed. */
public class SubscriberTest extends AppTestBase {

    /**
     * Shared by every subscriber that subscriber() builds, so the assertion sees which callback
     * each request reached and in what order.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void eachKindOfAnswerReachesItsCallback() {
        ApiService api = Api.getInstance().getApiService();
        // A known key: onSuccess records the userPrivate page URL from the config value.
        api.globalConfigRequest(10001, "mineSettingPages", new ConfigRequset()).subscribe(subscriber());
        // An unknown key still returns an envelope, here with code 404 and a message naming the
        // key, and it must reach onError, not onFailed.
        api.globalConfigRequest(10001, "noSuchKey", new ConfigRequset()).subscribe(subscriber());
        // a server that answers the app's requests with HTTP 404 pages
        NetWork.get().create(app.getString(R.string.api_base_url) + "missing/", ApiService.class)
                .globalConfigRequest(10001, "mineSettingPages", new ConfigRequset()).subscribe(subscriber());

        assertEquals(Arrays.asList(
                "success " + app.getString(R.string.api_base_url) + "pages/privacy.html",
                "error 404 没有这个配置: noSuchKey",
                "failed retrofit2.adapter.rxjava2.HttpException"), calls);
    }

    private IuleSubscriber<BaseHttpRespData<ConfigResponse>> subscriber() {
        return new IuleSubscriber<BaseHttpRespData<ConfigResponse>>() {
            @Override
            public void onSuccess(BaseHttpRespData<ConfigResponse> data) {
                calls.add("success " + data.getData().value.userPrivate);
            }

            @Override
            public void onError(BaseHttpRespData<BaseHttpRespData<ConfigResponse>> data) {
                // The base handling runs first; the test's line is added after it.
                super.onError(data);
                calls.add("error " + data.getCode() + " " + data.getMsg());
            }

            @Override
            public boolean onFailed(Throwable e) {
                // The 404 page has no envelope to read, so it arrives here as Retrofit's
                // HttpException.
                calls.add("failed " + e.getClass().getName());
                return true;
            }
        };
    }
}
