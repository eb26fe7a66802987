/*
 * Activity that opens a local file in a TbsReaderView filling the screen, with the app's cache dir
 * as the reader's temp dir. viewFile is the way in: it puts the path in the EXTRA_PATH extra and
 * adds NEW_TASK so that any Context can launch it. onCreate reads that extra back and derives the
 * file type from it.
 */
package com.renleto.library.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renleto.library.utils.Logger;
import com.tencent.smtt.sdk.TbsReaderView;

/**
 * 用腾讯TBS阅读器展示本地文件
 */
public class TBSFileViewActivity extends Activity implements TbsReaderView.ReaderCallback {

    /**
     * Key shared by viewFile and onCreate. Callers and tests read the path back with it.
     */
    public static final String EXTRA_PATH = "path";

    private TbsReaderView mTbsReaderView;

    public static void viewFile(Context context, String path) {
        Intent intent = new Intent(context, TBSFileViewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        // Needed when the Context is not an Activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTbsReaderView = new TbsReaderView(this, this);
        setContentView(mTbsReaderView);

        // The path extra is required, since substring below dereferences it.
        String path = getIntent().getStringExtra(EXTRA_PATH);
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, path);
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, getCacheDir().getPath());
        // The type is the text after the last dot, so "/c/x.pdf" gives "pdf". A name with no dot
        // makes lastIndexOf -1, and the whole path becomes the type.
        String type = path.substring(path.lastIndexOf(".") + 1);
        // preOpen's result is only logged, and openFile runs whatever it returned.
        Logger.d("TBS preOpen " + type + ": " + mTbsReaderView.preOpen(type, false));
        mTbsReaderView.openFile(bundle);
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader after the activity's own teardown.
        mTbsReaderView.onStop();
    }
}
