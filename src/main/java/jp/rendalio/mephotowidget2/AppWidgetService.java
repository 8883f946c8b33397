/*
 * Runs a home-screen photo clock widget from a started service. Each start intent is one of three
 * events: a first "start", a repeating "interval" tick, or a tap (ACTION_BTNCLICK). All three end
 * in setLayout, which draws, and setIntervalTime, which re-arms. Settings live in one
 * SharedPreferences file under keys made of a prefix plus the widget id, so every widget shares
 * this service, its fields and the DLlist cache of photo paths. setIntervalTime arms a repeating
 * AlarmManager alarm per widget, and that alarm comes back into onStartCommand as "interval".
 * setLayout rescans the widget's photo folder, then either rotates photos through RemoteViews for
 * the analog skin or composes a clock bitmap from a skin package's drawables for the digital skin.
 * A runtime receiver tracks screen on/off and applies new settings sent by ACTION_BCAST
 * broadcasts.
 */
package jp.rendalio.mephotowidget2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * One service instance serves every widget, so per-widget state goes into preferences and into
 * DLlist keyed by id. The plain fields hold whatever the most recent start intent or broadcast
 * left in them.
 */
public class AppWidgetService extends Service {
	/**
	 * Action of the settings broadcasts handled in b_Receiver. Their extras carry mSetOk,
	 * mTypeAnalog, mPackage, mPhotoNum, widgetSize, the widget id and seletedColor.
	 */
	private static final String ACTION_BCAST      = "jp.rendalio.mephotowidget2.AppWidgetService.BCAST";
	/**
	 * Action put on the tap intent that both drawing paths attach to R.id.frame0. onStartCommand
	 * treats it as a tap: it draws with touch=true, opens an activity and re-arms the alarm with 8
	 * seconds.
	 */
	private static final String ACTION_BTNCLICK = "jp.rendalio.mephotowidget2.AppWidgetService.ACTION_BTNCLICK";

	/**
	 * Extra milliseconds of photo animation for each photo count, indexed by the stored
	 * KEY_DISPLAYPHOTONUM. setIntervalTime adds this entry to the repeat period, so the stored
	 * count has to stay within 0 to 3.
	 */
	private static final int [] ANIMATION_DURATION = {0, 1300, 2500, 3600};

	/**
	 * Name of the one preferences file. Every per-widget key below is stored as prefix plus widget
	 * id, so "_effectTime" for widget 12 becomes "_effectTime12".
	 */
	private static final String PREF_KEY         = "prefSkin";
	/**
	 * A single global key, not one per widget; onStartCommand overwrites it with the id of
	 * whichever widget it handled last.
	 */
	private static final String KEY_ID           = "EXTRA_APPWIDGET_ID";
	private static final String KEY_TEXT         = "text";
	private static final String KEY_TEXT_MTYPE   = "mtype";
	private static final String KEY_TEXT_MPACKAGE= "mpackage";
	private static final String KEY_IS24         = "_is24";
	private static final String KEY_ISANALOG     = "_isAnalog";
	private static final String KEY_ISRELOAD     = "_isReload";
	private static final String KEY_ISCONFIGOPEN = "_isConfig";
	private static final String KEY_DATETYPE     = "_dateType";
	private static final String KEY_STORAGETYPE  = "_storageType";
	private static final String KEY_STORAGEPATH  = "_storagePath";
	private static final String KEY_SAVEDSTORAGEPATH  = "_savedstoragePath";
	private static final String KEY_EFFECTTYPE   = "_effectType";
	private static final String KEY_EFFECTTIME   = "_effectTime";
	/**
	 * Index, into the widget's DLlist entry, of the first photo shown. setLayout_analog moves it
	 * forward by the photo count after each non-tap draw, wrapping around the list length.
	 */
	private static final String KEY_DISPLAYIMAGE0= "_displayImage0";
	private static final String KEY_DISPLAYIMAGE1= "_displayImage1";
	private static final String KEY_DISPLAYIMAGE2= "_displayImage2";
	private static final String KEY_DISPLAYIMAGE3= "_displayImage3";
	/**
	 * Number of photo slots. Only 2 and 3 get their own layouts; any other value is drawn as one
	 * photo. The same value indexes ANIMATION_DURATION.
	 */
	private static final String KEY_DISPLAYPHOTONUM = "_displayphotonum";
	private static final String KEY_IMAGE00      = "_image00";
	/**
	 * When this per-widget value equals 1, every interval tick or tap also starts
	 * PicasaDownloadService for that widget.
	 */
	private static final String KEY_GALBUM_STATUS  = "_gAlbumStatus";

	/**
	 * Target opened by a tap: KEY_ALARM2 holds a package name and KEY_ALARM3 a class name.
	 * isActionSet requires both, otherwise the tap opens the config panel. KEY_ALARM1 is not read
	 * in this class.
	 */
	private static final String KEY_ALARM1       = "alarmApli_appname1";
	private static final String KEY_ALARM2       = "alarmApli_packageName1";
	private static final String KEY_ALARM3       = "alarmApli_className1";

	private static final String CONFIG_PACKAGENAME  = "jp.rendalio.mephotowidget2";
	private static final String CONFIG_ACTIVITYNAME = "jp.rendalio.mephotowidget2.ConfigPanelActivity";

	/**
	 * Fallback skin names, used when the chosen skin package is gone. The analog name "empty" is
	 * used unchanged as a drawable name. The digital name gets suffixes such as "_back", "_colon"
	 * or "_3".
	 */
	private static final String DATA_COLORDEFAULT_ANALOG  = "empty";
	private static final String DATA_COLORDEFAULT_DIGITAL = "digitalclock01";
	
	/**
	 * Stored per widget and copied into every intent this service builds. getLayoutXml maps 1 and
	 * 2 to the larger layout, and the analog path appends the value to the frame drawable name.
	 */
	private static final String PREF_WIDGETSIZE_KEY = "widgetSize";

	final String FILTER_IMAGES = ".+\\.(PNG|png|JPEG|jpeg)$";

	private String checkColor = "";
	private String clockNo = "00";
	String TAG_KEY = "MePhotoWidgetService";
	int _isAnalog = 1;
	int _is24     = 1;
	int _dateType = 0;

	/**
	 * Static, so the colour last passed to getLayoutXml is shared by every instance of the
	 * service.
	 */
	private static String coldata = "";
	private Timer timer;
	private Calendar cal;

	SharedPreferences pref;
	SharedPreferences.Editor	prefEditor;
	/**
	 * Alarm intent and manager of the widget armed most recently. onDestroy and the receiver's
	 * shutdown cancel through these two fields, so they reach only that widget's alarm.
	 */
	PendingIntent	alertPendingIntent;
	AlarmManager	am;

	AlarmPanelDetect mAP;
	static int mID;

	String KEY_GALBUM_DL_DIR = "_gAlbumDownloadDir";

	/**
	 * Default for KEY_EFFECTTIME when the key is absent. The start and tap paths discard the value
	 * they read, and the start path writes the key, so interval ticks normally find a stored value
	 * in seconds.
	 */
	private int TIMER_INTERVAL = 8500;
	Handler handler = new Handler();

	/**
	 * Set by b_Receiver from screen on/off broadcasts. While it is false, setLayout draws nothing,
	 * but alarms keep arriving and keep being re-armed.
	 */
	private boolean isScreenOn = true;

    boolean BCFlag=false;
    boolean isReceiverRegistered = false;
    /**
     * Last mSetOk value taken from a settings broadcast. False unregisters the receiver and
     * cancels the alarm.
     */
    boolean mSetOk=true;
    /**
     * Cache of image paths per widget, keyed by the widget id as a decimal string, for example
     * "12". setLayout refills it on every draw that has a storage path; getFilePath and
     * getFileListLength read it.
     */
    HashMap<String, ArrayList<String>> DLlist = new HashMap<String, ArrayList<String>>();

    UsePhotoFile _photoFiles;

