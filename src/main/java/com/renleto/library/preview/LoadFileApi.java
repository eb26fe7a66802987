package com.renleto.library.preview;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 *
 * 文件下载 用Retrofit2
 */
public interface LoadFileApi {

    /**
     * 动态路径
     */
    @GET
    Call<ResponseBody> loadPdfFile(@Url String name);
}
