/*
 * Supplies one shared OkHttp interceptor that adds two headers to each outgoing request, taking
 * their values from AndroidUtils at the moment of sending.
 */
package com.dalsalia.huyusdk.core;

import com.dalsalia.huyusdk.utils.AndroidUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app and ad SDK info headers to every request.
 */
public class InterceptorHelper {

    /**
     * A single static instance, so every client that adds it uses the same header logic.
     */
    public static final Interceptor sInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // header() replaces any earlier value of that name, so a request never carries two
            // APPINFO or ADINFO entries.
            Request request = chain.request().newBuilder()
                    .header("APPINFO", AndroidUtils.getAPPINFO())
                    .header("ADINFO", AndroidUtils.getADINFO())
                    .build();
            return chain.proceed(request);
        }
    };
}