	@Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG_KEY, "AddKimura------------OnStartCommand");

		String colorDefalut = "";
		String inittype = "";
		int layout      = 0;
		String mType    = "";
		String mPackage = "";
		int mPhotoNum = 0;
		int widgetSize  = 0;
		boolean intervalFlag = true;

		inittype = intent.getStringExtra("initType");
		widgetSize = intent.getIntExtra(PREF_WIDGETSIZE_KEY, 0);
        Log.d(TAG_KEY, ">>>>>>>>>>>>>>>>" + " onStartCommand  widgetSize = " + widgetSize);
        
		// Replaced by "" so the equals checks below also work for intents without initType, which
		// includes taps.
		if( inittype == null ){
			inittype = "";
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BCAST);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// From Android 13, a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Every tick comes through
		// here, so it is registered only when it is not registered yet.
		if (!isReceiverRegistered) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver( b_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver( b_Receiver, filter);
			}
			isReceiverRegistered = true;
		}

        Log.d(TAG_KEY, "mPackage1 = " + mPackage);

		// Widget id taken from the extras. getInt returns 0 when the extra is missing, and each
		// branch reads it again.
		int appWidgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

		// First start for a widget: each setting is read with its default and written straight
		// back, so every per-widget key exists before the first draw. A new widget, for example,
		// gets effect time 15, effect type 1 and isReload true.
		if( inittype.equals("start") == true ){
            Log.d(TAG_KEY, "mPackage2 = " + mPackage);

	    	mPackage = this.getPackageName();
	        mPhotoNum = 0;
			intervalFlag = true;

			// mID is static, so it holds the start id of the last widget started, whichever widget
			// that was.
			mID = startId;
			mAP = new AlarmPanelDetect(getApplicationContext());
			Log.d(TAG_KEY, "Alarm panel type = "+ mAP.getVendor());
			Log.d(TAG_KEY, "Widget Start 1 ");

			_photoFiles = new UsePhotoFile();

			Bundle extras = intent.getExtras();
			Log.d(TAG_KEY, "Widget Start 1-1 ");
			if( extras != null ){
				Log.d(TAG_KEY, "Widget Start 1-2 ");

				Log.d(TAG_KEY, "Widget Start 1-3 ");
			}

			appWidgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

			Log.d(TAG_KEY, "Widget Start 2" + " appWidgetID=" + appWidgetID);

			pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
			String  getPrefColor       = pref.getString( KEY_TEXT + appWidgetID, "" );
			int     storageType        = pref.getInt( KEY_STORAGETYPE + appWidgetID, 0 );
			String  storagePath        = pref.getString( KEY_STORAGEPATH + appWidgetID, "" );
			String  savedstoragePath   = pref.getString( KEY_SAVEDSTORAGEPATH + appWidgetID, "" );
			int     effectType         = pref.getInt( KEY_EFFECTTYPE + appWidgetID, 1 );
			int     effectTime         = pref.getInt( KEY_EFFECTTIME + appWidgetID, 15 );
			int     displayImage0      = pref.getInt( KEY_DISPLAYIMAGE0 + appWidgetID, 0 );
			int     displayImage1      = pref.getInt( KEY_DISPLAYIMAGE1 + appWidgetID, 0 );
			int     displayImage2      = pref.getInt( KEY_DISPLAYIMAGE2 + appWidgetID, 0 );
			int     displayImage3      = pref.getInt( KEY_DISPLAYIMAGE3 + appWidgetID, 0 );

			int     imageNum           = pref.getInt( KEY_IMAGE00 + appWidgetID, 0 );
			boolean isReload           = pref.getBoolean( KEY_ISRELOAD + appWidgetID, true );

			Log.d(TAG_KEY, "Widget Start getPrefColor = " + getPrefColor);

			// A stored skin name means the widget was already configured, so its type, skin
			// package and photo count are loaded. Otherwise mType stays "" and mPackage is this
			// app, which setLayout turns into the default analog skin.
			if( getPrefColor != "" ) {
				colorDefalut = getPrefColor;

				Log.d(TAG_KEY, "Widget Start 3-0 mType = " + mType);
				Log.d(TAG_KEY, "Widget Start 3-0 mPackage mPackage = " + mPackage);
				mType    = pref.getString( KEY_TEXT_MTYPE + appWidgetID, "" );
				mPackage = pref.getString( KEY_TEXT_MPACKAGE + appWidgetID, mPackage );
				mPhotoNum = pref.getInt( KEY_DISPLAYPHOTONUM + appWidgetID, mPhotoNum);

				Log.d(TAG_KEY, "Widget Start 3-1 mType = " + mType);
				Log.d(TAG_KEY, "Widget Start 3-1 mPackage = " + mPackage);
				Log.d(TAG_KEY, "Widget Start 3-1 mPhotoNum = " + mPhotoNum);
			}else{
				Log.d(TAG_KEY, "Widget Start 3-2 mType = " + mType);
				Log.d(TAG_KEY, "Widget Start 3-2 mPhotoNum = " + mPhotoNum);
			}

			prefEditor = pref.edit();
			// The config-open flag is cleared here. While it is true, setLayout skips drawing this
			// widget.
			prefEditor.putBoolean( KEY_ISCONFIGOPEN + appWidgetID, false );

			prefEditor.putString( KEY_TEXT + appWidgetID,  colorDefalut );
			prefEditor.putString( KEY_TEXT_MTYPE + appWidgetID, mType );
			prefEditor.putString( KEY_TEXT_MPACKAGE + appWidgetID, mPackage );
			prefEditor.putInt( KEY_DISPLAYPHOTONUM + appWidgetID, mPhotoNum );
			prefEditor.putInt( KEY_STORAGETYPE + appWidgetID, storageType );
			prefEditor.putString( KEY_STORAGEPATH + appWidgetID, storagePath );
			prefEditor.putString( KEY_SAVEDSTORAGEPATH + appWidgetID, savedstoragePath );
			prefEditor.putInt( KEY_EFFECTTYPE + appWidgetID, effectType );
			prefEditor.putInt( KEY_EFFECTTIME + appWidgetID, effectTime );
			prefEditor.putInt( KEY_DISPLAYIMAGE0 + appWidgetID, displayImage0 );
			prefEditor.putInt( KEY_DISPLAYIMAGE1 + appWidgetID, displayImage1 );
			prefEditor.putInt( KEY_DISPLAYIMAGE2 + appWidgetID, displayImage2 );
			prefEditor.putInt( KEY_DISPLAYIMAGE3 + appWidgetID, displayImage3 );

			prefEditor.putInt( KEY_IMAGE00 + appWidgetID, imageNum );
			prefEditor.putBoolean( KEY_ISRELOAD + appWidgetID, isReload );
			// The size sent with the start intent is saved, because later ticks and taps read it
			// back from preferences instead of from their own extras.
			prefEditor.putInt(PREF_WIDGETSIZE_KEY+appWidgetID,widgetSize);
			prefEditor.commit();

			layout = getLayoutXml(colorDefalut, widgetSize);

		} else if (inittype.equals("interval") ||
				intent.getAction().equals(ACTION_BTNCLICK) == true) {
			intervalFlag = false;
			Log.d(TAG_KEY, "Widget Start interval mPhotoNum = " + mPhotoNum);
			appWidgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
			String  getPrefColor       = pref.getString( KEY_TEXT + appWidgetID, "" );
			mType    = pref.getString( KEY_TEXT_MTYPE + appWidgetID, "" );
			mPackage = pref.getString( KEY_TEXT_MPACKAGE + appWidgetID, "" );
			mPhotoNum = pref.getInt( KEY_DISPLAYPHOTONUM + appWidgetID, 0);
			Log.d(TAG_KEY, "mPackage = " + mPackage);
			Log.d(TAG_KEY, "mPhotoNum = " + mPhotoNum);

			widgetSize = pref.getInt(PREF_WIDGETSIZE_KEY+appWidgetID,0);
			if( getPrefColor != "" ) {
				colorDefalut = getPrefColor;
			}

			// Status 1 makes every tick or tap also start the download service for this widget,
			// with the id passed in "appWidgetID".
			int status = pref.getInt(KEY_GALBUM_STATUS + intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), 0);
			if( status == 1 ){
				Intent sIntent = new Intent(this, PicasaDownloadService.class);
				sIntent.putExtra("appWidgetID", intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
				startService(sIntent);
			}

			layout = getLayoutXml(colorDefalut, widgetSize);

			// Id 0, which is also what getInt returns when the extra is absent, re-creates mID and
			// mAP and sets intervalFlag back to true before drawing.
			if( intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) == 0 ) {
				int dbg = 0;

				if( intent.getExtras() != null ) {
					dbg = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				}
				Log.d(TAG_KEY, "AddKimura------------OnStartCommand:check widget id -> " + dbg);

				appWidgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				intervalFlag = true;
				mID = startId;
				mAP = new AlarmPanelDetect(getApplicationContext());

				layout = getLayoutXml(colorDefalut, widgetSize);
			}

		}

		// Shared tail for all three events. The analog flag, 24-hour flag and date type are
		// written for the widget (24-hour true and date type 0 by default), and KEY_ID is set to
		// this widget.
		if( inittype.equals("start") == true || inittype.equals("interval") == true ||
				intent.getAction().equals(ACTION_BTNCLICK) == true) {
			boolean isAnalog;
			if( mType.equals("analog") ){
				isAnalog = true;
			}else{
				isAnalog = false;
			}

			boolean is24      = pref.getBoolean( KEY_IS24 + appWidgetID, true );
			int dateType      = pref.getInt( KEY_DATETYPE + appWidgetID, 0 );
			SharedPreferences.Editor editor     = pref.edit();
			editor.putBoolean( KEY_ISANALOG + appWidgetID, isAnalog );
			editor.putBoolean( KEY_IS24 + appWidgetID, is24 );
			editor.putInt( KEY_DATETYPE + appWidgetID, dateType );
			editor.putInt( KEY_ID, appWidgetID );
			editor.commit();

			Log.d("Button", "isActionSet " + KEY_ALARM2 + appWidgetID + "=" + pref.getString(KEY_ALARM2 + appWidgetID, ""));
			Log.d("Button", "isActionSet " + KEY_ALARM3 + appWidgetID + "=" + pref.getString(KEY_ALARM3 + appWidgetID, ""));

			if( layout == 0 ) {
				layout = getLayoutXml(colorDefalut, widgetSize);
			}

			Intent serviceIntent = new Intent(this, AppWidgetService.class);

			// Start and interval both draw and then re-arm. Start always uses 10 seconds; interval
			// uses the stored effect time. With a stored 15 and three photos, each tick repeats
			// every 15000 + 3600 + 2000 = 20600 ms, and the alarm is re-armed on every tick.
			if (inittype.equals("start") || inittype.equals("interval")) {
				int effectTime = pref.getInt(KEY_EFFECTTIME + appWidgetID, TIMER_INTERVAL);
				if (inittype.equals("start")) {
					effectTime = 10;
				}
				setLayout(intent, layout, widgetSize, intervalFlag, colorDefalut, mType, mPackage, mPhotoNum);

				serviceIntent = setIntervalTime(serviceIntent, intent, appWidgetID, effectTime, layout, widgetSize, intervalFlag, colorDefalut, mType, mPackage, mPhotoNum);
			}else if( intent.getAction().equals(ACTION_BTNCLICK) == true ) {
				setLayout(intent, layout, widgetSize, false, colorDefalut, mType, mPackage, mPhotoNum);

				int effectTime = pref.getInt(KEY_EFFECTTIME + appWidgetID, TIMER_INTERVAL);
				effectTime = 8;

				serviceIntent = setIntervalTime(serviceIntent, intent, appWidgetID, effectTime, layout, widgetSize, intervalFlag, colorDefalut, mType, mPackage, mPhotoNum);
			}
		}

		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Builds the widget's "interval" intent, cancels any alarm already armed with the same
	 * PendingIntent, and arms a repeating RTC alarm. The PendingIntent is also kept in
	 * alertPendingIntent, and the intent armed is returned.
	 */
	public Intent setIntervalTime(Intent serviceIntent, Intent arg_intent, int appWidgetID, int arg_effectTime, int layout, int widgetSize, boolean fromFlg, String colorDefalut, String mType, String mPackage, int mPhotoNum) {

		serviceIntent.putExtra("initType","interval");
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		serviceIntent.putExtra("layout", layout);
		serviceIntent.putExtra("mType",  mType);
		serviceIntent.putExtra("mPackage",  mPackage);
		serviceIntent.putExtra("mPhotoNum",  mPhotoNum);
		serviceIntent.putExtra("touch", false);

        Log.d(TAG_KEY, ">>>>>>>>>>>>>>>>" + "  widgetSize1 = " + widgetSize);
		serviceIntent.putExtra(PREF_WIDGETSIZE_KEY, widgetSize);

		// A type unique to the widget, together with the widget id as request code, keeps each
		// widget's PendingIntent separate. FLAG_UPDATE_CURRENT replaces the extras of an existing
		// one with the ones just set.
		String dummy = "dummy" + appWidgetID;
		serviceIntent.setType(dummy);

		alertPendingIntent = PendingIntent.getService(this, appWidgetID, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Cancelling first means a repeated call replaces the widget's schedule rather than adding
		// a second alarm.
		am.cancel(alertPendingIntent);

		// arg_effectTime is in seconds. For example, 10 gives 10000 ms before the animation time
		// and margin are added.
		long mytime = arg_effectTime * 1000;
		Log.d(TAG_KEY, "!!");
		Log.d(TAG_KEY, "!!");
		Log.d(TAG_KEY, "interval time = " + mytime);
		Log.d(TAG_KEY, "!!");
		Log.d(TAG_KEY, "!!");
		Log.d(TAG_KEY, "!!");

		long now = System.currentTimeMillis();
		long l = now / TIMER_INTERVAL * TIMER_INTERVAL + mytime;

		// The stored photo count indexes ANIMATION_DURATION below, so a count outside 0 to 3 would
		// not fit the four-entry array.
		int displayNum =pref.getInt(KEY_DISPLAYPHOTONUM + appWidgetID, 0);
		Log.d(TAG_KEY, "///displayNum = " + displayNum);

		// the repeat interval also covers the photo animation plus a margin
		mytime = mytime + ANIMATION_DURATION[displayNum] + 2000;
		// RTC alarms do not wake the device. The first delivery comes one full period after now,
		// and later deliveries come at the same period.
		am.setRepeating(AlarmManager.RTC, now + mytime, mytime, alertPendingIntent);

		return serviceIntent;
	}

	/**
	 * Returns true at once for this app's own package. Otherwise it lists activities that answer
	 * ACTION_MAIN with CATEGORY_INFO, and reports true when any of their package names contains
	 * packageName as a substring.
	 */
	public boolean isPackageInstalled(String packageName){

		boolean v_ret = false;

		if( packageName.equals(this.getPackageName()) ){
			return true;
		}

		String [] v_list;
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_INFO);

		PackageManager pm = this.getPackageManager();
		final List<ResolveInfo> appInfoList = pm.queryIntentActivities(intent, 0);

		Log.d(TAG_KEY, "appInfoList.size() = " + appInfoList.size());

		for (ResolveInfo ai : appInfoList ) {
			String app_name = (ai.loadLabel(pm).toString() != null) ? ai.loadLabel(pm).toString() : "noname";

			v_list = new String[]{ai.activityInfo.applicationInfo.packageName, app_name, ai.activityInfo.name};
			Log.d(TAG_KEY, "**packageName = " + v_list[0]);
			if( v_list[0].indexOf(packageName) != -1 ){
				Log.d(TAG_KEY, " * package = " + v_list[0]);
				v_ret = true;
				break;
			}
		}

		return v_ret;
	}

	/**
	 * Refreshes the widget's photo list, settles which skin to use, stores the analog flag, and
	 * hands off to setLayout_analog or setLayout_digital. Nothing is drawn while the widget's
	 * config is open or while the screen is off.
	 */
	public void setLayout(Intent intent, int layout, int widgetSize, boolean fromFlg, String colorDefalut, String mType, String mPackage, int mPhotoNum) {

		int appWidgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

		if( pref.getBoolean(KEY_ISCONFIGOPEN + appWidgetID, false) == true) {
			Log.d(TAG_KEY, "setLayout bye!!");
		} else if(isScreenOn == false) {
			Log.d(TAG_KEY, "screen OFF bye!!");
		} else {

			String  storagePath        = pref.getString( KEY_STORAGEPATH + appWidgetID, "" );
			String  savedstoragePath        = pref.getString( KEY_SAVEDSTORAGEPATH + appWidgetID, "" );
			boolean isReload           = pref.getBoolean( KEY_ISRELOAD + appWidgetID, true );

			Log.d(TAG_KEY, "setLayout storagePath = " + storagePath);
			Log.d(TAG_KEY, "*");
			Log.d(TAG_KEY, "*");
			Log.d(TAG_KEY, "Google+ dir = " + pref.getString(KEY_GALBUM_DL_DIR + appWidgetID, ""));
			Log.d(TAG_KEY, "*");
			Log.d(TAG_KEY, "*");
			// With a storage path set, the folder is scanned on every draw in both branches, so
			// photos added or removed show up on the next tick. The second branch also saves the
			// path as the last one used when it has changed.
			if( storagePath.equals("") == false ) {

				Log.d(TAG_KEY, "HASHMAP==================" + DLlist.size());

				if( isKeyStored(appWidgetID) == false ) {
					addFileList(appWidgetID, storagePath);
					int v_imageFiles = getFileListLength(appWidgetID);
					Log.d(TAG_KEY, "_photoFile0 length = " + v_imageFiles);
				}else {
					int displayImage0 = pref.getInt(KEY_DISPLAYIMAGE0 + appWidgetID, 0);
					if( displayImage0 == 0 ){
					}

					addFileList(appWidgetID, storagePath);
					int v_imageFiles = getFileListLength(appWidgetID);
					Log.d(TAG_KEY, "_photoFile0 length = " + v_imageFiles);

					if (storagePath.equals(savedstoragePath) == false) {
						Log.d(TAG_KEY, "RELOAD ");

						SharedPreferences.Editor editor = pref.edit();
						editor.putString(KEY_SAVEDSTORAGEPATH + appWidgetID, storagePath);
						editor.commit();
					}

				}
			}

			// Fallbacks: with no package, this app's own skins are used; with no type either, the
			// widget becomes analog with the "empty" skin. An empty skin name forces the same
			// analog default whatever package and type were set.
			if( mPackage.equals("") == true ){
				mPackage = this.getPackageName();
				if( mType.equals("") ){
					colorDefalut = DATA_COLORDEFAULT_ANALOG;
					mType = "analog";
				}
			}

			if( colorDefalut.equals("") == true ){
				mPackage = this.getPackageName();
				colorDefalut = DATA_COLORDEFAULT_ANALOG;
				mType = "analog";
			}

			boolean isAnalog;
			if (mType.equals("analog")) {
				isAnalog = true;
			} else {
				isAnalog = false;
			}
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(KEY_ISANALOG + appWidgetID, isAnalog);
			editor.commit();

			// A skin package that can no longer be found falls back to this app's default skin of
			// the same type: "empty" for analog, "digitalclock01" otherwise.
			if( isPackageInstalled(mPackage) == false ){
				Log.d(TAG_KEY, "setLayout NO SKIN DATA " + mPackage + ", " + colorDefalut);

				mPackage = this.getPackageName();
				if (mType.equals("analog")) {
					colorDefalut = DATA_COLORDEFAULT_ANALOG;
				}else{
					colorDefalut = DATA_COLORDEFAULT_DIGITAL;
				}
			}

			// A type other than "analog" or "digital" draws nothing, and the widget keeps its
			// previous views.
			if (mType.equals("analog")) {
				Log.d(TAG_KEY, "setLayout ANALOG***************");
				setLayout_analog(intent,  layout, widgetSize, fromFlg, colorDefalut, mType, mPackage, mPhotoNum);
			} else if( mType.equals("digital") ){
				Log.d(TAG_KEY, "setLayout DIGITAL**************");
				setLayout_digital(intent, layout, widgetSize, fromFlg, colorDefalut, mType, mPackage, mPhotoNum);
			} else {
				Log.d(TAG_KEY, "setLayout NONE*****************");
			}
		}
	}

	/**
	 * True once addFileList has stored a list for this widget. In this class only deleteFileList
	 * removes an entry.
	 */
	public boolean isKeyStored(int arg_widgetId){

		Log.d(TAG_KEY, "isKeyStored arg_widgetId = " + arg_widgetId);

		String v_key = "" + arg_widgetId;
		return DLlist.containsKey(v_key);
	}

	/**
	 * Scans arg_path and replaces the widget's cached list. When the path is not a directory, any
	 * earlier list for the widget stays. The returned flag is never set to true; callers read the
	 * outcome through getFileListLength.
	 */
	public boolean addFileList(int arg_widgetId, String arg_path){

		boolean v_ret = false;
		String v_key = "" + arg_widgetId;
		ArrayList<String> v_fileList;
		File v_dir = new File(arg_path);

		Log.d(TAG_KEY, "addFileList arg_widgetId = " + arg_widgetId + "arg_path = " + arg_path);

		if( v_dir.isDirectory() == true ){
			v_fileList = getFileList(arg_path);
			Log.d(TAG_KEY, "addFileList v_fileList = " + v_fileList.size());
			Log.d(TAG_KEY, "addFileList DLlist 0 = " + DLlist.size());
			if( v_fileList != null ){
				DLlist.put(v_key, v_fileList);
				Log.d(TAG_KEY, "addFileList DLlist 1 = " + DLlist.size());
			}
		}
		return v_ret;
	}


	/**
	 * Returns the full paths of image files directly in arg_path, or null if it is not a
	 * directory. jpg/jpeg and png match in any case.
	 */
	private ArrayList<String> getFileList(String arg_path) {

		ArrayList<String> v_ret = new ArrayList<String>();
		File v_path = new File(arg_path + File.separator);
        Log.d(TAG_KEY, "getFileList file0 = " + v_path.getPath());

        FileSearch mFileSearch = new FileSearch();
        if( v_path.isDirectory() ) {
            // Entries from FileSearch are narrowed below to plain files and then by name suffix.
            // The result keeps the order of this listing.
            File[] v_fileList = mFileSearch.listFiles(v_path.getPath(), "*", false, false);
            Log.d(TAG_KEY, "getFileList file1 = " + v_path.getPath());
            Log.d(TAG_KEY, "getFileList v_fileList = " + v_fileList.length);

			ArrayList<File> list = new ArrayList<File>();
			for(int i = 0; i < v_fileList.length; i++){
				if( v_fileList[i].isFile() == true ){
					list.add(v_fileList[i]);
				}
			}

			for (final File v_photoFile : list) {
				if (v_photoFile.isFile()) {

					if (v_photoFile.getName().toLowerCase().endsWith("jpg") == true ||
							v_photoFile.getName().toLowerCase().endsWith("jpeg") == true) {
						Log.d(TAG_KEY, "getFileList file = " + v_photoFile.getPath());

						v_ret.add(v_photoFile.getPath());
					} else if (v_photoFile.getName().toLowerCase().endsWith("png") == true) {
						Log.d(TAG_KEY, "getFileList file = " + v_photoFile.getPath());

						v_ret.add(v_photoFile.getPath());
					}
				}
	        }
        } else {
        	v_ret = null;
        }
        return v_ret;
	}

    /**
     * Orders File objects newest first by last-modified time, subtracting the two timestamps.
     */
    Comparator comparatorSortDate = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {

            File v1 = (File)o1;
            File v2 = (File)o2;

            return (int) (v2.lastModified() - v1.lastModified());
        }
    };

	/**
	 * Precondition: the widget has a cached list and arg_num is in 0 to size-1. setLayout_analog
	 * meets this by taking every index modulo the list length.
	 */
	public String getFilePath(int arg_widgetId, int arg_num) {
		String v_key = "" + arg_widgetId;
		ArrayList<String> v_fileList = DLlist.get(v_key);

		String v_ret = v_fileList.get(arg_num);
		return v_ret;
	}

	/**
	 * Drops the widget's cached list. isKeyStored is false afterwards until addFileList stores a
	 * new one.
	 */
	public void deleteFileList(int arg_widgetId){
		String v_key = "" + arg_widgetId;

		DLlist.remove(v_key);
	}

	/**
	 * Returns 0 both for a widget with no cached list and for a folder with no matching images.
	 */
	public int getFileListLength(int arg_widgetId){
		String v_key = "" + arg_widgetId;
		ArrayList<String> v_fileList = DLlist.get(v_key);
		if( v_fileList == null ){
			return 0;
		}
		return v_fileList.size();
	}

	/**
	 * Fills one to three photo slots with the current and the next photo, so the layouts can
	 * animate between them, and wires the tap intent. On non-tap calls it also moves the photo
	 * index forward, sets the skin frame and pushes the views to the widget.
	 */
	public void setLayout_analog(Intent intent, int layout, int widgetSize, boolean fromFlg, String colorDefalut, String mType, String mPackage, int mPhotoNum) {

		Date dt = new Date();
		Calendar cal = Calendar.getInstance();

		cal.setTime(dt);
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int dw = cal.get(Calendar.DAY_OF_WEEK);
		int calhh = cal.get(Calendar.HOUR_OF_DAY);
		int calmm = cal.get(Calendar.MINUTE);

		int appWidgetID   = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		pref              = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		boolean is24      = pref.getBoolean( KEY_IS24 + appWidgetID, true );
		int dateType      = pref.getInt( KEY_DATETYPE + appWidgetID, 0 );
		Log.d(TAG_KEY," appWidgetID = "+appWidgetID);
		Log.d(TAG_KEY," is24 = "+is24);
		Log.d(TAG_KEY," dateType = "+dateType);

		Float v_unitmin  = (float) (360/60);
		Float v_unithour = (float) (360/12);
		Float angle_min  = calmm * v_unitmin;
		Float angle_hour = (calhh % 12) * v_unithour + calmm * (v_unithour/60);
		Log.d(TAG_KEY, "setLayout time " + calhh % 12 + ":" + calmm + "    angle_min = " + angle_min + "   angle_hour = " + angle_hour);

		Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = BITMAP_CONFIG;
		options.inScaled = false;
		RemoteViews view = new RemoteViews(this.getPackageName(), layout);

		String storagePath = pref.getString( KEY_STORAGEPATH + appWidgetID, "" );
		int displayNum = pref.getInt( KEY_DISPLAYPHOTONUM + appWidgetID, 0);
		// Target edge in pixels for each slot, passed to getScaledImage. The branches below set
		// that size and show or hide photoarea1, photoarea2 and frameLayout03 according to the
		// count.
		float [] v_imageSizeArray = {700.0F, 700.0F, 700.0F};
		ImageView.ScaleType [] v_type = {ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP};

		// Three photos: slot 0 is decoded to fit 700 px and slots 1 and 2 to fit 450 px.
		if( displayNum == 3 ){

			float [] v_image = {700.0F, 450.0F, 450.0F};
			v_imageSizeArray = v_image;

			ImageView.ScaleType [] type = {ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP};
			v_type = type;

			view.setInt(R.id.photoarea1, "setVisibility", View.VISIBLE);
			view.setInt(R.id.photoarea2, "setVisibility", View.VISIBLE);
			view.setInt(R.id.frameLayout03, "setVisibility", View.VISIBLE);

		}else if(displayNum == 2){

			float [] v_image = {700.0F, 700.0F, 700.0F};
			v_imageSizeArray = v_image;

			ImageView.ScaleType [] type = {ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_CENTER};
			v_type = type;

			view.setInt(R.id.photoarea1, "setVisibility", View.VISIBLE);
			view.setInt(R.id.photoarea2, "setVisibility", View.VISIBLE);
			view.setInt(R.id.frameLayout03, "setVisibility", View.GONE);

		}else{

			// Any count other than 2 or 3, including 0, is treated as 1, so the loop below fills
			// exactly one slot.
			displayNum = 1;
			float [] v_image = {700.0F, 700.0F, 700.0F};
			v_imageSizeArray = v_image;

			ImageView.ScaleType [] type = {ImageView.ScaleType.CENTER_CROP};
			v_type = type;

			view.setInt(R.id.photoarea1, "setVisibility", View.VISIBLE);
			view.setInt(R.id.photoarea2, "setVisibility", View.GONE);
			view.setInt(R.id.frameLayout03, "setVisibility", View.VISIBLE);
		}

		// Photos are drawn only when a folder is set and holds at least one image. The non-zero
		// length also keeps the modulo operations below from dividing by zero.
		if( storagePath.equals("") == false ) {

			int v_imageFiles = getFileListLength(appWidgetID);
				if( v_imageFiles > 0 ) {

				int displayImage0 = pref.getInt(KEY_DISPLAYIMAGE0 + appWidgetID, 0);

				Log.d(TAG_KEY, " KEY_DISPLAYPHOTONUM = " + displayNum);
				Log.d(TAG_KEY, " displayImage0 = " + displayImage0);

				int effectType = pref.getInt(KEY_EFFECTTYPE + appWidgetID, 1);
				// effectName picks the child layouts by name: effect type 1 gives
				// "layout_image0fadeout" and "layout_image0fadein" for slot 0, and any other type
				// gives the "none" variants.
				String effectName = "none";
				if (effectType == 1) {
					effectName = "fade";
				}

				// Slot i shows photo (index + i) and brings in photo (index + i + count), both
				// modulo the list length. With index 5, 3 photos and 7 files, the slots show 5, 6
				// and 0 and bring in 1, 2 and 3.
				for (int i = 0; i < displayNum; i++) {
					int v_num = (displayImage0 + i) % v_imageFiles;

					String v_path00 = getFilePath(appWidgetID, v_num);

					String v_path01 = getFilePath(appWidgetID, (v_num + displayNum) % v_imageFiles);
					Log.d(TAG_KEY, " v_path01 = " + v_path00);
					Log.d(TAG_KEY, " v_path02 = " + v_path01);

					// The outgoing photo goes into container "layoutImage<i>0" and the incoming
					// one into "layoutImage<i>1", both looked up by name. Calling removeAllViews
					// before addView keeps one child per container across redraws.
					if (new File(v_path00).exists() == true) {
						int id0 = getResources().getIdentifier("layoutImage" + i + "0", "id", this.getPackageName());
						Log.d(TAG_KEY, "layoutImage" + i + "0" + " = " + id0 );
						view.removeAllViews(id0);

						Bitmap v_bmp0 = getScaledImage(v_path00, v_imageSizeArray[i]);

						int id2 = getResources().getIdentifier("layout_image" + i + effectName + "out", "layout", this.getPackageName());
						RemoteViews v_c0 = new RemoteViews(this.getPackageName(), id2);
						v_c0.setImageViewBitmap(R.id.ImageView110, v_bmp0);

						view.addView(id0, v_c0);
						if( v_bmp0.isRecycled() == false ){
						}
					}
					if (new File(v_path01).exists() == true) {

						int id1 = getResources().getIdentifier("layoutImage" + i + "1", "id", this.getPackageName());
						Log.d(TAG_KEY, "layoutImage" + i + "1" + " = " + id1 );
						view.removeAllViews(id1);

						Bitmap v_bmp1 = getScaledImage(v_path01, v_imageSizeArray[i]);

						int id3 = getResources().getIdentifier("layout_image" + i + effectName + "in", "layout", this.getPackageName());
						RemoteViews v_c1 = new RemoteViews(this.getPackageName(), id3);
						v_c1.setImageViewBitmap(R.id.ImageView111, v_bmp1);

						view.addView(id1, v_c1);
						if( v_bmp1.isRecycled() == false ){
						}
					}
				}

				// Only non-tap draws move the index, so a tap leaves the same photos up. With
				// index 5, 3 photos and 7 files, the next tick starts at (5 + 3) % 7 = 1. isReload
				// is cleared at the same time.
				if (intent.getExtras().getBoolean("touch") == false) {
					SharedPreferences.Editor editor = pref.edit();
					int v_num = (displayImage0 + displayNum) % v_imageFiles;
					editor.putInt(KEY_DISPLAYIMAGE0 + appWidgetID, v_num);
					editor.putBoolean(KEY_ISRELOAD + appWidgetID, false);
					editor.commit();
				}
			}
		}

		if (colorDefalut == "") {
			colorDefalut = "frame_set_01_1";
		}

		Log.d(TAG_KEY, "getExtras = " + intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));

		// Tap target: this service with ACTION_BTNCLICK and touch=true. Using the widget id as
		// request code with FLAG_UPDATE_CURRENT gives each widget one tap PendingIntent, separate
		// from its alarm intent, which has a type and no action.
		Intent newintent = new Intent(this, AppWidgetService.class);
		newintent.setAction(ACTION_BTNCLICK);
		newintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
		newintent.putExtra("mType",  mType);
		newintent.putExtra("mPackage",  mPackage);
		newintent.putExtra("layout", layout);
		newintent.putExtra("mPhotoNum",  mPhotoNum);
		newintent.putExtra("touch", true);

        Log.d(TAG_KEY, ">>>>>>>>>>>>>>>>" + "  widgetSize2 = " + widgetSize);
		newintent.putExtra(PREF_WIDGETSIZE_KEY, widgetSize);

		PendingIntent pending = PendingIntent.getService(this, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), newintent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.frame0, pending);

		// On a tap, startDialogActivity1 opens the app chosen for the widget, or this app's config
		// panel when none is chosen.
		if(ACTION_BTNCLICK.equals(intent.getAction())){
			startDialogActivity1(view, intent, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
		}

		Log.d(TAG_KEY, "***mPackage = " + mPackage );


		int imageW = 288;
		int imageH = 288;
		Rect src = new Rect(0,0, imageW,imageH);
		Rect dst = new Rect(0,0, imageW,imageH);

		// The frame drawable name is "empty" unchanged, or the skin name plus "_" plus the size;
		// "frame_set_01_1" at size 2 gives "frame_set_01_1_2". getIdFromPackage returns -1 when
		// the package cannot be opened and 0 when it has no such drawable.
		String imagename = colorDefalut;
		if( colorDefalut.equals("empty") == false ) {
			imagename = colorDefalut + "_" + widgetSize;
			Log.d(TAG_KEY, mPackage + "                          imagename = " + imagename );
		}
		int resId      = getIdFromPackage(mPackage, imagename);

		String versionName   = "";
		float  versionNumber = 0;

		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(mPackage, 0);
			versionName = info.versionName;
			versionNumber = (float) Double.parseDouble(versionName);

		} catch (PackageManager.NameNotFoundException e){
		}

		Log.d(TAG_KEY, mPackage + "  versionName = " + versionName + ", versionNumber = " + versionNumber );

		// Tap calls stop here, so the widget keeps its current views and click intent until the
		// next non-tap draw.
		if( intent.getExtras().getBoolean("touch") == false) {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);

		view.setImageViewResource(R.id.frame0image, resId);

			manager.updateAppWidget(intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), view);
		}
	}

	/**
	 * Returns -1 when the file's EXIF data cannot be read, ORIENTATION_UNDEFINED when the
	 * orientation tag is absent, and the stored orientation code otherwise.
	 */
	public int readExifInterface(String arg_imagePath){
		ExifInterface v_exifInterface = null;
		int v_orientation = -1;

		try {
			v_exifInterface = new ExifInterface (arg_imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if( v_exifInterface != null ) {
			Log.d(TAG_KEY, "回転 ----> ");
			v_orientation = v_exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		}
		return v_orientation;
	}

	/**
	 * Decodes a photo subsampled to about arg_imageSize squared pixels. It then turns or mirrors
	 * the photo according to its EXIF orientation and scales it so it fits inside an arg_imageSize
	 * square. A file that exists but decodes to nothing is replaced by the dummy_3 placeholder.
	 */
	public Bitmap getScaledImage(String arg_imagePath, float arg_imageSize) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap v_ret = null;

		File v_file = new File(arg_imagePath);
		if( v_file.exists() == true ) {

			Matrix v_matrix = new Matrix();

			boolean v_rotateFlag = false;
			boolean v_mirrorFlag = false;
			int v_orientation = readExifInterface(arg_imagePath);
			// Each orientation code maps to the matrix that shows the photo upright. ROTATE_270
			// becomes a -90 degree turn, and TRANSPOSE a 90 degree turn followed by a vertical
			// flip.
			switch( v_orientation ) {
				case ExifInterface.ORIENTATION_NORMAL:
					Log.d(TAG_KEY, "readExifInterface ----> NORMAL");
					break;

				case ExifInterface.ORIENTATION_ROTATE_90:
					Log.d(TAG_KEY, "readExifInterface ----> 90");
					v_matrix.postRotate(90);
					v_rotateFlag = true;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					Log.d(TAG_KEY, "readExifInterface ----> 180");
					v_matrix.postRotate(180);
					v_rotateFlag = true;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					Log.d(TAG_KEY, "readExifInterface ----> 270");
					v_matrix.postRotate(-90);
					v_rotateFlag = true;
					break;

				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					v_matrix.postScale(-1, 1);
					v_mirrorFlag = true;
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					v_matrix.postScale(1, -1);
					v_mirrorFlag = true;
					break;

				case ExifInterface.ORIENTATION_TRANSPOSE:
					v_matrix.postRotate(90);
					v_matrix.postScale(1, -1);
					v_rotateFlag = true;
					v_mirrorFlag = true;
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					v_matrix.postRotate(-90);
					v_matrix.postScale(1, -1);
					v_rotateFlag = true;
					v_mirrorFlag = true;
					break;

				case ExifInterface.ORIENTATION_UNDEFINED:
					Log.d(TAG_KEY, "readExifInterface ----> ORIENTATION_UNDEFINED");
					break;
				default:
					break;
			}

			File v_file1 = new File(arg_imagePath);
			if( v_file1.exists() == true ) {
				BitmapFactory.decodeFile(arg_imagePath, options);

				int scale = 1;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(v_file1.getAbsolutePath(), options);
				scale = 1;

				// The pixel budget is the size squared, and the sample size is the rounded square
				// root of the overshoot. With size 700 the budget is 490000; a 4000x3000 photo is
				// 12000000 pixels, about 24.5 times over, whose root rounds to 5.
				int xpixel = (int) (arg_imageSize*arg_imageSize);
				if (options.outWidth * options.outHeight > xpixel) {
					double out_area = ((double) options.outWidth * options.outHeight) / xpixel;
					scale = (int) Math.round(Math.sqrt(out_area));
				}

				if (options.outWidth > arg_imageSize ||
						options.outHeight > arg_imageSize) {
					if (options.outWidth > options.outHeight) {
						Math.round(options.outHeight / arg_imageSize );
					} else {
						Math.round(options.outWidth / arg_imageSize );
					}
				}

				// BitmapFactory treats the sample size as a hint and may round it down to a power
				// of two, so the decoded size is only near the target. The uniform scale below
				// makes the final fit exact.
				options.inSampleSize = scale;
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				if( v_file1.exists() == true ) {
					v_ret = BitmapFactory.decodeFile(arg_imagePath, options);
					if (v_ret == null) {
						// a file that does not decode shows the placeholder
						v_ret = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_3, options);
					}

					int v_width = v_ret.getWidth();
					int v_height = v_ret.getHeight();
					if( v_rotateFlag == true || v_mirrorFlag == true ){
						// The scale fits the longer side to the target and may also enlarge. A
						// decoded 1000x750 with target 700 gives 0.7 and becomes 700x525; a
						// 350x200 gives 2.0 and becomes 700x400. Because the scale is uniform, a
						// 90 degree turn does not change the fit.
						float v_scale = Math.min(arg_imageSize/v_width, arg_imageSize/v_height);
						v_matrix.postScale(v_scale, v_scale);
						Log.d(TAG_KEY, "rotate w=" + v_width + ", h=" + v_height + ", scale=" + scale + ", scale=" + v_scale);
					}else{
						float v_scale = Math.min(arg_imageSize/v_width, arg_imageSize/v_height);
						v_matrix.postScale(v_scale, v_scale);
						Log.d(TAG_KEY, "rotate w=" + v_width + ", h=" + v_height + ", scale=" + scale + ", scale=" + v_scale);
					}

					if (v_ret.getWidth() < arg_imageSize && v_ret.getHeight() < arg_imageSize) {
						v_ret = Bitmap.createBitmap(v_ret, 0, 0, v_ret.getWidth(), v_ret.getHeight(), v_matrix, true);
					} else {
						v_ret = Bitmap.createBitmap(v_ret, 0, 0, v_width, v_height, v_matrix, true);
					}
				} else {
					v_ret = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_3, options);
				}

				Log.d(TAG_KEY, "." + "            getScaledImage w=" + v_ret.getWidth() + ", scale=" + scale);

			}else{
				v_ret = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_2, options);
			}
		}else{
			v_ret = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_2, options);
		}

		return v_ret;
	}

	/**
	 * Subsamples a photo to roughly half the screen in each direction, using the larger of the two
	 * ratios. A 4000 px wide photo on a 1080 px wide display gives 4000 / 540 = 7 across. No EXIF
	 * orientation is applied here.
	 */
	public Bitmap getScaledImage2(String arg_imagePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		Bitmap v_ret = null;

		File v_file = new File(arg_imagePath);
		if( v_file.exists() == true ) {
			BitmapFactory.decodeFile(arg_imagePath, options);

		}else{
			BitmapFactory.decodeResource(getResources(), R.drawable.dummy_2, options);
		}

		int scaleW = options.outWidth / (disp.getWidth()/2 );
		int scaleH = options.outHeight / (disp.getHeight()/2 );
		int scale  = Math.max(scaleW, scaleH);
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		if( v_file.exists() == true ) {
			v_ret = BitmapFactory.decodeFile(arg_imagePath, options);
		}else{
			v_ret = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_3, options);
		}

		Log.d(TAG_KEY, "." + "            getScaledImage w=" + v_ret.getWidth() + ", scale=" + scale);
		return v_ret;
	}

	/**
	 * Subsamples a resource so neither side is much above 550 px; 1200x800 gives max(2, 1) = 2.
	 * For images under 550 px both ratios are 0, which BitmapFactory treats as 1.
	 */
	public Bitmap getScaledImageFromId(Resources res, int id) {

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		BitmapFactory.decodeResource(res, id, options);

		int scaleW = options.outWidth / 550;
		int scaleH = options.outHeight / 550;
		int scale  = Math.max(scaleW, scaleH);

		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;

		Bitmap v_ret = BitmapFactory.decodeResource(res, id, options);
		Log.d(TAG_KEY, "getScaledImage w=" + v_ret.getWidth());
		return v_ret;
	}

	/**
	 * Writes the bitmap to a file in the app's private files directory, replacing any earlier file
	 * of that name. The quality argument has no effect for lossless PNG.
	 */
	public void saveBitmapToPng(String arg_filename, Bitmap arg_bitmap) {
		try {
			OutputStream v_outputStream = openFileOutput(arg_filename, MODE_PRIVATE);
			arg_bitmap.compress(Bitmap.CompressFormat.PNG, 100, v_outputStream);
			v_outputStream.flush();
			v_outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG_KEY, "saveBitmapToPng ERROR " + arg_filename);
		}
	}

	/**
	 * Returns null when the file cannot be opened or does not decode.
	 */
	public Bitmap loadPngToBitmap(String arg_filename) {
		Bitmap v_ret = null;
		try {
			InputStream v_inputStream = openFileInput(arg_filename);
			v_ret = BitmapFactory.decodeStream(v_inputStream);
			v_inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG_KEY, "loadPngToBitmap ERROR " + arg_filename);
		}
		return v_ret;
	}

	/**
	 * Falls back to this app's own resources when the package is not installed, so lookups by name
	 * then search this app instead.
	 */
	public Resources getResourcesFromPackage(String arg_package) {
		Resources otherResources = getResources();
		try {
			Log.d(TAG_KEY, "getResourcesFromPackage 01 package=" + arg_package);
			Context otherContext = createPackageContext(arg_package, Context.CONTEXT_IGNORE_SECURITY);
			otherResources = otherContext.getResources();
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG_KEY, "getResourcesFromPackage ERROR package=" + arg_package);
		}
		return otherResources;
	}

	/**
	 * Returns -1 when the package cannot be opened. Otherwise it returns the drawable id from
	 * getIdentifier, which is 0 when the package has no drawable of that name.
	 */
	public int getIdFromPackage(String arg_package, String arg_imageName) {
		int resId = -1;
		try {
			Context otherContext = createPackageContext(arg_package, Context.CONTEXT_IGNORE_SECURITY);
			Resources otherResources = getResourcesFromPackage(arg_package);
			Log.d(TAG_KEY, "getIdFromPackage 1 " + otherResources.getString(otherResources.getIdentifier("app_name", "string", arg_package)));
			resId      = otherResources.getIdentifier(arg_imageName, "drawable", arg_package);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG_KEY, "getIdFromPackage ERROR package=" + arg_package + ", name=" + arg_imageName);
		}
		return resId;
	}

	/**
	 * Composes a 288x168 clock image from the skin package's drawables. The background goes first,
	 * then the time digits and colon from left to right, then a date row underneath, each piece
	 * drawn at its natural size. The result reaches the widget through clock.png. Unlike the
	 * analog path, it also pushes an update on taps.
	 */
	public void setLayout_digital(Intent intent, int layout, int widgetSize, boolean fromFlg, String colorDefalut, String mType, String mPackage, int mPhotoNum) {

		// Pieces are decoded as ARGB_4444, which keeps their transparency so they can be layered
		// over the background.
		Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = BITMAP_CONFIG;
		options.inScaled = false;

		int appWidgetID   = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		pref              = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		boolean is24      = pref.getBoolean( KEY_IS24 + appWidgetID, true );
		int dateType      = pref.getInt( KEY_DATETYPE + appWidgetID, 0 );
		Log.d(TAG_KEY," is24 = "+is24);
		Log.d(TAG_KEY," dateType = "+dateType);

		Date dt = new Date();
		RemoteViews view = new RemoteViews(this.getPackageName(), layout);

		// An empty skin name falls back to the built-in digital skin.
		if (colorDefalut == "") {
			colorDefalut = DATA_COLORDEFAULT_DIGITAL;
		}

		Intent newintent = new Intent(this, AppWidgetService.class);
		newintent.setAction(ACTION_BTNCLICK);
		newintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
		newintent.putExtra("mType",  mType);
		newintent.putExtra("mPackage",  mPackage);
		newintent.putExtra("mPhotoNum",  mPhotoNum);
		newintent.putExtra("layout", layout);
		newintent.putExtra("touch", true);

        Log.d(TAG_KEY, ">>>>>>>>>>>>>>>>" + "  widgetSize3 = " + widgetSize);
		newintent.putExtra(PREF_WIDGETSIZE_KEY, widgetSize);


		// Same tap wiring as the analog path: one tap PendingIntent per widget id, with
		// touch=true.
		PendingIntent pending = PendingIntent.getService(this, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), newintent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.frame0, pending);

		if(ACTION_BTNCLICK.equals(intent.getAction())){
			startDialogActivity1(view, intent, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
		}

		Log.d(TAG_KEY, "***mPackage = " + mPackage );


		int imageW = 288;
		int imageH = 168;
		Rect src = new Rect(0,0, imageW,imageH);
		Rect dst = new Rect(0,0, imageW,imageH);



		Log.d(TAG_KEY, "createBitmap baseBitmap and canvas 1");
		Bitmap baseBitmap = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ARGB_4444);
		Canvas canvasGousei = new Canvas(baseBitmap);

		Log.d(TAG_KEY, "createBitmap baseBitmap and canvas 2");
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		String y  = String.valueOf(cal.get(Calendar.YEAR));
		String m  = String.valueOf(cal.get(Calendar.MONTH)+1);
		String d  = String.valueOf(cal.get(Calendar.DATE));
		String w  = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

		String fileName_is24    = "24";

		String versionName = "";
		float  versionNumber = 0;

		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(mPackage, 0);
			versionName = info.versionName;
			versionNumber = (float) Double.parseDouble(versionName);

		} catch (PackageManager.NameNotFoundException e){
		}

		Log.d(TAG_KEY, mPackage + "  versionName = " + versionName + ", versionNumber = " + versionNumber );

		String hh = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		// 12-hour mode uses Calendar.HOUR, which is 0 in the first hour of both halves of the day,
		// and selects the "am" or "pm" piece. 24-hour mode selects the "24" piece. These pieces
		// are only drawn for skin packages of version 2 or later.
		if( is24 == false) {
			hh = String.valueOf(cal.get(Calendar.HOUR));
			fileName_is24 = "am";
			if( cal.get(Calendar.AM_PM ) == Calendar.PM ) {
				fileName_is24 = "pm";
			}
		}

		String mi = String.valueOf(cal.get(Calendar.MINUTE));
		// Padding to two digits makes the time text exactly five characters: 9:05 becomes "09:05".
		// The substrings (0,1), (1,2), (3,4) and (4,5) below therefore always land on digits.
		if (hh.length() <= 1) {
			hh = "0" + hh;
		}
		if (mi.length() <= 1) {
			mi = "0" + mi;
		}

		String TimeText = hh + ":" + mi;

		Log.d(TAG_KEY, "DIGICLOCK ----> " + y + "/" + m + "/" + d + " " + hh + ":" + mi);

		// The background drawable is "<skin>_back" and is drawn into the full 288x168 box.
		String imagename = colorDefalut + "_back";

		Log.d(TAG_KEY, "DIGICLOCK ----> BASEIMAGE = " + mPackage + ", " + imagename);

		Resources otherResources = getResourcesFromPackage(mPackage);
		int resId      = getIdFromPackage(mPackage, imagename);
		Log.d(TAG_KEY, "resId = " + resId);
		Bitmap bmp     = BitmapFactory.decodeResource(otherResources, resId, options);

		int posX = 0;
		int posY = 0;
		src = new Rect(0,0,imageW,imageH);
		dst = new Rect(0,0,imageW,imageH);
		canvasGousei.drawBitmap(bmp, src, dst, null);

		posX = 0;
		posY = 0;
		// The first hour digit is drawn at the origin as the drawable "<skin>_<digit>", for
		// example "digitalclock01_0".
		imagename = colorDefalut + "_" + TimeText.substring(0, 1);
		Log.d(TAG_KEY, "DIGICLOCK ----> BASEIMAGE = " + mPackage + ", " + imagename);

		resId = getIdFromPackage(mPackage, imagename);
		bmp = BitmapFactory.decodeResource(otherResources, resId, options);
		src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
		canvasGousei.drawBitmap(bmp, src, dst, null);

		// Skin packages whose versionName reads as 2 or more also provide an am/pm/24 piece, drawn
		// at the origin. A package that cannot be found leaves the version at 0, so this step is
		// skipped.
		if( versionNumber >= 2 ){

			posX = 0;
			posY = 0;
			imagename = colorDefalut + "_" + fileName_is24;
			Log.d(TAG_KEY, "DIGICLOCK ----> BASEIMAGE = " + mPackage + ", " + imagename);

			resId = getIdFromPackage(mPackage, imagename);
			bmp = BitmapFactory.decodeResource(otherResources, resId, options);
			src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
			canvasGousei.drawBitmap(bmp, src, dst, null);
		}

		// The second hour digit starts right of the last piece drawn. That is the am/pm/24 piece
		// when one was drawn, and the first digit otherwise.
		posX = 0 + bmp.getWidth();
		posY = 0;
		imagename = colorDefalut + "_" + TimeText.substring(1, 2);
		resId = getIdFromPackage(mPackage, imagename);
		bmp = BitmapFactory.decodeResource(otherResources, resId, options);
		src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
		canvasGousei.drawBitmap(bmp, src, dst, null);

		posX += bmp.getWidth();
		posY = 0;
		imagename = colorDefalut + "_colon";
		resId = getIdFromPackage(mPackage, imagename);
		bmp = BitmapFactory.decodeResource(otherResources, resId, options);
		src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
		canvasGousei.drawBitmap(bmp, src, dst, null);

		posX += bmp.getWidth();
		posY = 0;
		imagename = colorDefalut + "_" + TimeText.substring(3, 4);
		resId = getIdFromPackage(mPackage, imagename);
		bmp = BitmapFactory.decodeResource(otherResources, resId, options);
		src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
		canvasGousei.drawBitmap(bmp, src, dst, null);

		posX += bmp.getWidth();
		posY = 0;
		imagename = colorDefalut + "_" + TimeText.substring(4, 5);
		resId = getIdFromPackage(mPackage, imagename);
		bmp = BitmapFactory.decodeResource(otherResources, resId, options);
		src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
		canvasGousei.drawBitmap(bmp, src, dst, null);

		int j = 0;
		int i;
		String v_date = "";
		// Three date orders, chosen by dateType 0 to 2: year/month/day then weekday; weekday then
		// day/month/year; weekday then month/day/year. "s0" and "s1" are the two slashes. dateType
		// indexes this array, so it must stay in 0 to 2.
		String [][] v_format = {{"y", "s0", "m", "s1", "d", "dd"}, {"dd", "d", "s0", "m", "s1", "y"}, {"dd", "m", "s0", "d", "s1", "y"}};
		// The date row starts below the time, at the height of the last time piece drawn, which is
		// the second minute digit.
		posY += bmp.getHeight();
		String m_1;
		String m_2;
		String d_1;
		String d_2;

		for( i = 0; i < v_format[dateType].length; i++ ) {
			// Each token starts at x=0 when it comes first in the row, and otherwise right of the
			// previous piece. A year is drawn as four "<skin>_date_<digit>" pieces.
			if (v_format[dateType][i].equals("y") == true) {
				v_date = v_date + y;
				if (i == 0) {
					posX = 0;
				} else {
					posX += bmp.getWidth();
				}
				imagename = colorDefalut + "_date_" + y.substring(j, j+1);
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

				posX += bmp.getWidth();
				imagename = colorDefalut + "_date_" + y.substring(j + 1, j + 2);
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

				posX += bmp.getWidth();
				imagename = colorDefalut + "_date_" + y.substring(j + 2, j + 3);
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

				posX += bmp.getWidth();
				imagename = colorDefalut + "_date_" + y.substring(j + 3, j + 4);
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

			} else if (v_format[dateType][i].equals("s0") == true) {

				v_date = v_date + "/";
				if (i == 0) {
					posX = 0;
				} else {
					posX += bmp.getWidth();
				}
				imagename = colorDefalut + "_date_slash";
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

			} else if (v_format[dateType][i].equals("m") == true) {
				v_date = v_date + m;
				// A one-digit month gets a leading "0" piece: month 7 draws "_date_0" and then
				// "_date_7". The day below is handled the same way.
				if (m.length() > 1) {
					m_1 = m.substring(0, 1);
					m_2 = m.substring(1, 2);
				} else {
					m_1 = "0";
					m_2 = m.substring(0, 1);
				}
				if (i == 0) {
					posX = 0;
				} else {
					posX += bmp.getWidth();
				}
				imagename = colorDefalut + "_date_" + m_1;
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

				posX += bmp.getWidth();
				imagename = colorDefalut + "_date_" + m_2;
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

			} else if (v_format[dateType][i].equals("s1") == true) {

				v_date = v_date + "/";
				if (i == 0) {
					posX = 0;
				} else {
					posX += bmp.getWidth();
				}
				imagename = colorDefalut + "_date_slash";
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

			} else if (v_format[dateType][i].equals("d") == true) {
				v_date = v_date + d;
				if (d.length() > 1) {
					d_1 = d.substring(0, 1);
					d_2 = d.substring(1, 2);
				} else {
					d_1 = "0";
					d_2 = d.substring(0, 1);
				}

				if (i == 0) {
					posX = 0;
				} else {
					posX += bmp.getWidth();
				}
				imagename = colorDefalut + "_date_" + d_1;
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

				posX += bmp.getWidth();
				imagename = colorDefalut + "_date_" + d_2;
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);

			} else if (v_format[dateType][i].equals("dd") == true) {

				// The weekday comes from Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for
				// Saturday, and selects the drawable "<skin>_day_<n>".
				v_date = v_date + w;
				if (i == 0) {
					posX = 0;
				} else {
					posX += bmp.getWidth();
				}
				imagename = colorDefalut + "_day_" + w;
				resId = getIdFromPackage(mPackage, imagename);
				bmp = BitmapFactory.decodeResource(otherResources, resId, options);
				src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				dst = new Rect(posX, posY, posX + bmp.getWidth(), posY + bmp.getHeight());
				canvasGousei.drawBitmap(bmp, src, dst, null);
			}
		}

		Log.d(TAG_KEY, "++format = " + v_date);

		AppWidgetManager manager = AppWidgetManager.getInstance(this);

		// The composed clock is written to the app's private "clock.png" and shown from there.
		saveBitmapToPng("clock.png", baseBitmap);
		view.setImageViewBitmap(R.id.frame0image, loadPngToBitmap("clock.png"));

		manager.updateAppWidget(intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), view);

	}

	/**
	 * Rotates the bitmap by angle degrees and crops the enlarged result back to the original size
	 * around its centre. A 100x100 bitmap turned 45 degrees grows to about 141x141, so the crop
	 * starts at about (20, 20) and takes 100x100.
	 */
	public Bitmap createTimeHand(Bitmap arg_bmp, Float angle){
		Matrix matrix;
		Bitmap bmp;
		Bitmap bmp1;

		int width0 = arg_bmp.getWidth();
		int height0 = arg_bmp.getHeight();
		Log.d(TAG_KEY, "createTimeHand1 w=" + width0 + ", h=" + height0);

		matrix = new Matrix();
		matrix.postRotate(angle);
		bmp = Bitmap.createBitmap(arg_bmp, 0, 0, width0, height0, matrix, true);

		int width1 = bmp.getWidth();
		int height1 = bmp.getHeight();
		Log.d(TAG_KEY, "createTimeHand2 w=" + width1 + ", h=" + height1);

		bmp1 = Bitmap.createBitmap(bmp, (width1-width0)/2, (height1-height0)/2, width0, height0);
		return bmp1;
	}

	/**
	 * True only when both the package key and the class key for the widget hold something other
	 * than "none". A key that is absent reads as "none".
	 */
	private boolean isActionSet(int arg_id) {

		boolean v_ret = true;

		pref              = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		String v_1 = pref.getString(KEY_ALARM2 + arg_id, "none");
		String v_2 = pref.getString(KEY_ALARM3 + arg_id, "none");

		Log.d(TAG_KEY, "isActionSet " + KEY_ALARM2 + arg_id + "=." + v_1 + ".");
		Log.d(TAG_KEY, "isActionSet " + KEY_ALARM3 + arg_id + "=." + v_2 + ".");

		if( v_1.equals("none") == true || v_2.equals("none") == true ) {
			v_ret = false;
		}

		return v_ret;
	}

	/**
	 * Opens the widget's chosen app when isActionSet is true, and otherwise this app's config
	 * panel with the widget id. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
	 * service context.
	 */
	public void startDialogActivity1(RemoteViews view, Intent intent, int arg_id) {
		Log.d(TAG_KEY, "startDialogActivity1");

		pref           = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		Intent intent0 = new Intent();

		intent0.addCategory(Intent.CATEGORY_LAUNCHER);
		intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if( isActionSet(arg_id) == true ) {
			Log.d(TAG_KEY, "set intent package=" + pref.getString(KEY_ALARM2 + arg_id, "") + ", className=" + pref.getString(KEY_ALARM3 + arg_id, ""));

			intent0.setClassName(pref.getString(KEY_ALARM2 + arg_id, ""), pref.getString(KEY_ALARM3 + arg_id, ""));

			intent0.putExtra("touch", false);

			intent0.setAction(Intent.ACTION_MAIN);

			startActivity(intent0);
		}else {
			Log.d(TAG_KEY, "Config Panel");
			intent0.setClassName(CONFIG_PACKAGENAME, CONFIG_ACTIVITYNAME);
			intent0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
			intent0.putExtra("touch", true);

			intent0.setAction(Intent.ACTION_MAIN);
			startActivity(intent0);
		}
	}

	/**
	 * Opens the stored app when both the package and class strings are set, and otherwise
	 * SetAlarmApli so the user can pick one. The widget id is sent along either way.
	 */
	public void startDialogActivity(RemoteViews view, Intent intent) {

		Intent intent0 = new Intent();

		intent0.addCategory(Intent.CATEGORY_LAUNCHER);
		intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		String packageName = pref.getString(KEY_ALARM2 + intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), "");
		String className = pref.getString(KEY_ALARM3 + intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), "");

		Log.d(TAG_KEY, "startDialogActivity 1 packageName=" + packageName + ", className=" + className);

		boolean kickApli = false;
		if( packageName != "" &&
				className != "" ) {
			kickApli = true;
		}

		if( kickApli == true ) {
			intent0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
			intent0.setAction(Intent.ACTION_MAIN);
			intent0.setClassName(packageName, className);
		}else {
			intent0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));

			intent0.setAction(Intent.ACTION_MAIN);
			intent0.setClass(this, SetAlarmApli.class);
		}
		startActivity(intent0);
	}

	/**
	 * The colour argument only goes into coldata; the layout depends on widgetSize alone. Sizes 1
	 * and 2 give appwidget_analogclock02, and anything else gives appwidget_analogclock01.
	 */
	public int getLayoutXml(String color, int widgetSize) {

		Log.d(TAG_KEY, "getLayoutXml = " + color);

		int layout = R.layout.appwidget_analogclock01;

		if (widgetSize == 1) {
			layout = R.layout.appwidget_analogclock02;
		}else if (widgetSize == 2) {
			layout = R.layout.appwidget_analogclock02;
		}

		coldata = color;
		return layout;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cancels the most recently armed widget alarm. The registration check prevents a second
		// unregister after the receiver has already removed itself on mSetOk=false.
		am.cancel(alertPendingIntent);
		if (isReceiverRegistered) {
			unregisterReceiver(b_Receiver);
		}
		super.onDestroy();
	}

	/**
	 * Registered once from onStartCommand. It applies settings broadcasts to preferences, re-arms
	 * the widget's alarm, and records the screen state for setLayout.
	 */
	public BroadcastReceiver b_Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG_KEY, "widget onReceive");

			String ac = intent.getAction();
				if (ac.equals(ACTION_BCAST)) {
					Bundle bundle = intent.getExtras();
					mSetOk = intent.getBooleanExtra("mSetOk", false);

					boolean mTypeAnalog = intent.getBooleanExtra("mTypeAnalog", true);
					String mType;
					if( mTypeAnalog ){
						mType = "analog";
					}else{
						mType = "digital";
					}
					String mPackage = intent.getStringExtra("mPackage");
					int mPhotoNum = intent.getIntExtra("mPhotoNum",  0);
	                int widgetSize = intent.getIntExtra(PREF_WIDGETSIZE_KEY,  0);
					Log.d(TAG_KEY, "widget onReceive mSetOk=" + mSetOk);
					Log.d(TAG_KEY, "                 mPackage=" + mPackage);
					Log.d(TAG_KEY, "                 mPhotoNum=" + mPhotoNum);
					Log.d(TAG_KEY, "                 widgetSize=" + widgetSize);
	                // mSetOk=false stops updates: the receiver removes itself, the last armed
	                // alarm is cancelled, and the cleared bundle makes the settings update below
	                // get skipped.
	                if (mSetOk == false) {
	                    Log.d(TAG_KEY, "onReceive onDestroy");
		                unregisterReceiver(b_Receiver);
		                isReceiverRegistered = false;

		                am.cancel(alertPendingIntent);
						bundle = null;
	                }

	                if (bundle == null) {
	                    Log.i(getClass().getSimpleName(), "Bundle is Null ");

	                } else {

	                	String  seletedColor           = bundle.getString("seletedColor");

	                	// Settings are saved for the widget named in the broadcast, and its
	                	// config-open flag is cleared so that drawing resumes.
	                	prefEditor = pref.edit();
	    				int v_appWidgetID = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
	    				prefEditor.putBoolean( KEY_ISCONFIGOPEN + v_appWidgetID, false);
	    				prefEditor.putString( KEY_TEXT  + v_appWidgetID, seletedColor);
	    				prefEditor.putString( KEY_TEXT_MTYPE   + v_appWidgetID, mType );
	    				prefEditor.putString( KEY_TEXT_MPACKAGE   + v_appWidgetID, mPackage );
	    				prefEditor.putInt( KEY_DISPLAYPHOTONUM + v_appWidgetID, mPhotoNum );
	    				prefEditor.commit();

	    				String storagePath = pref.getString(KEY_STORAGEPATH + v_appWidgetID, "");
	    				int effectTime = 10;
	    				int layout = getLayoutXml(seletedColor, widgetSize);
	    				// The widget's alarm intent is re-armed: after 10 s it is delivered as an
	    				// "interval" start for this widget.
	    				setIntervalTime(new Intent(AppWidgetService.this, AppWidgetService.class), intent, v_appWidgetID, effectTime, layout, widgetSize, true, seletedColor, mType, mPackage, mPhotoNum);

	    				// Without a photo folder the widget is redrawn at once with the new skin.
	    				// With a folder, the redraw waits for the alarm that was just re-armed.
	    				if( storagePath.equals("") == true ) {
	    					setClockColor(intent, seletedColor, widgetSize, mType, mPackage, mPhotoNum);
	    				}

	    				if (checkColor.equals(seletedColor) == false) {
	                    }
	                    checkColor = seletedColor;
	                    BCFlag=true;
		            }
	            }else if(ac.equals(Intent.ACTION_SCREEN_ON)) {
					Log.d(TAG_KEY, "************* ACTION_SCREEN_ON **************");
					isScreenOn=true;
				}else if(ac.equals(Intent.ACTION_SCREEN_OFF)){
					Log.d(TAG_KEY, "************* ACTION_SCREEN_OFF **************");
					isScreenOn=false;
				}
		}

        // Redraws using the broadcast intent itself. Because that intent has no "touch" extra,
        // setLayout_analog treats the draw as a non-tap: it moves the photo index forward and
        // pushes the views.
        void setClockColor(Intent intent, String color, int widgetSize, String mType, String mPackage, int mPhotoNum) {
            intent.getExtras();

            String col        = color;
            Log.d(TAG_KEY, "setClockColor=" + color);
            int layout;

    		layout = getLayoutXml(col, widgetSize);

    		setLayout(intent, layout, widgetSize, true, col, mType, mPackage, mPhotoNum);
        }
	};


}
