/*
 * Builds an ACTION_VIEW Intent for a local file path, with a MIME type chosen from the path's
 * extension. The Intent is returned only when some installed activity resolves it.
 */
package com.renleto.library.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentUtils {

    /**
     * 按扩展名的MIME类型查看文件的Intent，没有应用能打开时为null
     */
    public static Intent getFileViewIntent(Context context, String path) {
        // The extension is parsed as from a URL, so "a/b.pdf" gives "pdf". A path with no
        // extension or an unknown one leaves the type null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        // NEW_TASK lets a non-activity Context start this Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolution here lets callers avoid ActivityNotFoundException from
        // startActivity.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        return intent;
    }
}
