package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SkinDataServer;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    private final Phone phone = new Phone();

    private <T extends Activity> T open(Class<T> page, int widgetId) {
        return Robolectric.buildActivity(page, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    /** Lets the downloads run until the page is loaded from a file, and returns its URL. */
    private static String page(WebView view) throws InterruptedException {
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
        AppWidgetExampleConfigure.className bridge = (AppWidgetExampleConfigure.className) shadowOf(page).getJavascriptInterface("android");
        bridge.clickOK("frame_set_02_3", true, "jp.rendalio.mephotowidget2", 3);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences pref = phone.app.getSharedPreferences("prefSkin", Context.MODE_PRIVATE);
        assertEquals("frame_set_02_3", pref.getString("text" + id, ""));
        assertEquals("analog", pref.getString("mtype" + id, ""));
        assertEquals(3, pref.getInt("_displayphotonum" + id, 0));
        ImageView frame = phone.view(id).findViewById(R.id.frame0image);
        assertEquals(R.drawable.frame_set_02_3_1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());
    }

    @Test
    public void theSkinDataIsDownloadedUnzippedAndShownFromExternalStorage() throws Exception {
        SkinDataServer server = SkinDataServer.start();
        try {
            WebView skins = open(AppWidgetExampleConfigure.class, 1).findViewById(R.id.marketview0);
            assertEquals(external("assets/index.html"), page(skins));
            assertTrue(new File(Environment.getExternalStorageDirectory(), "MePhotoWidget2/assets/index.html").isFile());

            WebView data = open(TestHttpActivity.class, 1).findViewById(R.id.webView1);
            assertEquals(external("assets/data.html"), page(data));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNoServerTheBundledPageIsShown() throws Exception {
        WebView skins = open(AppWidgetExampleConfigure.class, 1).findViewById(R.id.marketview0);
        assertEquals("file:///android_asset/index.html", page(skins));
    }
}
