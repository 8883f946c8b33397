package jp.rendalio.mephotowidget2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Does the phone's part for the tests: hosts the widgets and runs the services they start. */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    public ServiceController<AppWidgetService> service;
    private int startId;

    public Phone() {
        // External storage is reported as mounted, so code that checks its state uses it. The
        // tests then read files from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Adds a widget as the launcher does; its provider's onUpdate starts the service. */
    public int addWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int id = shadowOf(widgets).createWidget(provider, layout);
        // Runs the service start that onUpdate queued, so the widget's view exists on return.
        deliver();
        return id;
    }

    /** Removes a widget as the launcher does: the host forgets it and tells its provider, which is disabled with its last widget. */
    public void removeWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int widgetId) {
        // The shadow keeps widgets in the private map "widgetInfos". The entry is removed first so
        // getAppWidgetIds below leaves it out, and DISABLED follows only the last widget.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(widgets), "widgetInfos").remove(widgetId);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        if (widgets.getAppWidgetIds(new ComponentName(app, provider)).length == 0) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, provider));
        }
        // The broadcasts are delivered on the main looper. idle runs the receivers before deliver
        // collects the service starts and stops they caused.
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
    }

    /** Hands every service intent started so far to its service, as the system would. */
    public void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AppWidgetService.class.getName())) {
                // One controller is kept while the service runs. Later starts reach the same
                // instance with startId 1, 2, 3 and so on.
                service = service == null ? Robolectric.buildService(AppWidgetService.class, intent).create() : service.withIntent(intent);
                service.startCommand(0, ++startId);
            } else if (name.equals(PicasaDownloadService.class.getName())) {
                // Each intent gets a new IntentService, handled at once on the test thread.
                Robolectric.buildIntentService(PicasaDownloadService.class, intent).create().handleIntent();
            }
        }
        // Stops are read after all starts. A later start after a stop builds a new
        // AppWidgetService.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (service != null && intent.getComponent().getClassName().equals(AppWidgetService.class.getName())) {
                service.destroy();
                service = null;
            }
        }
        // Lets handler posts made by the services run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Fires the widget's repeating alarm: its PendingIntent starts the service with "interval". */
    public void tick(int widgetId) throws PendingIntent.CanceledException {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // The request code is matched to the widget id, so the alarms of other widgets are not
            // fired.
            if (shadowOf(alarm.operation).getRequestCode() == widgetId) {
                alarm.operation.send();
            }
        }
        deliver();
    }

    public View view(int widgetId) {
        return shadowOf(widgets).getViewFor(widgetId);
    }

    /** Lets background work and the main looper run, 100 ms a step, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 steps: 25 s of looper time and at least 5 s of real time, then the wait
        // fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A click on a settings entry. */
    public static void click(Preference preference) {
        // The listener is called directly. A preference without one throws NullPointerException
        // here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the widget: a click on its frame0. */
    public void tap(int widgetId) {
        view(widgetId).findViewById(R.id.frame0).performClick();
        // The click's PendingIntent may start the service, which deliver then runs.
        deliver();
    }
}
