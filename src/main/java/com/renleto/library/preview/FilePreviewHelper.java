/*
 * Downloads a file from a URL into a folder under the app cache directory and opens it for
 * preview, after a storage permission check. showFile stores the expected type and either starts
 * the download or, on Android M and above, requests the permissions and downloads nothing in that
 * call. The download callback may replace the type with the extension from the Content-Disposition
 * header before naming the cache file, so the type field is state shared across calls on one
 * instance. Static methods empty the cache folder and open a local file through a chooser or
 * TBSFileViewActivity.
 */
package com.renleto.library.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renleto.library.helper.ProgressBarHelper;
import com.renleto.library.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilePreviewHelper {

    /**
     * Replaced on every showFile call; created on the activity before each download and dismissed
     * when the download ends, fails or restarts.
     */
    private ProgressBarHelper mProgressBarHelper;
    /**
     * Expected extension without its dot; set by showFile, possibly replaced from the response
     * header, and read first by getFileType when cache file names are built.
     */
    private String mFileType;
    /**
     * Subfolder of the app cache directory that holds downloaded previews; deleteFile and
     * clearFile empty this same folder.
     */
    public static final String DIR_PREVIEW = "file_preview";

    public void showFile(Activity activity, String url, String type) {
        showFile(activity, url, type, null);
    }

    /**
     * 传入url和类型 获取缓存或下载文件展示
     */
    public void showFile(Activity activity, String url, String type, String headerCookie) {
        mProgressBarHelper = new ProgressBarHelper();

        // Stored before any download, so cache file names use this type until a response header
        // overrides it.
        this.mFileType = type;

        Logger.d("FilePreviewHelper showFile url: " + url);
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //已有权限
        if (hasPermissions(activity, permissions)) {
            downLoadFromNet(activity, url, headerCookie);
        } else {   //需要申请权限 readSD
            // hasPermissions returns true below M, so this branch is reached only on M and above;
            // the request code comes back in the activity's permission result callback, and no
            // download starts here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(permissions, 10086);
            }
        }
    }

    private void downLoadFromNet(final Activity activity, final String url, String headerCookie) {
        mProgressBarHelper.create(activity);

        //缓存文件
        File file = getCacheFile(activity, url);
        // A zero-length cache file is deleted and the method calls itself; the file no longer
        // exists then, so the second call takes the download branch. Any other case, including a
        // non-empty cached file, downloads again.
        if (file.exists() && file.length() <= 0) {
            Logger.d("删除空文件！！");
            file.delete();
            // Downloads afresh; the new call opens its own progress bar.
            mProgressBarHelper.dismiss();
            downLoadFromNet(activity, url, headerCookie);
        } else {
            LoadFileModel.loadPdfFile(url, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.d("下载文件-->onResponse");
                    long total = 0;
                    long sum = 0;
                    int len;
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    File fileItem = null;
                    byte[] b = new byte[2048];

                    // When the header name has a dot it decides the type, and this runs before
                    // getCacheFile below, so the written file is named with the header's
                    // extension.
                    String headerFileName = getHeaderFileName(response);
                    Logger.d("getHeaderFileName: " + headerFileName);
                    if (!TextUtils.isEmpty(headerFileName) && headerFileName.contains(".")) {
                        // Takes the extension without its dot, e.g. "a.b.pdf" gives "pdf".
                        mFileType = headerFileName.substring(headerFileName.lastIndexOf(".") + 1);
                    }

                    try {
                        //文件大小
                        total = response.body().contentLength();
                        inputStream = response.body().byteStream();
                        // Called after the type may have changed, so this path can differ from the
                        // one built before the request and from the one onFailure deletes.
                        fileItem = getCacheFile(activity, url);
                        Logger.d("创建缓存文件： " + fileItem.toString());
                        if (!fileItem.exists()) {
                            fileItem.createNewFile();
                        }
                        // Opening the stream truncates earlier content, so a repeated download
                        // replaces the old file rather than appending.
                        fileOutputStream = new FileOutputStream(fileItem);
                        while ((len = inputStream.read(b)) != -1) {
                            sum += len;
                            fileOutputStream.write(b, 0, len);

                            // Used only for the log; e.g. 1024 of 4096 bytes gives 1024 / 4096 *
                            // 100 = 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            Logger.d("写入缓存文件" + fileItem.getName() + "进度: " + progress);
                        }
                        fileOutputStream.flush();

                        Logger.d("文件下载成功,准备展示文件。");

                        // Reached only after the whole body is written and flushed; any exception
                        // before it skips the preview and shows a toast instead.
                        TBSFileViewActivity.viewFile(activity, fileItem.getPath());
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                        AndroidUtils.showToast(activity, "文件下载异常");
                        Logger.d("文件下载异常 = " + e.toString());
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e1) {
                            Logger.e(e1.getMessage());
                        }
                        // Runs on success and on error, so the progress bar is dismissed either
                        // way.
                        mProgressBarHelper.dismiss();
                    }
                }

                //请求失败
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.d("文件下载失败");
                    // Removes any file at the cache path for the current type, then dismisses the
                    // progress bar.
                    File dest = getCacheFile(activity, url);
                    if (dest.exists()) {
                        Logger.d("删除下载失败文件");
                        dest.delete();
                    }
                    mProgressBarHelper.dismiss();
                }
            });
        }
    }

    /**
     * Returns the file name taken from Content-Disposition, or "" when that header is missing or
     * empty.
     */
    private static String getHeaderFileName(@NonNull Response response) {
        String dispositionHeader = response.headers().get("Content-Disposition");
        if (!TextUtils.isEmpty(dispositionHeader)) {
            dispositionHeader.replace("attachment;filename=", "");
            dispositionHeader.replace("filename*=utf-8", "");
            // For "attachment; filename=\"a.pdf\"" or "attachment;filename=a.pdf" the second segment
            // gives a.pdf. Only the second segment is read, and a header without ";" yields "".
            String[] strings = dispositionHeader.split(";\\s*");
            if (strings.length > 1) {
                dispositionHeader = strings[1].replace("filename=", "");
                dispositionHeader = dispositionHeader.replace("\"", "");
                return dispositionHeader;
            }
            return "";
        }
        return "";
    }

    private boolean hasPermissions(Context context, @NonNull String... permissions) {
        // Below M every permission counts as granted and the context is not checked, so a null
        // context throws only on M and above; returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                throw new IllegalArgumentException("Can't check permissions for null context");
            }
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    //获取缓存文件路径
    private File getCacheFile(Activity activity, String url) {
        // The folder is created on demand; the file name is built from Md5Tool.hashKey and the
        // current type from getFileType, so the same url and type always map to the same path.
        File fileDir = new File(activity.getCacheDir(), DIR_PREVIEW);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File fileDest = new File(fileDir, getFileName(activity, getFileName(activity, url)));
        Logger.d("缓存文件 = " + fileDest.toString());

        return fileDest;
    }

    private String getFileType(Activity activity, String url) {
        if (this.mFileType != null) {
            return this.mFileType;
        }

        String fileType = "";
        String type = activity.getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            fileType = type;
            Logger.d("type----->" + fileType);
            return fileType;
        }

        if (TextUtils.isEmpty(url)) {
            Logger.d("paramString---->null");
            return fileType;
        }
        Logger.d("paramString:" + url);
        int i = url.lastIndexOf('.');

        if (i <= -1) {
            Logger.d("i <= -1");
            return fileType;
        }
        fileType = url.substring(i + 1);
        Logger.d("paramString.substring(i + 1)------>" + fileType);
        return fileType;
    }

    /**
     * 获取保存到本地的文件名称
     */
    private String getFileName(Activity activity, String url) {
        // The type may be "", in which case the name ends with a bare dot.
        return Md5Tool.hashKey(url) + "." + getFileType(activity, url);
    }

    /**
     * 删除全部缓存文件
     */
    public static void deleteFile(Context context) {
        // Deletes each entry of the preview folder; an absent folder or a plain file at that path
        // leaves everything as is.
        File fileDir = new File(context.getCacheDir(), DIR_PREVIEW);
        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 清理缓存文件，
     * @return 返回清理缓存的大小
     */
    public static long clearFile(Context context) {
        long size = 0L;
        File fileDir = new File(context.getCacheDir(), DIR_PREVIEW);
        // Adds each entry's length before deleting it, so the total counts those bytes whether or
        // not the delete succeeds; an absent folder returns 0.
        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                size += file.length();
                file.delete();
            }
        }
        return size;
    }

    /**
     * android 4.4以上起调此方法显示文件，可以选择应用。
     */
    public static void viewFile4_4(Context context, String fileName) {
        // A null name gives null and a name without a dot gives "", and in both cases nothing is
        // opened.
        String extension = getExtension(fileName);
        if (!TextUtils.isEmpty(extension)) {
            // Offers a chooser when a view intent exists, otherwise falls back to TBSFileViewActivity.
            Intent intent = IntentUtils.getFileViewIntent(context, fileName);
            if (intent != null) {
                Intent chooserIntent = Intent.createChooser(intent, "请选择一个应用打开");
                context.startActivity(chooserIntent);
            } else {
                TBSFileViewActivity.viewFile(context, fileName);
            }
        }
    }

    /**
     * 根据路径获取文件扩展名
     */
    public static String getExtension(String fileName) {
        // Keeps the dot: "a.b.pdf" gives ".pdf", "readme" gives "", and null gives null.
        String extension = null;
        if (fileName != null) {
            int dot = fileName.lastIndexOf(".");
            if (dot >= 0) {
                extension = fileName.substring(dot);
            } else {
                extension = "";
            }
        }
        return extension;
    }
}
