/*
 * Batches statistics records per media id and posts each batch as one JSON array. The first record
 * for an id creates its array and schedules an upload. Later records join that array until the
 * upload removes it; the next record then starts a new batch and a new timer. A failed upload is
 * retried up to three times and then dropped.
 */
package com.dalsalia.huyusdk.core.stat;

import android.os.Handler;

import com.google.gson.JsonArray;
import com.dalsalia.huyusdk.bean.StatResult;
import com.dalsalia.huyusdk.core.HttpRetrofit;
import com.dalsalia.huyusdk.core.HttpUrlManager;
import com.dalsalia.huyusdk.utils.CloudController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatController {

    private Map<String, JsonArray> map;


    private Handler handler;

    private StatController() {
        // The synchronized wrapper keeps each single get, put or remove consistent when called
        // from different threads.
        map = Collections.synchronizedMap(new HashMap<>());
        // Bound to the looper of the thread that first calls getInstance, which then runs the
        // delayed uploads; that thread must have a looper.
        handler = new Handler();
    }

    public static StatController getInstance() {
        return InstanceHolder.statController;
    }


    public void putStat(final String mid, IStat stat) {
        JsonArray jsonArray = map.get(mid);
        if (jsonArray == null) {
            jsonArray = new JsonArray();
            jsonArray.add(stat.getStatJsonObject());
            map.put(mid, jsonArray);

            //对每个媒体id 延时发送
            long waitTime = (CloudController.getCloudController().getWaitTime(mid) + 1) * 1000L;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadStat(mid);
                }
            }, waitTime);

        } else {
            jsonArray.add(stat.getStatJsonObject());
        }


    }

    public void uploadStat(final String mid) {
        // Removing takes the whole batch at once. For a mid with no pending batch, the call does
        // nothing.
        JsonArray jsonArray = map.remove(mid);
        if (jsonArray != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonArray.toString());

            //if not 1 retry
            HttpRetrofit.RetrofitHolder.getApiManager().statistics(HttpUrlManager.getStatisticsUrl(), requestBody).enqueue(new Callback<StatResult>() {

                private int retryCount = 0;

                @Override
                public void onResponse(Call<StatResult> call, Response<StatResult> response) {
                    // A non-2xx response, a null body or a result other than 1 is treated as a
                    // failure and goes down the retry path.
                    if (response == null || !response.isSuccessful()) {
                        onFailure(call, new Exception());
                        return;
                    }

                    StatResult body = response.body();
                    if (body == null || body.result != 1) {
                        onFailure(call, new Exception());
                    }

                }

                @Override
                public void onFailure(Call<StatResult> call, Throwable t) {
                    // The same callback is re-enqueued, so retryCount is shared across attempts.
                    // Counts 0, 1 and 2 pass the test, giving at most three retries after the
                    // first send, each reusing the same request body.
                    if (retryCount++ < 3) {
                        HttpRetrofit.RetrofitHolder.getApiManager().statistics(HttpUrlManager.getStatisticsUrl(), requestBody).enqueue(this);
                    }
                }
            });
        }


    }


    private static class InstanceHolder {
        static StatController statController = new StatController();
    }


}
