/*
 * Shared HTTP setup: one OkHttpClient whose interceptor copies each entry of a header map onto
 * every outgoing request, plus a factory that builds Retrofit services on that client with Gson
 * and RxJava 2 adapters. Headers added later reach every request sent afterwards, even from
 * services built earlier.
 */
package com.dalvanix.common.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：一个 OkHttpClient，附加的请求头加到之后的每个请求上
 */
public class NetWork {
    private static final NetWork ourInstance = new NetWork();

    /**
     * ConcurrentHashMap lets headers be added while the interceptor iterates on a network thread;
     * it rejects null names or values with NullPointerException.
     */
    private final Map<String, String> extraHeaders = new ConcurrentHashMap<>();
    private final OkHttpClient okHttpClient;

    public static NetWork get() {
        return ourInstance;
    }

    private NetWork() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                            // header() replaces any same-named header already on the request.
                            builder.header(entry.getKey(), entry.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    /**
     * 添加请求头，之后的每个请求都会带上
     */
    public void addExtraMoreHeaders(String name, String value) {
        extraHeaders.put(name, value);
    }

    /**
     * 创建指定 baseUrl 的接口服务
     */
    public <S> S create(String baseUrl, Class<S> service) {
        // Retrofit requires a base URL that ends in "/" when it has a path, and otherwise throws
        // IllegalArgumentException.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
