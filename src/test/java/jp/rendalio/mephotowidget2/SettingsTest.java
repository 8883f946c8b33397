/*
 * Tests the widget's settings panel: each preference change is saved under a key suffixed with the
 * widget id and shown as the preference's summary. A fresh widget and panel are built for each
 * test. Some tests go on to close the panel, tick the widget's alarm or tap the widget, to check
 * that the saved values reach the service and decide what a tap opens.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Phone phone = new Phone();
    private final SharedPreferences pref = phone.app.getSharedPreferences("prefSkin", Context.MODE_PRIVATE);
    private final int id = phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01);
    /**
     * The panel is built with the widget id in its intent, and that id is the suffix of every key
     * it writes.
     */
    private final ActivityController<ConfigPanelActivity> panel = Robolectric.buildActivity(ConfigPanelActivity.class,
            new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();

    private Preference find(String key) {
        return panel.get().findPreference(key);
    }

    @Test
    public void clockAndDateSettingsAreSavedForTheWidget() {
        ((CheckBoxPreference) find("checkbox")).setChecked(false);
        assertFalse(pref.getBoolean("_is24" + id, true));
        assertEquals("12-hour", find("checkbox").getSummary());
        ((ListPreference) find("list")).setValue("2");
        // List values are strings but are stored as ints, e.g. "2" becomes 2 under _dateType.
        assertEquals(2, pref.getInt("_dateType" + id, -1));
        assertEquals("Weekday Month/Day/Year", find("list").getSummary());
    }

    @Test
    public void theFolderDialogWalksIntoASubfolderAndOkSavesIt() {
        File root = Environment.getExternalStorageDirectory();
        // Pictures gets two subfolders, so choosing it opens a further dialog instead of being
        // saved at once.
        new File(root, "Pictures/2024/summer").mkdirs();
        new File(root, "Pictures/2025").mkdirs();
        ((ListPreference) find("image_dataplace")).setValue("0");
        assertEquals(0, pref.getInt("_storageType" + id, -1));
        assertEquals("This device's storage", find("image_dataplace").getSummary());
        Phone.click(find("source"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 opens Pictures; its dialog lists ".." first, so item 1 is the first subfolder,
        // 2024.
        shadowOf(dialog).clickOnItem(0);
        AlertDialog pictures = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("..", pictures.getListView().getAdapter().getItem(0));
        shadowOf(pictures).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = new File(root, "Pictures/2024").getPath();
        assertEquals(chosen, pref.getString("_storagePath" + id, ""));
        assertEquals(chosen, find("source").getSummary());
    }

    @Test
    public void aFolderWithoutSubfoldersIsChosenAtOnce() {
        File leaf = new File(Environment.getExternalStorageDirectory(), "Camera");
        leaf.mkdirs();
        Phone.click(find("source"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Camera has no subfolders, so the click alone saves it, with no OK button.
        assertEquals(leaf.getPath(), pref.getString("_storagePath" + id, ""));
    }

    @Test
    public void effectAndIntervalAreSavedAndShownAsMinutesAndSeconds() {
        ((ListPreference) find("effect_type")).setValue("0");
        assertEquals(0, pref.getInt("_effectType" + id, -1));
        assertEquals("None", find("effect_type").getSummary());
        Phone.click(find("effect_time"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.minPicker)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.secPicker)).setValue(15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1 minute and 15 seconds are stored as 75 seconds and shown zero-padded as 01:15.
        assertEquals(75, pref.getInt("_effectTime" + id, -1));
        assertEquals("01:15", find("effect_time").getSummary());
    }

    @Test
    public void guideAndRateOpenTheirPages() {
        Phone.click(find("other_guide"));
        assertEquals(MainActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
        Phone.click(find("other_rate"));
        Intent rate = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens a view intent on the app's store page.
        assertEquals("market://details?id=jp.rendalio.mephotowidget2", rate.getDataString());
    }

    @Test
    public void leavingThePanelSendsTheSettingsToTheRunningService() throws Exception {
        ((ListPreference) find("effect_type")).setValue("0");
        // Any change marks the widget as being configured; stopping the panel clears the flag.
        assertTrue(pref.getBoolean("_isConfig" + id, false));
        panel.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.getBoolean("_isConfig" + id, true));
        // One alarm is scheduled for the widget both before and after a tick, so firing it does
        // not add another.
        assertEquals(1, phone.alarms().size());
        phone.tick(id);
        assertNotNull(phone.view(id));
        assertEquals(1, phone.alarms().size());
    }

    private void pick(String packageName) throws InterruptedException {
        Phone.click(find("action_apli"));
        ConfigPanelActivity activity = panel.get();
        // The app list loads in the background task at, so rows are read only once it has
        // finished.
        Phone.await(() -> activity.at.getStatus() == AsyncTask.Status.FINISHED);
        for (int row = 0; row < activity.alarm_apli_list.size(); row++) {
            // Each row holds a class name at index 0 and a package name at index 1; the matching
            // row is clicked on the dialog's list.
            if (activity.alarm_apli_list.get(row)[1].equals(packageName)) {
                ListView list = activity._dlg.findViewById(R.id.appList1);
                list.performItemClick(null, row, row);
                return;
            }
        }
        // Reached when no loaded row has that package.
        throw new AssertionError("no row for " + packageName);
    }

    @Test
    public void theChosenAppIsWhatTheNextTapOpens() throws Exception {
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(clock, launcher);
        panel.recreate();

        pick("com.example.clock");
        assertEquals("com.example.clock.Main", pref.getString("alarmApli_className1" + id, ""));
        // A tap on the widget's frame starts the saved activity.
        phone.tap(id);
        assertEquals(clock, shadowOf(phone.app).getNextStartedActivity().getComponent());

        // Picking the none row clears the choice, so a tap falls back to opening the settings
        // panel.
        pick("none");
        phone.tap(id);
        assertEquals(ConfigPanelActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());

        // The standalone chooser: clicking the clock row starts it right away and also saves it,
        // as the next tap shows.
        SetAlarmApli chooser = Robolectric.buildActivity(SetAlarmApli.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ListView list = chooser.findViewById(R.id.appList1);
        // The chooser fills its list in the background, so rows are clicked only once the adapter
        // is set.
        Phone.await(() -> list.getAdapter() != null);
        for (int row = 0; row < chooser.alarm_apli_list.size(); row++) {
            if (chooser.alarm_apli_list.get(row)[0].equals(clock.getClassName())) {
                list.performItemClick(null, row, row);
            }
        }
        assertEquals(clock, shadowOf(phone.app).getNextStartedActivity().getComponent());
        phone.tap(id);
        assertEquals(clock, shadowOf(phone.app).getNextStartedActivity().getComponent());
    }
}
