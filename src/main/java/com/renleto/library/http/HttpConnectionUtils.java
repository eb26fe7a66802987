/*
 * Sends form-encoded POST requests asynchronously through one shared OkHttpClient and reports
 * either the response text or a failure reason to a HttpCallback. Both callbacks arrive on an
 * OkHttp worker thread, not on the caller's thread, so UI code has to switch to the main thread
 * itself.
 */
package com.renleto.library.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnectionUtils {

    /**
     * A single client for all calls lets OkHttp pool its connections and threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * 异步表单POST，结果在子线程回调
     */
    public static void post(Context context, String url, Map<String, String> params, final HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // params must not be null, and each value must be non-null, or FormBody.Builder.add
        // throws.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellation end here. The message may be null.
                callback.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body().string());
                } else {
                    // Non-2xx answers report only the status code as text, so a 500 reaches
                    // onFailed as "500".
                    callback.onFailed(String.valueOf(response.code()));
                }
                // Releases the connection. On success string() has already closed the body, so
                // this close matters mostly for the failure branch.
                response.close();
            }
        });
    }

    public interface HttpCallback {

        void onSuccess(String result);

        void onFailed(String code);
    }
}
