package jp.rendalio.mephotowidget2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * TODO: <pre>
 * 
 *  AlarmPanelDetect = class for checking activity name
 *  
 *  Variables
 *  ---------
 *  
 *  		+ clockInfo = information of alarm panel includes vender and package name
 *  
 *  
 *  Methods
 *  -------
 *  
 *  			+ public AlarmPanelDetect 
 *  			  입력 : Context
 *  			  함수 : check for alarmpanel's vander's information       
 *  			+ public isAlarmPanel
 *  			  함수 : deteminate the exist of alram panel   
 *  			  출력 : Boolean
 *  			+ public getPackageName
 *  			  함수 : return the package name with vander's name 
 *  			+ public getClassName
 *  			  함수 : return the actvivity name with vander's name
 *  			+ public getVendor
 *  			  출력 : Vendor 이름
 *  			+ public getType
 *  			  함수 : return member's type
 * 	
 * </pre>
 */
public class AlarmPanelDetect {

	/**
	 * TODO : str       = {"vendor","package","class"}
	 */
	String[][] clockInfo = {
		{"Standard", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
			{"HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
			{"Nexus Froyo", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
			{"Motorola", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
			{"Sharp", "jp.co.sharp.android.timerapps", "jp.co.sharp.android.timerapps.alarm.AlarmListActivity"},
			{"Samsung", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
	};

	/**
	 * TODO : mIsAlarmPanelFlag = '알람' 앱의 유무에 따른 플래그 설정
	 */
	private boolean mIsAlarmPanelFlag = false;

	/**
	 * TODO : mAlarmPanelType = 앱의 타입 (항상 0)
	 */
	private int mAlarmPanelType = 0;

	/**
	 * TODO : mVendor       = Vendor name of alarm app.
	 */
	private String mVendor = clockInfo[mAlarmPanelType][0];

	/**
	 * TODO : mPackageName  = Package name of alarm app.
	 */
	private String mPackageName = clockInfo[mAlarmPanelType][1];

	/**
	 * TODO : mClassName    = Activity class name of alarm app.
	 */
	private String mClassName = clockInfo[mAlarmPanelType][2];

	/**
	 * TODO: AlarmPanelDetect method
	 * 
	 * @param : arg_context = 설정된 Context
	 */
	public AlarmPanelDetect(Context arg_context) {
		// Every entry of clockInfo is probed with no early exit, so when several clock apps are
		// installed, the fields hold the last match in table order.
		PackageManager packageManager = arg_context.getPackageManager();

		// 모든 항목을 확인하며, 마지막으로 발견된 앱이 사용됨
		for (int i = 0; i < clockInfo.length; i++) {
			String vendor = clockInfo[i][0];
			String packageName = clockInfo[i][1];
			String className = clockInfo[i][2];
			try {
				ComponentName cn = new ComponentName(packageName, className);
				// Only the thrown NameNotFoundException matters here: getActivityInfo returning
				// normally means the activity exists, and its result is not used.
				packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);

				Log.d("TEST", "Found " + vendor + " --> " + packageName + "/" + className);
				mIsAlarmPanelFlag = true;
				// The type stays 0 even for a vendor match, so getType cannot tell vendors apart;
				// use getVendor or getPackageName for that.
				mAlarmPanelType    = 0;
				mVendor       = vendor;
				mPackageName  = packageName;
				mClassName    = className;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// 見つからなかったらStandard
		if (mIsAlarmPanelFlag == false) {
			Log.d("TEST", "does not exists");
			mAlarmPanelType    = 0;
			mVendor       = clockInfo[mAlarmPanelType][0];
			mPackageName  = clockInfo[mAlarmPanelType][1];
			mClassName    = clockInfo[mAlarmPanelType][2];
		}

	}

	/**
	 * TODO: isAlarmPanel method
	 * 
	 * @return : mIsAlarmPanelFlag = alarm panel의 유무(Boolean)
	 */
	public Boolean isAlarmPanel() {
		return mIsAlarmPanelFlag;
	}

	/**
	 * TODO: getPackageName method
	 * 
	 * @return : mPackageName = Android Package name 
	 */
	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * TODO: getClassName method
	 * 
	 * @return : mClassName = class name
	 */
	public String getClassName() {
		return mClassName;
	}

	/**
	 * TODO: getVendor method
	 * 
	 * @return : mVendor = vendor name
	 */
	public String getVendor() {
		return mVendor;
	}

	/**
	 * TODO: getType method
	 * 
	 * @return : mAlarmPanelType = Vendor type
	 */
	public int getType() {
		return mAlarmPanelType;
	}
}
