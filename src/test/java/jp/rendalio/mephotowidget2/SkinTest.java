/*
 * Tests choosing skins and fetching skin data. Skins are picked on a web page through its
 * JavaScript bridge and saved for the widget; skin data is downloaded from a local server,
 * unzipped into external storage and then loaded from there, with the bundled asset page as the
 * fallback. The open, page and external helpers start a screen for a widget id, wait until its web
 * view loads a file URL, and build the expected external URL.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.SkinDataServer;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    private final Phone phone = new Phone();

    private <T extends Activity> T open(Class<T> page, int widgetId) {
        return Robolectric.buildActivity(page, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    private WebView skins() {
        // Widget id 1 keeps the page from finishing in onCreate; no widget with that id is added.
        return open(AppWidgetExampleConfigure.class, 1).findViewById(R.id.marketview0);
    }

    /** Lets the downloads run until the page is loaded from a file, and returns its URL. */
    private static String page(WebView view) throws InterruptedException {
        // String.valueOf turns a not-yet-loaded null URL into "null", so the check keeps waiting
        // rather than throwing.
        Phone.await(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("file:"));
        return shadowOf(view).getLastLoadedUrl();
    }

    private static String external(String path) {
        return "file://" + new File(Environment.getExternalStorageDirectory(), "MePhotoWidget2/" + path).getPath();
    }

    @Test
    public void aSkinChosenOnThePageIsSavedAndDrawnForTheWidgetsSize() {
        int id = phone.addWidget(MePhotoWidget4x2.class, R.layout.appwidget_analogclock02);
        AppWidgetExampleConfigure configure = open(AppWidgetExampleConfigure.class, id);
        WebView page = configure.findViewById(R.id.marketview0);
        AppWidgetExampleConfigure.JavaScriptConnect bridge = (AppWidgetExampleConfigure.JavaScriptConnect) shadowOf(page).getJavascriptInterface("android");
        // The page passes the skin id, a flag, the skin's package and the number of photos, here
        // 3.
        bridge.clickOK("frame_set_02_3", true, "jp.rendalio.mephotowidget2", 3);
        // Runs queued main-thread work before the saved values and the redrawn view are checked.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences pref = phone.app.getSharedPreferences("prefSkin", Context.MODE_PRIVATE);
        assertEquals("frame_set_02_3", pref.getString("text" + id, ""));
        assertEquals("analog", pref.getString("mtype" + id, ""));
        assertEquals(3, pref.getInt("_displayphotonum" + id, 0));
        ImageView frame = phone.view(id).findViewById(R.id.frame0image);
        // The 4x2 widget draws the skin's first frame image, frame_set_02_3_1.
        assertEquals(R.drawable.frame_set_02_3_1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());
    }

    @Test
    public void theSkinDataIsDownloadedUnzippedAndShownFromExternalStorage() throws Exception {
        SkinDataServer server = SkinDataServer.start();
        try {
            assertEquals(external("assets/index.html"), page(skins()));
            File index = new File(Environment.getExternalStorageDirectory(), "MePhotoWidget2/assets/index.html");
            assertTrue(index.isFile());
            // the same version again is not downloaded again
            Files.write(index.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
            assertEquals(external("assets/index.html"), page(skins()));
            assertEquals("kept", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));

            // The data page is read from the same downloaded folder, so data.html sits beside
            // index.html.
            WebView data = open(TestHttpActivity.class, 1).findViewById(R.id.webView1);
            assertEquals(external("assets/data.html"), page(data));
            assertTrue(new File(index.getParentFile(), "data.html").isFile());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNoServerTheBundledPageIsShown() throws Exception {
        // With no server listening, the download fails and the page falls back to the bundled
        // asset.
        assertEquals("file:///android_asset/index.html", page(skins()));
    }

    @Test
    public void aVersionFileEndingInANewlineOrHoldingNoNumberStillOpensThePage() throws Exception {
        File root = Files.createTempDirectory("skin-data").toFile();
        File version = new File(root, "hid_data/pfw/version.txt");
        version.getParentFile().mkdirs();
        // A version that ends in a newline must still be read as 2.
        Files.write(version.toPath(), "2\n".getBytes(StandardCharsets.UTF_8));
        SkinDataServer server = new SkinDataServer(root, 443);
        try {
            assertEquals(external("assets/data.html"), page(open(TestHttpActivity.class, 1).findViewById(R.id.webView1)));
            // A version file holding no number, e.g. an HTML body, sends the skins page to the
            // bundled asset.
            Files.write(version.toPath(), "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
            assertEquals("file:///android_asset/index.html", page(skins()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingTheSkinPageEarlyStopsItsDownload() throws Exception {
        // with no widget id the page finishes in onCreate and is destroyed
        Robolectric.buildActivity(AppWidgetExampleConfigure.class).create().destroy();
        SkinDataServer server = SkinDataServer.start();
        try {
            ActivityController<AppWidgetExampleConfigure> page = Robolectric.buildActivity(AppWidgetExampleConfigure.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup();
            // The page is paused, stopped and destroyed before its download can get far.
            page.pause().stop().destroy();
            // Gives any download still running about 400 ms of real time and 2 s of main-looper
            // time to create files; none may appear.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertFalse(new File(Environment.getExternalStorageDirectory(), "MePhotoWidget2/assets").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void intoTheDataDirectoryAnAssetIsCopiedAndAZipUnpackedWithItsFolders() throws Exception {
        UseExternalStorage storage = new UseExternalStorage();
        // A name from nanoTime gives each run its own data folder.
        String name = "skins" + System.nanoTime();
        assertTrue(storage.copyAssetsFile(phone.app, "index.html", name, 1));
        File dir = new File(storage.getEXstragePath(phone.app, name, 1));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "s.zip")))) {
            // The zip holds a folder entry followed by a file inside it, so unZip must create
            // assets/ before writing index.html.
            zip.putNextEntry(new ZipEntry("assets/"));
            zip.putNextEntry(new ZipEntry("assets/index.html"));
            zip.write('x');
        }
        assertTrue(storage.unZip(phone.app, "s.zip", name, true, 1));
        assertTrue(new File(dir, "assets/index.html").isFile());
        // unZip removes the zip after unpacking it.
        assertFalse(new File(dir, "s.zip").exists());
    }

    @Test
    public void aSkinIdWithoutALayoutOfItsOwnGetsTheDefaultLayout() {
        ClockLayout layouts = new ClockLayout(EnvironmentConstants.analogClockName01);
        // Asking a ClockLayout made for clock 01 for clock 02's layout yields clock 01's layout.
        assertEquals(R.layout.appwidget_analogclock01, layouts.getLayout(EnvironmentConstants.analogClockName02));
    }
}
