/*
 * Declares the three HTTP calls the SDK makes (cloud config, ad config and statistics upload) and
 * builds one shared Retrofit implementation of them. Every method takes a full @Url, which
 * overrides the base URL, so HttpUrlManager decides the endpoints. Gson parses the JSON responses
 * into the result beans.
 */
package com.dalsalia.huyusdk.core;

import com.dalsalia.huyusdk.bean.ADConfigResult;
import com.dalsalia.huyusdk.bean.CloudControllerConfigResult;
import com.dalsalia.huyusdk.bean.StatResult;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HttpRetrofit {
    @GET
    Call<CloudControllerConfigResult> getCloudConfig(@Url String url,
                                                     @Query("v") String version);

    @GET
    Call<ADConfigResult> getADConfig(@Url String url, @Query("mid") String mid);


    /**
     * The body is a prebuilt RequestBody, so the caller serialises the JSON itself and these
     * headers only label it.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST
    Call<StatResult> statistics(@Url String url, @Body RequestBody body);


    class RetrofitHolder {


        private HttpRetrofit api;
        /**
         * Retrofit needs a base URL to build, even though each call passes its own.
         */
        public static final String BASE_URL = "http://a.ads.example/"; //默认地址


        public static HttpRetrofit getApiManager() {
            return getInstance().getApi();
        }

        private RetrofitHolder() {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .addInterceptor(InterceptorHelper.sInterceptor)
                    .dns(new HttpDns())
                    .build();

            // Raises the dispatcher's per-host limit to 20 concurrent requests.
            client.dispatcher().setMaxRequestsPerHost(20);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            api = retrofit.create(HttpRetrofit.class);
        }

        private static RetrofitHolder getInstance() {
            return InstanceHolder.retrofitHolder;
        }

        private HttpRetrofit getApi() {
            return api;
        }

        /**
         * Holder idiom: the singleton is created the first time getInstance touches this class,
         * and JVM class initialisation makes that lazy and thread-safe.
         */
        private final static class InstanceHolder {
            private final static RetrofitHolder retrofitHolder = new RetrofitHolder();
        }

    }
}
