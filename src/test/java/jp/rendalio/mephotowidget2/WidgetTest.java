package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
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
        assertEquals(3, phone.alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : phone.alarms()) {
            assertEquals(12000, alarm.interval); // 10 s after "start", plus the photos' fade and margin
        }
        int[] orientation = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
        int[] ids = {a, b, c};
        for (int size = 0; size < 3; size++) {
            ImageView frame = phone.view(ids[size]).findViewById(R.id.frame0image);
            assertEquals(R.drawable.empty, shadowOf(frame.getDrawable()).getCreatedFromResId());
            LinearLayout photos = (LinearLayout) phone.view(ids[size]).findViewById(R.id.photoarea1).getParent();
            assertEquals(orientation[size], photos.getOrientation());
            assertEquals(size, phone.app.getSharedPreferences("prefSkin", 0).getInt("widgetSize" + ids[size], -1));
        }
    }

    @Test
    public void removingTheLastWidgetStopsTheService() {
        Phone phone = new Phone();
        phone.addWidget(MePhotoWidget6x4.class, R.layout.appwidget_analogclock02);
        Intent settings = new Intent("jp.rendalio.mephotowidget2.AppWidgetService.BCAST");
        assertEquals(1, shadowOf(phone.app).getReceiversForIntent(settings).size());
        phone.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(phone.app, MePhotoWidget6x4.class));
        shadowOf(Looper.getMainLooper()).idle();
        phone.deliver();
        assertNull(phone.service);
        assertTrue(phone.alarms().isEmpty());
        assertTrue(shadowOf(phone.app).getReceiversForIntent(settings).isEmpty());
    }
}
