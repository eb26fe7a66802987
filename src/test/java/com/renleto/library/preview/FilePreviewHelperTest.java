/*
 * Tests FilePreviewHelper's download-and-preview flow against a local MockWebServer. It covers the
 * permission request, caching under the preview dir by a double MD5 name, re-download and
 * overwrite, the type taken from Content-Disposition, and cleanup on failure. It also covers cache
 * clearing, the choice between an external viewer and TBSFileViewActivity, and AndroidUtils
 * toasts. Each showFile run is awaited by watching its progress dialog close.
 */
package com.renleto.library.preview;

import static com.oblarex.game.GameStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class FilePreviewHelperTest {

    /**
     * Both storage permissions, which showFile requests before any download.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A fresh server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private final FilePreviewHelper helper = new FilePreviewHelper();
    private Activity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preview directory under the app cache dir, where downloads are written.
        dir = new File(activity.getCacheDir(), FilePreviewHelper.DIR_PREVIEW);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The cache file as getCacheFile names it: the name of the name of the url. */
    private File cached(String url, String type) {
        // For url U and type pdf, name is md5(U) + ".pdf", and the file is md5 of that whole
        // string plus ".pdf" again.
        String name = Md5Tool.hashKey(url) + "." + type;
        return new File(dir, Md5Tool.hashKey(name) + "." + type);
    }

    /** Shows the url with the permissions granted and waits until the progress dialog closes. */
    private Dialog show(String url, MockResponse response) throws InterruptedException {
        // Permissions are granted first, or showFile would only request them and download nothing.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        server.enqueue(response);
        helper.showFile(activity, url, "pdf");
        // The newest dialog is this download's progress dialog. Once it closes, the download has
        // either finished or failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        return progress;
    }

    @Test
    public void showFileWithoutPermissionsAsksForThem() {
        helper.showFile(activity, server.url("/a.pdf").toString(), "pdf");
        // Without permissions, showFile asks with request code 10086 for both of them and sends
        // nothing to the server.
        assertEquals(10086, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void showFileDownloadsIntoCacheAndShowsIt() throws Exception {
        String url = server.url("/a.pdf").toString();
        show(url, new MockResponse().setBody("PDF-A"));
        File file = cached(url, "pdf");
        assertEquals("PDF-A", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // After downloading, the helper starts its own viewer with the cached file's path.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBSFileViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(file.getPath(), started.getStringExtra(TBSFileViewActivity.EXTRA_PATH));
        // Building the viewer checks that its content view is the TbsReaderView.
        Activity viewer = Robolectric.buildActivity(TBSFileViewActivity.class, started).setup().get();
        ViewGroup content = viewer.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof TbsReaderView);

        // A second url adds a second file. Showing the first url again overwrites its file, so the
        // dir holds two files and the new body.
        show(server.url("/b.pdf").toString(), new MockResponse().setBody("PDF-B"));
        show(url, new MockResponse().setBody("PDF-A2"));
        assertEquals(2, dir.list().length);
        assertEquals("PDF-A2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Even an emptied cached file is replaced by a fresh download.
        Files.write(file.toPath(), new byte[0]);
        show(url, new MockResponse().setBody("PDF-A3"));
        assertEquals("PDF-A3", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void contentDispositionNameGivesTheType() throws Exception {
        String url = server.url("/download?id=1").toString();
        // The filename in Content-Disposition sets the cache type, so a.doc is cached with type
        // doc.
        show(url, new MockResponse().setBody("DOC").setHeader("Content-Disposition", "attachment; filename=\"a.doc\""));
        assertTrue(cached(url, "doc").exists());
        // A filename without an extension falls back to the type passed to showFile, here pdf.
        show(url, new MockResponse().setBody("TXT").setHeader("Content-Disposition", "attachment; filename=\"readme\""));
        assertTrue(cached(url, "pdf").exists());
    }

    @Test
    public void failedDownloadDeletesTheFileAndWriteErrorToasts() throws Exception {
        String url = server.url("/a.pdf").toString();
        show(url, new MockResponse().setBody("PDF-A"));
        // A body cut mid-transfer leaves no cached file behind.
        show(url, new MockResponse().setBody("PDF-A, cut").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertFalse(cached(url, "pdf").exists());

        // Making the cache path a non-empty directory makes the write fail, and that shows the
        // download error toast.
        File blocked = cached(url, "pdf");
        assertTrue(new File(blocked, "child").mkdirs());
        show(url, new MockResponse().setBody("PDF-A"));
        assertEquals("文件下载异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearFileCountsBytesAndDeleteFileEmpties() throws Exception {
        // clearFile returns the number of bytes it deleted, 0 when there is no dir, and deleteFile
        // on a missing dir does not throw.
        assertEquals(0, FilePreviewHelper.clearFile(activity));
        FilePreviewHelper.deleteFile(activity);
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "a.pdf").toPath(), new byte[3]);
        Files.write(new File(dir, "b.pdf").toPath(), new byte[4]);
        // 3 + 4 bytes gives 7. The dir stays present but empty, since list() is non-null.
        assertEquals(7, FilePreviewHelper.clearFile(activity));
        assertEquals(0, dir.list().length);
        Files.write(new File(dir, "c.pdf").toPath(), new byte[5]);
        FilePreviewHelper.deleteFile(activity);
        assertEquals(0, dir.list().length);
    }

    @Test
    public void viewFileOffersChooserElseOwnViewer() throws Exception {
        // With no app registered for the type, viewFile4_4 falls back to TBSFileViewActivity.
        FilePreviewHelper.viewFile4_4(activity, "x.pdf");
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBSFileViewActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("x.pdf", own.getStringExtra(TBSFileViewActivity.EXTRA_PATH));

        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.View");
        // Registering an activity for file-scheme application/pdf makes the helper offer a chooser
        // that wraps the view Intent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, filter);
        FilePreviewHelper.viewFile4_4(activity, "x.pdf");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("请选择一个应用打开", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // A path without an extension starts nothing.
        FilePreviewHelper.viewFile4_4(activity, "x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // getExtension keeps the dot and uses the last one. No dot gives "", and null gives null.
        assertEquals(".pdf", FilePreviewHelper.getExtension("a.b.pdf"));
        assertEquals("", FilePreviewHelper.getExtension("x"));
        assertNull(FilePreviewHelper.getExtension(null));
    }

    @Test
    public void showToastShowsTextOrStringAndNothingWithoutContext() {
        // Accepts either text or a string resource. A null context shows nothing, so only two
        // toasts are counted.
        AndroidUtils.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        AndroidUtils.showToast(activity, android.R.string.ok);
        assertEquals(activity.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
        AndroidUtils.showToast(null, "none");
        AndroidUtils.showToast(null, android.R.string.ok);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
