/*
 * Checks the photo slideshow of a 4x2 widget, driven through a Phone helper and the "prefSkin"
 * preferences that the widget reads. Each test writes a folder of photos, configures a widget
 * through preferences keyed by its id, calls tick, and then reads back the bitmap size in each
 * slot. Photos are told apart by their fitted size, listed in SHOWN, not by their pixels. Other
 * tests cover a file that will not decode, an empty or missing folder, and taps that open the
 * settings panel or a chosen app.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {

    /**
     * JUnit builds a fresh instance for every test, so each test gets its own Phone and widgets.
     */
    private final Phone phone = new Phone();
    /**
     * This is the same preferences file the widget reads, so the tests set it up through this file
     * and then inspect it.
     */
    private final SharedPreferences pref = phone.app.getSharedPreferences("prefSkin", Context.MODE_PRIVATE);

    /** Five photos whose shown sizes tell them apart: [width, height] once rotated and fitted in 700. */
    static final int[][] SHOWN = {{350, 700}, {700, 700}, {700, 467}, {233, 700}, {700, 233}};

    /**
     * Writes five photos with distinct sizes and mixed-case extensions. For example, c.jpeg at
     * 3000x2000 fits to 700x467, and e.JPG at 60x20 fits to 700x233.
     */
    static File photos(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        save(new File(dir, "a.jpg"), 40, 20, Bitmap.CompressFormat.JPEG);
        // The EXIF tag is written after the JPEG is saved, so the 40x20 bitmap is shown turned to
        // 20x40 and fits to 350x700.
        ExifInterface exif = new ExifInterface(new File(dir, "a.jpg").getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        save(new File(dir, "b.png"), 30, 30, Bitmap.CompressFormat.PNG);
        save(new File(dir, "c.jpeg"), 3000, 2000, Bitmap.CompressFormat.JPEG);
        save(new File(dir, "d.PNG"), 20, 60, Bitmap.CompressFormat.PNG);
        save(new File(dir, "e.JPG"), 60, 20, Bitmap.CompressFormat.JPEG);
        return dir;
    }

    private static void save(File file, int w, int h, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The colour comes from the size, with each part kept in 0..255 by % 256. For example,
        // 3000x2000 gives rgb(184, 208, 128).
        bitmap.eraseColor(Color.rgb(w % 256, h % 256, 128));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    /**
     * Adds a 4x2 widget and stores its folder, photo count and effect under keys ending in the
     * widget id. commit writes synchronously, so the next tick sees the new values.
     */
    private int widget(String folder, int photoCount, int effect) {
        int id = phone.addWidget(MePhotoWidget4x2.class, R.layout.appwidget_analogclock02);
        pref.edit().putString("_storagePath" + id, folder).putInt("_displayphotonum" + id, photoCount)
                .putInt("_effectType" + id, effect).putString("text" + id, "frame_set_01_2")
                .putString("mtype" + id, "analog").commit();
        return id;
    }

    /** The photo that comes in on slot i, or null when the slot is empty. */
    private int[] incoming(int id, int slot) {
        // The holder id is looked up by name, so slot 2 resolves to layoutImage21.
        ViewGroup holder = phone.view(id).findViewById(
                phone.app.getResources().getIdentifier("layoutImage" + slot + "1", "id", phone.app.getPackageName()));
        if (holder.getChildCount() == 0) {
            return null;
        }
        ImageView image = holder.getChildAt(0).findViewById(R.id.ImageView111);
        // This assumes the slot's image holds a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return new int[] {bitmap.getWidth(), bitmap.getHeight()};
    }

    /**
     * Each argument is an index into SHOWN for the slot in that position.
     */
    private void assertShows(int id, int... photos) {
        for (int slot = 0; slot < photos.length; slot++) {
            int[] shown = incoming(id, slot);
            // with three photos the two small slots are fitted in 450 px
            float scale = photos.length == 3 && slot > 0 ? 450f / 700 : 1;
            // The tolerance of 1 allows for rounding. For example, 700 * 2000 / 3000 is 466.67,
            // and with three photos photo 0 in slot 1 is 350 * 450 / 700 = 225.
            assertEquals("slot " + slot + " width", SHOWN[photos[slot]][0] * scale, shown[0], 1);
            assertEquals("slot " + slot + " height", SHOWN[photos[slot]][1] * scale, shown[1], 1);
        }
    }

    @Test
    public void eachTickShowsTheNextPhotosAndWrapsRound() throws Exception {
        int id = widget(photos("slides").getPath(), 2, 0);
        phone.tick(id);
        // With two photos per tick, the first tick shows photos 2 and 3, and the third tick wraps
        // round to 1 and 2.
        assertShows(id, 2, 3);
        phone.tick(id);
        assertShows(id, 4, 0);
        phone.tick(id);
        assertShows(id, 1, 2);
        // Effect 0 leaves the slot without a layout animation. The frame drawable is the "text"
        // value followed by _1.
        View slot = ((ViewGroup) phone.view(id).findViewById(R.id.layoutImage01)).getChildAt(0);
        assertNull(((ViewGroup) slot).getLayoutAnimation());
        assertEquals(View.GONE, phone.view(id).findViewById(R.id.frameLayout03).getVisibility());
        ImageView frame = phone.view(id).findViewById(R.id.frame0image);
        assertEquals(R.drawable.frame_set_01_2_1, shadowOf(frame.getDrawable()).getCreatedFromResId());

        // Changing the count and effect takes hold on the next tick, which continues with 4, 0 and
        // 1, the two small slots scaled to 450.
        pref.edit().putInt("_displayphotonum" + id, 3).putInt("_effectType" + id, 1).commit();
        phone.tick(id);
        assertShows(id, 4, 0, 1);
        // Slot 2 is checked here to show that effect 1 animates the incoming photo.
        slot = ((ViewGroup) phone.view(id).findViewById(R.id.layoutImage21)).getChildAt(0);
        assertNotNull(((ViewGroup) slot).getLayoutAnimation());

        pref.edit().putInt("_displayphotonum" + id, 1).commit();
        phone.tick(id);
        assertShows(id, 0);
        // With a single photo, the second photo area is hidden.
        assertEquals(View.GONE, phone.view(id).findViewById(R.id.photoarea2).getVisibility());
    }

    @Test
    public void aPhotoThatDoesNotDecodeShowsThePlaceholderAndExtensionsCountInAnyCase() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "odd");
        dir.mkdirs();
        // An empty file still has a .jpg name but cannot be decoded.
        new File(dir, "a.jpg").createNewFile();
        save(new File(dir, "b.Png"), 20, 60, Bitmap.CompressFormat.PNG);
        int id = widget(dir.getPath(), 2, 0);
        phone.tick(id);
        assertArrayEquals(new int[] {700, 700}, incoming(id, 0)); // the 64x64 placeholder, fitted
        assertArrayEquals(new int[] {233, 700}, incoming(id, 1));

        UsePhotoFile files = new UsePhotoFile();
        // The list keeps both files, with b.Png at index 1, so the extension match ignores case.
        assertEquals(0, files.addFileList0(57, dir.getPath()));
        assertEquals(new File(dir, "b.Png").getPath(), files.getFilePath(0, 1));
    }

    @Test
    public void anEmptyOrMissingFolderShowsTheFrameAndNoPhotos() throws Exception {
        File empty = new File(Environment.getExternalStorageDirectory(), "empty");
        empty.mkdirs();
        // The loop covers both an existing empty folder and a path that does not exist, each with
        // a new widget showing three photos.
        for (String folder : new String[] {empty.getPath(), empty.getPath() + "/gone"}) {
            int id = widget(folder, 3, 1);
            phone.tick(id);
            for (int slot = 0; slot < 3; slot++) {
                assertNull(incoming(id, slot));
            }
            ImageView frame = phone.view(id).findViewById(R.id.frame0image);
            assertEquals(R.drawable.frame_set_01_2_1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aTapOpensTheSettingsPanelOrTheChosenAppAndKeepsThePhotos() throws Exception {
        int id = widget(photos("tap").getPath(), 1, 0);
        phone.tick(id);
        // The shown photo index is recorded before the tap, to prove that tapping does not advance
        // the slideshow.
        int shown = pref.getInt("_displayImage0" + id, -1);
        phone.tap(id);
        Intent opened = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(ConfigPanelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(shown, pref.getInt("_displayImage0" + id, -1));

        // Once an app's package and class are stored, a tap starts that activity instead of the
        // settings panel.
        pref.edit().putString("alarmApli_packageName1" + id, "com.example.clock")
                .putString("alarmApli_className1" + id, "com.example.clock.Main").commit();
        phone.tap(id);
        assertEquals("com.example.clock.Main", shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }
}
