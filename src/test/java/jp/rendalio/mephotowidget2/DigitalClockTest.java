/*
 * Checks the digital clock skin by drawing a widget and comparing sampled pixels against the
 * skin's part images. clock adds a widget, stores its skin and clock settings under keys suffixed
 * with the widget id, fires its alarm so the service redraws it and returns the frame bitmap.
 * assertPart then compares one drawn pixel with the colour of a named part image. Expected digits
 * and dates come from the current time, so the first test waits until at least five seconds of the
 * minute are left.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalClockTest {

    private final Phone phone = new Phone();
    private final SharedPreferences pref = phone.app.getSharedPreferences("prefSkin", Context.MODE_PRIVATE);

    private Bitmap clock(String skinPackage, boolean is24, int dateType) throws Exception {
        int id = phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
        // Settings are written after the widget exists because every key carries its id; commit
        // writes them before tick makes the service read them.
        pref.edit().putString("text" + id, "digitalclock01").putString("mtype" + id, "digital")
                .putString("mpackage" + id, skinPackage).putBoolean("_is24" + id, is24).putInt("_dateType" + id, dateType).commit();
        phone.tick(id);
        ImageView frame = phone.view(id).findViewById(R.id.frame0image);
        return ((BitmapDrawable) frame.getDrawable()).getBitmap();
    }

    /** Asserts that the clock shows, at x, y, the colour of the skin image digitalclock01_<part>. */
    private void assertPart(Bitmap clock, int x, int y, String part) {
        int res = phone.app.getResources().getIdentifier("digitalclock01_" + part, "drawable", phone.app.getPackageName());
        // The part's colour is taken from the top-left pixel of its image, and each channel of the
        // drawn pixel may differ from it by up to 17.
        int want = BitmapFactory.decodeResource(phone.app.getResources(), res).getPixel(0, 0);
        int got = clock.getPixel(x, y);
        String msg = part + " at " + x + "," + y;
        assertEquals(msg, Color.red(want), Color.red(got), 17);
        assertEquals(msg, Color.green(want), Color.green(got), 17);
        assertEquals(msg, Color.blue(want), Color.blue(got), 17);
    }

    private static String two(int n) {
        // Pads to two digits, e.g. 7 gives "07" and 12 gives "12", so substring(0, 1) and
        // substring(1) always yield one digit each.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    @Test
    public void theDigitalSkinShowsTheComposedClockInEachHourModeAndDateOrder() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(200); // the clock is drawn within the same minute
        }
        Calendar now = Calendar.getInstance();
        String pkg = phone.app.getPackageName();
        String day = "day_" + now.get(Calendar.DAY_OF_WEEK);
        String year = String.valueOf(now.get(Calendar.YEAR));
        String month = two(now.get(Calendar.MONTH) + 1);
        String date = two(now.get(Calendar.DATE));

        // 24-hour with date type 0: the time samples step 48 px per digit, so the hour digits are
        // read at x 1 and 49, the colon at 97 and the minutes at 121 and 169 after the 24 px
        // colon.
        Bitmap clock = clock(pkg, true, 0);
        assertEquals(288, clock.getWidth());
        assertEquals(168, clock.getHeight());
        String hh = two(now.get(Calendar.HOUR_OF_DAY));
        String mm = two(now.get(Calendar.MINUTE));
        assertPart(clock, 1, 1, hh.substring(0, 1));
        assertPart(clock, 49, 1, hh.substring(1));
        assertPart(clock, 97, 1, "colon");
        assertPart(clock, 121, 1, mm.substring(0, 1));
        assertPart(clock, 169, 1, mm.substring(1));
        assertPart(clock, 287, 167, "back");
        // year/month/day weekday
        assertPart(clock, 1, 81, "date_" + year.charAt(0));
        // Date samples step 16 px per digit: a four-digit year from x 1 ends at 64, the 8 px slash
        // is at 65, the month starts at 73, the next slash at 105, the day at 113 and the weekday
        // at 145.
        assertPart(clock, 65, 81, "date_slash");
        assertPart(clock, 73, 81, "date_" + month.charAt(0));
        assertPart(clock, 113, 81, "date_" + date.charAt(0));
        assertPart(clock, 145, 81, day);

        clock = clock(pkg, false, 1);
        // Calendar.HOUR runs from 0 to 11, so at noon the expected first hour digit is 0.
        assertPart(clock, 1, 1, two(now.get(Calendar.HOUR)).substring(0, 1));
        // weekday day/month/year
        assertPart(clock, 1, 81, day);
        assertPart(clock, 49, 81, "date_" + date.charAt(0));
        assertPart(clock, 81, 81, "date_slash");
        assertPart(clock, 89, 81, "date_" + month.charAt(0));

        clock = clock(pkg, true, 2);
        // weekday month/day/year
        assertPart(clock, 1, 81, day);
        assertPart(clock, 49, 81, "date_" + month.charAt(0));
        assertPart(clock, 89, 81, "date_" + date.charAt(0));
        // Month at 49 and day at 89 put the year's first digit at 129; its last digit is 48 px
        // further on, at 177.
        assertPart(clock, 177, 81, "date_" + year.charAt(3));
    }

    @Test
    public void aSkinPackageThatIsNotInstalledFallsBackToTheOwnDigitalClock() throws Exception {
        // A package that is not installed still yields a full-size clock, drawn with this app's
        // own part images.
        Bitmap clock = clock("com.example.missingskin", true, 0);
        assertEquals(288, clock.getWidth());
        assertPart(clock, 287, 167, "back");
        assertPart(clock, 97, 1, "colon");
    }
}
