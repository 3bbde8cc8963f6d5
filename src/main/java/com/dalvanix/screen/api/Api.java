/*
 * Lazy singleton that builds ApiService once, on the first getInstance call, from the base URL in
 * the api_base_url string resource; the application context must already be available then.
 */
package com.dalvanix.screen.api;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.screen.App;
import com.dalvanix.screen.R;

public class Api {
    private static Api instance;
    private final ApiService apiService;

    private Api() {
        apiService = NetWork.get().create(App.getContext().getString(R.string.api_base_url), ApiService.class);
    }

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
