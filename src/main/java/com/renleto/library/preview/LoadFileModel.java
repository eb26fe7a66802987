/*
 * Downloads a file by url through Retrofit and hands the result to the caller's Callback on the
 * main thread.
 */
package com.renleto.library.preview;

import android.os.Handler;
import android.os.Looper;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class LoadFileModel {

    /**
     * 下载文件，回调在主线程
     */
    public static void loadPdfFile(String url, Callback<ResponseBody> callback) {
        // A new Retrofit is built on every call. The builder refuses to build without a base url.
        // callbackExecutor posts each callback to the main looper, so the Callback may touch
        // views.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        retrofit.create(LoadFileApi.class).loadPdfFile(url).enqueue(callback);
    }
}
