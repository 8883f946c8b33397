/*
 * Checks the lifecycle of the three widget sizes through the Phone helper. It covers what adding a
 * widget draws, which alarm it sets and which size it stores. It also checks when removing widgets
 * stops the shared service, cancels the alarms and unregisters the receiver for the SETTINGS
 * broadcast. Each test builds its own Phone, so no widgets, alarms or receivers carry over between
 * tests.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void addingAWidgetOfEachSizeDrawsItAndSetsItsAlarm() {
        Phone phone = new Phone();
        int a = phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
        int b = phone.addWidget(MePhotoWidget4x2.class, R.layout.appwidget_analogclock02);
        int c = phone.addWidget(MePhotoWidget6x4.class, R.layout.appwidget_analogclock02);
        // Each of the three widgets sets one alarm.
        assertEquals(3, phone.alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : phone.alarms()) {
            assertEquals(12000, alarm.interval); // 10 s after "start", plus the photos' fade and margin
        }
        // The small widget stacks its photos vertically, and the 4x2 and 6x4 widgets lay them out
        // side by side.
        int[] orientation = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
        int[] ids = {a, b, c};
        for (int size = 0; size < 3; size++) {
            ImageView frame = phone.view(ids[size]).findViewById(R.id.frame0image);
            // A new widget with no skin chosen draws the empty frame.
            assertEquals(R.drawable.empty, shadowOf(frame.getDrawable()).getCreatedFromResId());
            LinearLayout photos = (LinearLayout) phone.view(ids[size]).findViewById(R.id.photoarea1).getParent();
            assertEquals(orientation[size], photos.getOrientation());
            // The stored size is 0, 1 or 2 for the small, 4x2 and 6x4 widgets, matching the loop
            // index.
            assertEquals(size, phone.app.getSharedPreferences("prefSkin", 0).getInt("widgetSize" + ids[size], -1));
        }
    }

    /**
     * Counting the receivers for this action shows whether the settings receiver is registered.
     */
    private static final Intent SETTINGS = new Intent("jp.rendalio.mephotowidget2.AppWidgetService.BCAST");

    @Test
    public void removingTheLastWidgetStopsTheService() {
        Phone phone = new Phone();
        int id = phone.addWidget(MePhotoWidget6x4.class, R.layout.appwidget_analogclock02);
        assertEquals(1, shadowOf(phone.app).getReceiversForIntent(SETTINGS).size());
        // Removing the only widget must clear the service, its alarms and its receiver together.
        phone.removeWidget(MePhotoWidget6x4.class, id);
        assertNull(phone.service);
        assertTrue(phone.alarms().isEmpty());
        assertTrue(shadowOf(phone.app).getReceiversForIntent(SETTINGS).isEmpty());
    }

    @Test
    public void removingTheLastWidgetOfOneSizeKeepsTheServiceForTheOtherSizes() {
        Phone phone = new Phone();
        int small = phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
        int wide = phone.addWidget(MePhotoWidget4x2.class, R.layout.appwidget_analogclock02);
        int large = phone.addWidget(MePhotoWidget6x4.class, R.layout.appwidget_analogclock02);
        phone.removeWidget(MePhotoWidget.class, small);
        assertNotNull(phone.service);
        phone.removeWidget(MePhotoWidget4x2.class, wide);
        assertNotNull(phone.service);
        // A small widget is added before the last 6x4 is removed, so one widget is still left and
        // the service must stay.
        phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
        phone.removeWidget(MePhotoWidget6x4.class, large);
        assertNotNull(phone.service);
        // The receiver is still registered exactly once after the adds and removals.
        assertEquals(1, shadowOf(phone.app).getReceiversForIntent(SETTINGS).size());
    }

    @Test
    public void theSettingsReceiverIsRegisteredOnceAndUnregisteredOnce() throws Exception {
        Phone phone = new Phone();
        int id = phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
        phone.tick(id);
        // A second tick must not register the receiver again.
        phone.tick(id);
        assertEquals(1, shadowOf(phone.app).getReceiversForIntent(SETTINGS).size());
        // Sending mSetOk as false should unregister the receiver. Idling the main looper delivers
        // the broadcast before the check.
        phone.app.sendBroadcast(new Intent(SETTINGS).putExtra("mSetOk", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(phone.app).getReceiversForIntent(SETTINGS).isEmpty());
        // Removing the widget afterwards still stops the service, even though the receiver is
        // already gone.
        phone.removeWidget(MePhotoWidget.class, id);
        assertNull(phone.service);
    }
}
