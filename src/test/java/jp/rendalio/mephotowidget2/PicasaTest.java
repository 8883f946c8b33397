/*
 * Tests the Google album photo source end to end against a local album server. Each test gets a
 * new widget; panel gives it an account with a stored token and album storage, signIn drives the
 * account dialog until the album list appears, and chooseAlbum picks an album and closes the panel
 * so the settings reach the service. Later alarm ticks then download the album's photos and show
 * them.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.PicasaServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicasaTest {

    private final Phone phone = new Phone();
    private final SharedPreferences pref = phone.app.getSharedPreferences("prefSkin", Context.MODE_PRIVATE);
    /**
     * Adding the widget runs its provider and starts the service, so each test begins with a
     * hosted widget id.
     */
    private final int id = phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
    private final Account account = new Account("me@example.com", "com.google");

    /** The settings panel of a widget whose photo source is the Google album, with an account and its token. */
    private ActivityController<ConfigPanelActivity> panel() {
        shadowOf(AccountManager.get(phone.app)).addAccount(account);
        // The stored token is "token-1", which the sign-in test expects to be dropped and never
        // written to the log.
        AccountManager.get(phone.app).setAuthToken(account, PicasaUtil.AUTH_TOKEN_TYPE, "token-1");
        pref.edit().putInt("_storageType" + id, 2).commit();
        return Robolectric.buildActivity(ConfigPanelActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
    }

    /** Chooses the account on the panel's dialog; returns the album dialog that follows. */
    private static AlertDialog signIn(ConfigPanelActivity panel) throws Exception {
        Phone.click(panel.findPreference("source"));
        AlertDialog accounts = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(accounts).clickOnItem(0);
        accounts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits past both the accounts dialog and any progress dialog shown while albums load, so
        // the dialog returned is the album list.
        Phone.await(() -> ShadowDialog.getLatestDialog() != accounts && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Signs in, chooses the album on the panel's dialogs and closes the panel; returns the album names shown. */
    private String[] chooseAlbum(int album) throws Exception {
        ActivityController<ConfigPanelActivity> panel = panel();
        AlertDialog albums = signIn(panel.get());
        ListAdapter items = albums.getListView().getAdapter();
        String[] names = new String[items.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) items.getItem(i);
        }
        shadowOf(albums).clickOnItem(album);
        albums.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for album status 1, which handling the choice sets, before pausing and stopping
        // the panel; stopping it is what passes the settings on.
        Phone.await(() -> pref.getInt("_gAlbumStatus" + id, 0) == 1);
        panel.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    private static File album(File albums, String name, int photos) throws Exception {
        File album = new File(albums, name);
        album.mkdirs();
        // Every photo is a copy of the same b.png from the slideshow test's source folder, named
        // after its album plus an index, e.g. Winter0.png.
        File source = new File(SlideshowTest.photos("source"), "b.png");
        for (int i = 0; i < photos; i++) {
            Files.copy(source.toPath(), new File(album, name + i + ".png").toPath());
        }
        return album;
    }

    @Test
    public void theChosenAlbumIsDownloadedForTheWidgetAndShown() throws Exception {
        File albums = Files.createTempDirectory("albums").toFile();
        album(albums, "Summer", 3);
        album(albums, "Winter", 2);
        PicasaServer server = PicasaServer.start(albums);
        try {
            // The albums come back as Summer then Winter; index 1 picks Winter, whose two photos
            // give two lines in the saved list.
            assertArrayEquals(new String[] {"Summer", "Winter"}, chooseAlbum(1));
            assertEquals(2, pref.getString("_gAlbumList" + id, "").split("\n").length);
            // The first tick downloads the photos, setting status 3 and pointing the storage path
            // at download/<widget id> under external storage; the second tick shows one of them in
            // the image layout.
            phone.tick(id);
            assertEquals(3, pref.getInt("_gAlbumStatus" + id, 0));
            File download = new File(Environment.getExternalStorageDirectory(), "MePhotoWidget2/download/" + id);
            assertEquals(download.getPath(), pref.getString("_storagePath" + id, ""));
            assertArrayEquals(new String[] {"Winter0.png", "Winter1.png"}, download.list((dir, name) -> true));
            phone.tick(id);
            assertNotNull(((ViewGroup) phone.view(id).findViewById(R.id.layoutImage01)).getChildAt(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void signingInAgainDropsTheOldTokenAndNoTokenIsLogged() throws Exception {
        ConfigPanelActivity panel = panel().get();
        signIn(panel);
        signIn(panel);
        // Signing in twice leaves no token cached for the account, and no log line may contain the
        // first token's text.
        assertNull(AccountManager.get(phone.app).peekAuthToken(account, PicasaUtil.AUTH_TOKEN_TYPE));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("token-1"));
        }
    }

    @Test
    public void anImageListThatFailsToLoadKeepsTheSavedList() throws Exception {
        File albums = Files.createTempDirectory("albums").toFile();
        album(albums, "Summer", 1);
        PicasaServer server = PicasaServer.start(albums);
        AlertDialog dialog;
        try {
            dialog = signIn(panel().get());
        } finally {
            // The server is stopped once the album list has loaded, so loading the chosen album's
            // image list must fail.
            server.stop();
        }
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.await(() -> "画像の取得に失敗しました".equals(ShadowToast.getTextOfLatestToast()));
        // Runs delayed main-thread work for 300 ms, so any late save would happen before the
        // checks; a failed load must leave status 0 and no saved list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, pref.getInt("_gAlbumStatus" + id, 0));
        assertNull(pref.getString("_gAlbumList" + id, null));
    }

    @Test
    public void anAlbumWithoutPhotosLeavesTheListEmpty() throws Exception {
        File albums = Files.createTempDirectory("albums").toFile();
        album(albums, "Empty", 0);
        PicasaServer server = PicasaServer.start(albums);
        try {
            chooseAlbum(0);
            // An empty album is saved as an empty list rather than none, and the next tick still
            // reaches status 3.
            assertEquals("", pref.getString("_gAlbumList" + id, null));
            phone.tick(id);
            assertEquals(3, pref.getInt("_gAlbumStatus" + id, 0));
        } finally {
            server.stop();
        }
    }
}
