/*
 * Builds the per-widget settings screen and stores each choice in the "prefSkin"
 * SharedPreferences, with the app widget id appended to every key so several widgets keep separate
 * settings. onCreate reads the saved values into the preference summaries and prepares the
 * dialogs: file picker, effect interval, launch-app list, and the account and album choosers.
 * Preference edits reach setButtons through a listener that is active only between onResume and
 * onPause, and setButtons copies them into the widget-specific keys. The album flow runs as a
 * chain: the account dialog's OK requests a token, tokenHandler polls until it arrives,
 * getAlbumList starts the loader, albumHandler polls it, and createAlbumDialog shows the result.
 * onStop broadcasts the current settings to the widget side and sets the activity result.
 */
package jp.rendalio.mephotowidget2;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * 概要
 * メイン画面の設定変更用のＧＵＩ
 */

public class ConfigPanelActivity extends PreferenceActivity implements FileListDialog.onFileListDialogListener{
	/**
	 * Name of the settings file; every per-widget value is stored under a key followed by the
	 * widget id, so widget 12 stores its 24-hour flag under "_is2412".
	 */
	private static final String PREF_KEY = "prefSkin";
	private static final String PREF_WIDGETSIZE_KEY = "widgetSize";
	private static final String KEY_IS24 = "_is24";
	private static final String KEY_DATETYPE = "_dateType";
	private static final String KEY_ISANALOG = "_isAnalog";
	private static final String KEY_TEXT = "text";
	private static final String KEY_TEXT_MPACKAGE = "mpackage";
	private static final String KEY_TEXT_MTYPE = "mtype";
	private static final String KEY_DISPLAYPHOTONUM = "_displayphotonum";
	/**
	 * The app name, package name and class name of the activity chosen for launch on tap;
	 * createDialog writes all three together.
	 */
	private static final String KEY_ALARM1 = "alarmApli_appname1";
	private static final String KEY_ALARM2 = "alarmApli_packageName1";
	private static final String KEY_ALARM3 = "alarmApli_className1";
	/**
	 * Storage type index read by the source click listener: 0 browses built-in storage, 1 uses a
	 * mounted path at index storageType - 1, and values above 1 open the account chooser.
	 */
	private static final String KEY_STORAGETYPE = "_storageType";
	private static final String KEY_STORAGEPATH = "_storagePath";
	/**
	 * Set true in onCreate for the current widget id, together with the reload flag.
	 */
	private static final String KEY_ISCONFIGOPEN = "_isConfig";
	private static final String KEY_ISRELOAD = "_isReload";
	private static final String KEY_EFFECTTYPE = "_effectType";
	private static final String KEY_EFFECTTIME = "_effectTime";
	
	private static final int KEY_GALBUM_STATUS = 0;
	private static final String KEY_GACCOUNT = "_gAccount";
	private static final String KEY_GALBUM = "_gAlbum";
	private static final String KEY_GACCOUNT_ID = "_gAccountID";
	private static final String KEY_GALBUM_ID = "_gAlbumID";
	private static final String KEY_GALBUM_NAME = "_gAlbumName";
	private static final String KEY_GALBUM_LIST = "_gAlbumList";	
	
	/**
	 * Action of the broadcast sent from onStop.
	 */
	private static final String ACTION_BCAST = "jp.rendalio.mephotowidget2.AppWidgetService.BCAST";
	
	private static final int ANIMATION_MINIMUM_TIME = 0;
	
	/**
	 * Inflated effect-interval dialog content; below Honeycomb it holds minute and second text
	 * fields, otherwise two NumberPickers.
	 */
	View seekView;
	Dialog _effectTimeDialog; 
	Preference _pref;
	UseExternalStorage mEXStorage;
	FileListDialog _fdlg;

	String TAG_KEY = "ConfigPanelActivity";
	/**
	 * Dialog returned by onCreateDialog; At and AddList1 look up the list and progress bar inside
	 * it, so showDialog(0) has to run before either of them.
	 */
	Dialog _dlg = null;
	/**
	 * Rows of {label, package, class}, indexed like the list rows so that a tapped position
	 * selects the matching row; At puts the "none" row at index 0.
	 */
	ArrayList<String[]> alarm_apli_list = 	new ArrayList<String[]>();
    List<CustomData> objects1 = new ArrayList<CustomData>();	
    
	/**
	 * Launcher activities queried at the end of onCreate; At sorts this list in place by display
	 * name.
	 */
	private List<ResolveInfo> appInfoList;
	
	SharedPreferences sharedpref;
	
	CustomAdapter customAdapater1;

	private View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG_KEY,"onClick");
		}
	};

	At at;
	
	
	AlertDialog.Builder builder;
	
	// Google+アルバム情報
    PicasaUtil pUtil;
    Dialog _dlgGAccount;
    Account[] accounts;
    Dialog _dlgAlbAccount;
    /**
     * Album rows from the loader, where [0] is the album name and [1] its id; each position
     * matches the album dialog's item index.
     */
    ArrayList<String[]> albumListSt = new ArrayList<String[]>();
    
    private PicasaAlbumHttpAccess _albumLoader;
    
    // 設定画面のGoogle+アカウント、アルバム情報
    int gAccount = 0;
    String gAccountID = "";
    /**
     * Index of the selected album in albumListSt; it is also the item preselected in the album
     * dialog.
     */
    int gAlbum = 0;
    String gAlbumID = "";
    String gAlbumName = "";
    
    /**
     * Key whose stored value is only read for logging after the account dialog's OK.
     */
    String KEY_GALBUM_DL_DIR = "_gAlbumDownloadDir";
    
    /**
     * Polls the token flag in PicasaUtil every 100 ms until it is set.
     */
    private Handler tokenHandler;
    /**
     * Polls the album loader's status every 100 ms until it finishes or is cancelled.
     */
    private Handler albumHandler;
    
    
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.configpanel);
		
    	Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    	// The widget id that forms the suffix of every per-widget key; getInt returns 0 when the
    	// intent carries no such extra.
    	int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    	Log.d(TAG_KEY,"****id = " + id);
				
    	//SharedPreferencesからデータを読み出し
		sharedpref = getSharedPreferences(PREF_KEY , MODE_PRIVATE);

		// Defaults when nothing is saved: analog clock, 24-hour format, date type 0 and storage
		// type 0.
		boolean isAnalog = sharedpref.getBoolean(KEY_ISANALOG + id, true);
		boolean is24 = sharedpref.getBoolean(KEY_IS24 + id, true);
		int dateType = sharedpref.getInt(KEY_DATETYPE + id, 0);
		int storageType = sharedpref.getInt(KEY_STORAGETYPE + id, 0);
		
		mEXStorage = new UseExternalStorage();
		
	   	gAccount = sharedpref.getInt(KEY_GACCOUNT + id, 0);
	   	gAlbum = sharedpref.getInt(KEY_GALBUM + id, 0);
	   	gAccountID = sharedpref.getString(KEY_GACCOUNT_ID + id, "");
	   	gAlbumID = sharedpref.getString(KEY_GALBUM_ID + id, "");
	   	gAlbumName = sharedpref.getString(KEY_GALBUM_NAME + id, "");
	   	
		Log.d(TAG_KEY,"isAnalog = " + isAnalog);
		Log.d(TAG_KEY,"is24 = " + is24);
		Log.d(TAG_KEY,"dateType = " + dateType);
		PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
		PreferenceCategory category = (PreferenceCategory) prefScrn.findPreference("dateFormat");
		PreferenceCategory prefCatStorage = (PreferenceCategory) prefScrn.findPreference("storage");
		// 表示スタイルのエントリー
		ListPreference _prefList = (ListPreference)prefCatStorage.findPreference("image_dataplace");
		// Copied into ArrayLists because the arrays from getEntries have a fixed length, and
		// mounted storage entries are inserted below.
		ArrayList<CharSequence> entriesList = new ArrayList<CharSequence>(Arrays.asList(_prefList.getEntries()));
		ArrayList<CharSequence> entryValuesList = new ArrayList<CharSequence>(Arrays.asList(_prefList.getEntryValues()));
		// Counts from 1 so that each mounted path gets the next index; with two mounted paths the
		// external label is inserted at positions 1 and 2, and the values "1" and "2" are
		// appended.
		int i = 1;
		
		// Android 4.4以降は排除
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
    		List<String> storageList = mEXStorage.getStoragePaths("mount");
    		for (String vpath : storageList) {
    			File sdpath = new File(vpath);
    			Log.d(TAG_KEY,"STORAGE = " + sdpath.getName());
    			entriesList.add(i,this.getResources().getText(R.string.configpanel_image_dataplace_external));
    			entryValuesList.add(Integer.toString(i));
    			i++;
    		}

    		CharSequence[] entries;
    		CharSequence[] entryValues;
    		Log.d(TAG_KEY,"entriesList.size = " + entriesList.size());
    		// The counter i is reused here only for logging and no longer counts paths after this
    		// loop.
    		for (i = 0;i < entriesList.size();i++){
    			Log.d(TAG_KEY,"data = " + entriesList.get(i) + ", " + entryValuesList.get(i));
    		}
    		entries = entriesList.toArray(new CharSequence[0]);
    		entryValues = entryValuesList.toArray(new CharSequence[0]);
    		_prefList.setEntries(entries);
    		_prefList.setEntryValues(entryValues);

    		// デフォルトを設定
    		_prefList.setDefaultValue(storageType);
    		// The saved storage type is used as an entry index, both here and for
    		// entries[storageType], so it must be below the entry count.
    		_prefList.setValueIndex(storageType);
    		CharSequence[] vlist = getResources().getStringArray(R.array.image_dataplace);
    		_prefList.setSummary(entries[storageType]);
    	}
    	
		
   		// 保存ディレクトリ
   		PreferenceScreen _prefSaveDir = (PreferenceScreen) prefCatStorage.findPreference("source");
   		// The summary shows the saved folder path, or the resource text when none is saved; for
   		// storage types above 1 the saved album name replaces it.
   		String v_summary = sharedpref.getString(KEY_STORAGEPATH + id, getResources().getString(R.string.configpanel_image_summary));
   		Log.d(TAG_KEY,"Save dir = " + v_summary);
   		_prefSaveDir.setSummary(v_summary);
   		if (sharedpref.getInt(KEY_STORAGETYPE + id, 0) > 1){
   			_prefSaveDir.setSummary(gAlbumName);
   		}
		// Opens in file mode, not directory mode; the picked file comes back through
		// onClickFileList.
		_fdlg = new FileListDialog(this);
		_fdlg.setDirectorySelect(false);
		_fdlg.setOnFileListDialogListener(this); 
		
		pUtil = new PicasaUtil();
		// The account array is fetched once here, and returnAccounts hands out this same array
		// later when the token is requested.
		accounts = pUtil.getAccountList(getApplicationContext(),this);
		
		CharSequence[] items = new CharSequence[accounts.length];
		for (i=0 ;accounts.length > i ;i++){
            items[i] = accounts[i].name;
		}
        _dlgGAccount = new AlertDialog.Builder(this)
        	.setTitle("アカウントを選択して下さい")
        	
        	.setSingleChoiceItems(items, gAccount, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int item) {
        			int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
 	            	setGAccountName(item,id);
            		Log.d("PICASA","[ConfigPanelActivity] choice account :" + item);
	            }
        	})			
			
        	// 「OK」ボタン
        	.setPositiveButton(this.getResources().getText(R.string.configpanel_buttonOK), new DialogInterface.OnClickListener(){        	
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
            		PreferenceCategory prefCatStorage = (PreferenceCategory) prefScrn.findPreference("storage");
            		PreferenceScreen _prefSaveDir = (PreferenceScreen) prefCatStorage.findPreference("source");
            		
            		// 非同期で実行させる
                    tokenHandler = new Handler() {
                        @Override
                		public void handleMessage(Message msg) {
                        	super.handleMessage(msg);
                        	if(pUtil.endGetAccountFlag == 1){
                        		pUtil.endGetAccountFlag = 0;
	                        	getAlbumList();
                        	}else{
                        		tokenHandler.sendEmptyMessageDelayed(0, 100);
                        	}
                        }
                    };            		
                    
                    
            		Account[] accounts = returnAccounts(); 
					// gAccount has already been updated by the single-choice tap, so the token is
					// requested for the account shown as selected.
					pUtil.getAuthToken(getApplicationContext(),ConfigPanelActivity.this,accounts[gAccount]);
					// アカウント一覧を取得したら実行
            		tokenHandler.sendEmptyMessage(0);
            		
	            	int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
            		Log.d(TAG_KEY,"*");
            		Log.d(TAG_KEY,"*");
            		Log.d(TAG_KEY,"Google+ dir = " + sharedpref.getString(KEY_GALBUM_DL_DIR + id, ""));
            		Log.d(TAG_KEY,"*");
            		Log.d(TAG_KEY,"*");
            	}
        	})
        	.create();
            
		// 保存ディレクトリ
		_prefSaveDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	    		UseExternalStorage mEXStorage = new UseExternalStorage();
	    		Log.d(TAG_KEY,"key = " + preference.getKey());
	    		//リストプリファレンスのIDを取得し、モードを取得
    			PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
	    		PreferenceCategory prefCatStorage = (PreferenceCategory)prefScrn.findPreference("storage");
	    		ListPreference preference1 = (ListPreference)prefCatStorage.findPreference("image_dataplace");
	        	int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
	    		int storageType = sharedpref.getInt(KEY_STORAGETYPE + id, 0);
	    		
	    		// 本体の画像を使用
	    		File v_ExternalStoragePath = Environment.getExternalStorageDirectory();

	    		// Type 0 uses the primary external storage directory both as the browsing root and
	    		// as the folder shown first.
	    		if (storageType == 0){
	    			Log.d(TAG_KEY,"dir = " + v_ExternalStoragePath.getPath());
		    		_fdlg.setRoot(v_ExternalStoragePath.getPath());
			    	_fdlg.show(v_ExternalStoragePath.getPath(),getApplicationContext().getString(R.string.app_name),"");
		    	}else if (storageType > 1){
		    		// Googleアルバム: アカウントの選択から
		    		_dlgGAccount.show();
		    	}else{
		    		List<String> storageList = mEXStorage.getStoragePaths("mount");
		    		// Type 1 picks the mounted path at index storageType - 1 and uses its parent
		    		// as the root, with the path as the initial selection; for a path /a/b the
		    		// root is /a. Nothing opens if no path is mounted.
		    		if (storageList.size() >= 1){
			    		File v_path = new File(storageList.get(storageType - 1));
			    		// 上の階層をルートにする
			    		_fdlg.setRoot(v_path.getParent());
				    	_fdlg.show(v_path.getParent(),getApplicationContext().getString(R.string.app_name),v_path.getPath());
		    		}
		    	}
		    	return true;
	        }
	    });
    	
	    // 効果
    	PreferenceCategory prefCatEffect = (PreferenceCategory)prefScrn.findPreference("effect");
		ListPreference _prefList1 = (ListPreference)prefCatEffect.findPreference("effect_type");
		// The default effect type is 1, and the stored value indexes the effect_type string array
		// for the summary.
		int effectType = sharedpref.getInt(KEY_EFFECTTYPE + id, 1);
	   	String[] v_list =  getResources().getStringArray(R.array.effect_type);
		Log.d(TAG_KEY,"effect type = " + v_list[effectType] + ", " + effectType + ", " + KEY_EFFECTTYPE + id);
	   	_prefList1.setDefaultValue(effectType);
	   	_prefList1.setValueIndex(effectType);
	   	_prefList1.setSummary(v_list[effectType]);
	   	
		PreferenceScreen _prefEffectTime = (PreferenceScreen)prefCatEffect.findPreference("effect_time");
		
	   	// 効果間隔
		int _effectTime = sharedpref.getInt(KEY_EFFECTTIME + id, 15);
		String v_strMin ="0" + Integer.toString(_effectTime / 60);
		String v_strSec ="0" + Integer.toString(_effectTime % 60);
		String v_effectTime = v_strMin.substring(v_strMin.length() - 2) + ":" + v_strSec.substring(v_strSec.length() - 2);

		_prefEffectTime.setSummary(v_effectTime);
		
		// NumberPicker needs Honeycomb, so older versions get text fields and a parser instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			// 2.3
			Log.d(TAG_KEY,"*****Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
		    LayoutInflater inflater = LayoutInflater.from(this);
			seekView = inflater.inflate(R.layout.effectinterval_dialog, (ViewGroup) findViewById(R.id.effecttime_dialog_root));

			EditText text1 = (EditText)seekView.findViewById(R.id.minText);
			EditText text2 = (EditText)seekView.findViewById(R.id.secText);

			// OK reads the typed fields through getEffectTime, reformats the summary as mm:ss and
			// saves the total in seconds for this widget.
			_effectTimeDialog = new AlertDialog.Builder(this)
			.setTitle(this.getResources().getString(R.string.configpanel_effect_time_title))
			.setView(seekView)
            .setPositiveButton(this.getResources().getText(R.string.configpanel_buttonOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = getIntent();
                	Bundle extras = intent.getExtras();
                	int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
                	int v_time = getEffectTime();
            		String v_strMin ="0" + Integer.toString(v_time / 60);
            		String v_strSec ="0" + Integer.toString(v_time % 60);
            		String v_effectTime = v_strMin.substring(v_strMin.length() - 2) + ":" + v_strSec.substring(v_strSec.length() - 2);
            		//効果間隔の表示を更新
        			PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
        			PreferenceCategory prefCatEffect = (PreferenceCategory)prefScrn.findPreference("effect");
        			PreferenceScreen _prefEffectTime = (PreferenceScreen)prefCatEffect.findPreference("effect_time");
        			_prefEffectTime.setSummary(v_effectTime);
            		// 保存
                	Editor editor = sharedpref.edit();
            		editor.putInt(KEY_EFFECTTIME + id, v_time);
            		editor.commit();
                }
            })
    		.create();

		
			// The fields are refilled from the saved value each time the dialog shows, so unsaved
			// edits from an earlier opening are discarded; a value of 75 shows as "1" and "15".
			_effectTimeDialog.setOnShowListener(new OnShowListener() {
		    	@Override
		    	public void onShow (DialogInterface dialog){
		    		Log.d(TAG_KEY, "alertdialog onshow");
		    		View v = _effectTimeDialog.findViewById(R.id.effecttime_dialog_root);
                	Intent intent = getIntent();
                	Bundle extras = intent.getExtras();
                	int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
			    	int v_effectTime = sharedpref.getInt(KEY_EFFECTTIME + id, 15);
			    	
	        		EditText tMin = (EditText)v.findViewById(R.id.minText);
	        		EditText tSec = (EditText)v.findViewById(R.id.secText);
	        		
	        		// 分と秒に分離
                	int v_effTMin = v_effectTime / 60;
                	int v_effTSec = v_effectTime % 60;
	        		
	        		Log.d(TAG_KEY,"EditText id = " + tMin.getText().toString());
	        		tMin.setText(Integer.toString(v_effTMin));
	        		tSec.setText(Integer.toString(v_effTSec));
		    	}
	    	});

		}else{
			// 3.0 ->Android 2.3.xxxだとNumberPickerは使用できない
			Log.d(TAG_KEY,"*****Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

		    LayoutInflater inflater = LayoutInflater.from(this);
			seekView = inflater.inflate(R.layout.effectinterval_dialog, (ViewGroup) findViewById(R.id.effecttime_dialog_root0));

			NumberPicker minPicker = (NumberPicker)seekView.findViewById(R.id.minPicker);
			NumberPicker secPicker = (NumberPicker)seekView.findViewById(R.id.secPicker);
			
			// Minutes range from 0 to 60 and seconds from 0 to 59, so the largest interval is 60 *
			// 60 + 59 = 3659 seconds, shown as "60:59".
			minPicker.setMaxValue(60);
			minPicker.setMinValue(0);
			minPicker.setValue(_effectTime / 60);

			secPicker.setMaxValue(59);
			secPicker.setMinValue(0);
			secPicker.setValue(_effectTime % 60);

			_effectTimeDialog = new AlertDialog.Builder(this)
			.setTitle(this.getResources().getString(R.string.configpanel_effect_time_title))
			.setView(seekView)
            .setPositiveButton(this.getResources().getText(R.string.configpanel_buttonOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = getIntent();
                	Bundle extras = intent.getExtras();
                	int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // OKボタンにフォーカスを移す
                    Button button = ((AlertDialog)dialog).getButton(Dialog.BUTTON_POSITIVE);
                    button.setFocusable(true);
                    button.setFocusableInTouchMode(true);
                    button.requestFocus();
                    int v_time = getEffectTimeNumberPicker();
            		String v_strMin ="0" + Integer.toString(v_time / 60);
            		String v_strSec ="0" + Integer.toString(v_time % 60);
            		String v_effectTime = v_strMin.substring(v_strMin.length() - 2) + ":" + v_strSec.substring(v_strSec.length() - 2);
            		//効果間隔の表示を更新
        			PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
        			PreferenceCategory prefCatEffect = (PreferenceCategory)prefScrn.findPreference("effect");
        			PreferenceScreen _prefEffectTime = (PreferenceScreen)prefCatEffect.findPreference("effect_time");
        			_prefEffectTime.setSummary(v_effectTime);
            		// 保存
                	Editor editor = sharedpref.edit();
            		editor.putInt(KEY_EFFECTTIME + id, v_time);
            		editor.commit();
                    // Focus is released after saving so the button does not keep it the next time
                    // the dialog opens.
                    button.setFocusable(false);
                }
            })
    		.create();

		
			// The pickers are reset from the saved seconds each time the dialog shows, matching
			// the text-field branch.
			_effectTimeDialog.setOnShowListener(new OnShowListener() {
		    	@Override
		    	public void onShow (DialogInterface dialog){
		    		Log.d(TAG_KEY, "alertdialog onshow");
                	Intent intent = getIntent();
                	Bundle extras = intent.getExtras();
                	int id = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
			    	int v_effectTime = sharedpref.getInt(KEY_EFFECTTIME + id, 15);
			    	
	        		NumberPicker minPicker = (NumberPicker)seekView.findViewById(R.id.minPicker);
	        		NumberPicker secPicker = (NumberPicker)seekView.findViewById(R.id.secPicker);
	        		
	        		// 分と秒に分離
	        		minPicker.setValue(v_effectTime / 60);
	        		secPicker.setValue(v_effectTime % 60);
		    	}
	    	});
			
		}
		// リスナーの設定
		_prefEffectTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	// ここでダイアログ立ち上げ
	        	_effectTimeDialog.show();
				return true;
	        }
	    });
		
		
		// タップ時に起動するアプリ
		PreferenceScreen _prefAction = (PreferenceScreen)prefScrn.findPreference("action_apli");
		// Shows the saved app name, or the default summary when no app has been chosen.
		_prefAction.setSummary(sharedpref.getString(KEY_ALARM1 + id, getResources().getString(R.string.configpanel_action_summary)));
		_prefAction.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	// showDialog creates _dlg through onCreateDialog on first use, and At reads views
	        	// from _dlg in its constructor, so this order is required.
	        	showDialog(0);
	        	at = new At(ConfigPanelActivity.this);
	        	at.execute();
				return true;
	        }
	    });

		// その他
		PreferenceCategory _prefOther = (PreferenceCategory)prefScrn.findPreference("other");

		PreferenceScreen _prefOtherGuide = (PreferenceScreen) _prefOther.findPreference("other_guide");
		PreferenceScreen _prefOtherRate = (PreferenceScreen) _prefOther.findPreference("other_rate");

		// ガイド用リスナーの設定
		_prefOtherGuide.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
				// Opens the app's MainActivity as the guide.
				Intent newintent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(newintent);
				Log.d(TAG_KEY,"key");
				return true;
	        }
	    });

		// レーティング用リスナーの設定
		_prefOtherRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	PackageManager pm = getPackageManager();
	        	String packagename = getPackageName();
	        	// Builds a market details URI from this app's own package name and hands it to any
	        	// ACTION_VIEW handler.
	        	Uri uri = Uri.parse("market://details?id=" + packagename);
				Log.d(TAG_KEY,"key " + packagename);
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    		startActivity(intent);
				return true;
	        }
	    });

    	// Marks this widget for reload and records that the settings screen is open, so the widget
    	// side can act on both flags.
    	Editor editor = sharedpref.edit();
		editor.putBoolean(KEY_ISRELOAD + extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), true);
    	editor.putBoolean(KEY_ISCONFIGOPEN + id, true);
		editor.commit();
    	
        Intent apliIntent = new Intent(Intent.ACTION_MAIN, null);
        apliIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        // メインアクティビティを取得
        appInfoList = pm.queryIntentActivities(apliIntent, 0);
        

	}
	
	@Override
	public void onClickFileList(File file) {
    	Editor editor = sharedpref.edit();
    	if(file == null) {
    		Toast.makeText(this, "ファイルの取得ができませんでした", Toast.LENGTH_SHORT).show();
    	} else {
    		String v_path = file.getPath();
    		Log.d(TAG_KEY,"onClickFileList file =" + v_path );
    		
    	  	Intent intent = getIntent();
    	   	Bundle extras = intent.getExtras();
    		int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);    		
    		editor.putString(KEY_STORAGEPATH + id, v_path);
    		editor.commit();
    		
    		// 保存ディレクトリの表示を更新
			PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
    		PreferenceCategory prefCatStorage = (PreferenceCategory)prefScrn.findPreference("storage");
    		PreferenceScreen _prefSaveDir = (PreferenceScreen)prefCatStorage.findPreference("source");
    		_prefSaveDir.setSummary(v_path);
    	}
	}
	
	
	/**
	 * 効果間隔の取得
	 * @return 秒選択肢
	 */
	public int getEffectTime(){
		// Empty fields count as 0 and negative values are clamped to 0; for example "2" and "5"
		// give 2 * 60 + 5 = 125 seconds. Text that is not a number makes parseInt throw
		// NumberFormatException.
		View v = _effectTimeDialog.findViewById(R.id.effecttime_dialog_root);
		
		EditText tMin = (EditText)v.findViewById(R.id.minText);
		EditText tSec = (EditText)v.findViewById(R.id.secText);
		
		String t_min = tMin.getText().toString();
		String t_sec = tSec.getText().toString();
		// 空欄は0として扱う
		if (t_min.equals("")){
			t_min = "0";
		}
		if (t_sec.equals("")){
			t_sec = "0";
		}
		int v_min = Integer.parseInt(t_min);
		int v_sec = Integer.parseInt(t_sec);
		if (v_min < 0){
			v_min = 0;
		}
		if (v_sec < 0){
			v_sec = 0;
		}
		
		return v_min * 60 + v_sec;   
	}

	
	/**
	 * 効果間隔の取得 NumberPicker版
	 * 
	 * @return 秒選択肢
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getEffectTimeNumberPicker(){
		// Combines the picker values into seconds; 1 and 30 give 90. The result cannot fall below
		// 0, given the pickers' minimum of 0.
		int v_ret = 0;
		View v = _effectTimeDialog.findViewById(R.id.effecttime_dialog_root0);
	

		// dialog用のViewを指定
		NumberPicker minPicker = (NumberPicker)v.findViewById(R.id.minPicker);
		NumberPicker secPicker = (NumberPicker)v.findViewById(R.id.secPicker);
		
		int v_min = minPicker.getValue();
		int v_sec = secPicker.getValue();
		v_ret = v_min * 60 + v_sec;
		if (v_ret < 0){
			v_ret = 0;
		}
		
		return v_ret;   
	}
	
	/**
	 * 効果間隔の設定 NumberPicker版
	 * 
	 * @param arg_time 秒
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)	
	public void putEffectTimeNumberPicker(int arg_time){
		// Splits seconds back into the two pickers; 125 sets 2 minutes and 5 seconds.
		View v = _effectTimeDialog.findViewById(R.id.effecttime_dialog_root0);
	
		// dialog用のViewを指定
		NumberPicker minPicker = (NumberPicker)v.findViewById(R.id.minPicker);
		NumberPicker secPicker = (NumberPicker)v.findViewById(R.id.secPicker);

		int v_min = arg_time / 60;
		int v_sec = arg_time % 60;
		
		minPicker.setValue(v_min);
		secPicker.setValue(v_sec);
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d(TAG_KEY,"onDestroy");
	}
	
	// 再開 初回も含む
	@Override
	protected void onResume() {
	    super.onResume();
	    Log.d(TAG_KEY,"onResume");
	    // Listens to the preference screen's own SharedPreferences, which are separate from
	    // sharedpref; setButtons copies the values across. Changes made while the activity is
	    // paused are not copied, because the listener is removed in onPause.
	    getPreferenceScreen().getSharedPreferences()
	    .registerOnSharedPreferenceChangeListener(listener);
		// 対処されるわけではないが開いている場合ログを残す
		if (_dlg != null) {
			if (_dlg.isShowing()){
				Log.d(TAG_KEY,"dialog open");
				}
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
		Log.d(TAG_KEY,"onPause");
	    getPreferenceScreen().getSharedPreferences()
	    .unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected void onStop(){
		// Sends the widget's current settings as a broadcast: the text value, analog flag,
		// package, photo count and widget size, with mSetOk true and touch set to false. The same
		// intent is then set as the activity result.
		super.onStop();
		Log.d(TAG_KEY,"onStop");
		boolean mSetOk = true;

    	Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    	int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    	String getPrefColor = sharedpref.getString(KEY_TEXT + id,"");
    	String mPackage = sharedpref.getString(KEY_TEXT_MPACKAGE + id, "");
    	int mPhotoNum = sharedpref.getInt(KEY_DISPLAYPHOTONUM + id, 0);
		int widgetSize = sharedpref.getInt(PREF_WIDGETSIZE_KEY+ id, 0);
    	// Broadcast送信
		Intent resultValue = new Intent(ACTION_BCAST);
		Bundle bundle = new Bundle();
		bundle.putString("seletedColor",getPrefColor);
		resultValue.putExtras(bundle);
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		resultValue.putExtra("mSetOk", mSetOk);
		boolean arg_type_analog = sharedpref.getBoolean(KEY_ISANALOG + id, true);
		resultValue.putExtra("mTypeAnalog", arg_type_analog);
    	mPackage = sharedpref.getString(KEY_TEXT_MPACKAGE + id,mPackage);
		resultValue.putExtra("mPackage", mPackage);
		resultValue.putExtra("mPhotoNum", mPhotoNum);
		// タッチAPIを無効に
		resultValue.putExtra("touch", false);
		Log.d(TAG_KEY,">>>>>>>>>>>>>>>>21  widgetSize = " + widgetSize);
		resultValue.putExtra(PREF_WIDGETSIZE_KEY, widgetSize);
		Log.d(TAG_KEY,"AppWidgetManager.EXTRA_APPWIDGET_ID=" + AppWidgetManager.EXTRA_APPWIDGET_ID);
		Log.d(TAG_KEY,"mPhotoNum=" + mPhotoNum);
		Log.d(TAG_KEY,"clickAction_OK#mAppWidgetId=" + id);

		sendBroadcast(resultValue);
		setResult(RESULT_OK, resultValue);
	}

	// 各ボタンの取得後の処理
    private OnSharedPreferenceChangeListener listener = new OnSharedPreferenceChangeListener() {
		@Override
    	public void onSharedPreferenceChanged(
    			SharedPreferences sharedPreferences, String key) {
        	Intent intent = getIntent();
            Bundle extras = intent.getExtras();
        	int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        	Log.d(TAG_KEY,"EXTRA_APPWIDGET_ID = " + id);
			setButtons(sharedPreferences, key, id);
 		}		
	};



	/**
	 * Handles one changed key per call and commits one edit at the end; a key that none of the
	 * branches match commits an empty edit. ListPreference values arrive as strings and are
	 * parsed, so the value "2" for "list" is stored as the int 2 under the date type key.
	 */
	private void setButtons(SharedPreferences sharedPreferences, String key, int arg_id) {

		PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
		boolean isAnalog = sharedpref.getBoolean(KEY_ISANALOG + arg_id, true);
		
		Log.d(TAG_KEY,key);
		
		Editor editor = sharedpref.edit();
		
		if (key.equals("checkbox"))
		{
    		//日付書式のカテゴリを取得
			PreferenceCategory prefCat = (PreferenceCategory)prefScrn.findPreference("dateFormat");
			//チェックボックスを設定
			CheckBoxPreference _prefCheckBox = 
    				(CheckBoxPreference) prefCat.findPreference("checkbox");
			//保存
			boolean is24 = sharedPreferences.getBoolean(key, true);
        	editor.putBoolean(KEY_IS24 + arg_id, is24);
        	String v_h24 = getResources().getString(R.string.configpanel_h24_24);
        	if (!is24){
        		v_h24 = getResources().getString(R.string.configpanel_h24_12);
        	}
        	Log.d(TAG_KEY,"**v_h24 = " + is24);
        	_prefCheckBox.setSummary(v_h24);
			
		}

		if (key.equals("list"))
		{
    		//日付書式のカテゴリを取得
			PreferenceCategory prefCat = (PreferenceCategory)prefScrn.findPreference("dateFormat");
			ListPreference _prefList = 
    				(ListPreference) prefCat.findPreference("list");
			
			Log.d(TAG_KEY,"**dateType = " + sharedPreferences.getString(key, "-1"));
    		String dateType = sharedPreferences.getString(key, "-1");
    		int v_dataNum = Integer.parseInt(dateType);
    		editor.putInt(KEY_DATETYPE + arg_id, v_dataNum);
    		String[] v_list =  getResources().getStringArray(R.array.list_datetype);
    		// The parsed value indexes list_datetype, so it has to be a valid position in that
    		// array.
    		_prefList.setSummary(v_list[v_dataNum]);
		}
		
		if (key.equals("image_dataplace"))
		{
    		//保存先のカテゴリを取得
			PreferenceCategory prefCatStorage = (PreferenceCategory)prefScrn.findPreference("storage");
			ListPreference _prefList = 
    				(ListPreference) prefCatStorage.findPreference("image_dataplace");
			ArrayList<CharSequence> entriesList = new ArrayList<CharSequence>(Arrays.asList(_prefList.getEntries()));
			
			Log.d(TAG_KEY,"**dateType = " + sharedPreferences.getString(key, "0"));
    		String dateType = sharedPreferences.getString(key, "0");
    		// dateTypeは内部ストレージと外部ストレージを識別
    		int v_dataNum = Integer.parseInt(dateType);
    		editor.putInt(KEY_STORAGETYPE+ arg_id, v_dataNum);
			
    		// The stored value doubles as an index into the current entries, matching how onCreate
    		// numbers the entries.
    		_prefList.setSummary(entriesList.get(v_dataNum));
    		// クリア
    		PreferenceScreen _prefSaveDir = (PreferenceScreen) prefCatStorage.findPreference("source");
    		// The summary is cleared because the previous path or album belongs to the storage
    		// type that was just replaced.
    		_prefSaveDir.setSummary("");
    		
		}
		
		if (key.equals("effect_type"))
		{
    		//効果のカテゴリを取得
			PreferenceCategory prefCatStorage = (PreferenceCategory)prefScrn.findPreference("effect");
			ListPreference _prefList = 
    				(ListPreference) prefCatStorage.findPreference("effect_type");
			
			Log.d(TAG_KEY,"**dateType = " + sharedPreferences.getString(key, "1"));
    		String dateType = sharedPreferences.getString(key, "1");
    		int v_dataNum = Integer.parseInt(dateType);
    		editor.putInt(KEY_EFFECTTYPE + arg_id, v_dataNum);
    		String[] v_list =  getResources().getStringArray(R.array.effect_type);
    		_prefList.setSummary(v_list[v_dataNum]);
		}

		editor.commit();

	}

    @Override
    protected Dialog onCreateDialog(int id)
    {  
    	// The created dialog is kept in _dlg so that At, AddList1 and the item click can reach its
    	// views and dismiss it.
    	_dlg = createDialog(id);
        return _dlg;
    }

    private Dialog createDialog(int id)
    {
        // A tapped row saves the alarm_apli_list entry at the same position, so the list rows and
        // that list must stay in the same order. Cancel only closes the dialog.
        final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_selectapli, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.configpanel_action_select));
        builder.setView(inputView);
        // 選んだ行のアプリを保存
        ((ListView)inputView.findViewById(R.id.appList1)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            	String[] a_list = alarm_apli_list.get(position);
            	int id = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            	sharedpref.edit().putString(KEY_ALARM1 + id, a_list[0]).putString(KEY_ALARM2 + id, a_list[1])
            			.putString(KEY_ALARM3 + id, a_list[2]).commit();
            	findPreference("action_apli").setSummary(a_list[0]);
            	_dlg.dismiss();
            }
        });

        builder.setNegativeButton(this.getResources().getString(R.string.configpanel_action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        return builder.create();
    }

    // アプリ一覧をダイアログのリストへ追加
    private void AddList1(Context arg_context)
    {
    	PackageManager pm = getPackageManager();
    	Log.d(TAG_KEY,"appInfoList.size() = " + appInfoList.size());
    	List<CustomData> objects = new ArrayList<CustomData>();
    	ListView listView = (ListView)_dlg.findViewById(R.id.appList1);
    	Log.d(TAG_KEY,"listView = " + listView.getId());
    	CustomAdapter customAdapater = new CustomAdapter(arg_context,0,objects);
    	listView.setAdapter(customAdapater);
    	int i = 0;
    	for (ResolveInfo ai : appInfoList) {
    		CustomData itemData = new CustomData();
    		String app_name;
    		if (ai.loadLabel(pm).toString() != null){
    			app_name = ai.loadLabel(pm).toString();
    		}else{
    			app_name = "noname";
    		}
    		String[] v_list = {app_name, ai.activityInfo.applicationInfo.packageName, ai.activityInfo.name};
    		alarm_apli_list.add(i, v_list);
    		String[] a_list = alarm_apli_list.get(i);
    		Log.d(TAG_KEY,"alarm_apli_list num=" + i + " app_name=" + a_list[0] + " packageName=" + a_list[1] + " className=" + a_list[2]);
    		// 表示するアプリ名
    		itemData.setTextData(app_name);
    		// アイコンの取得
    		Drawable icon = null;
    		try {
    			icon = pm.getApplicationIcon(ai.activityInfo.applicationInfo.packageName);
    		} catch (NameNotFoundException e) {
    			e.printStackTrace();
    		}
    		itemData.setImagaData(icon);
    		objects.add(itemData);
    		new CustomAdapter(arg_context,0,objects);
    		i++;
    	}
    	ProgressBar p = (ProgressBar) _dlg.findViewById(R.id.applist_waitbar);
    	p.setVisibility(View.GONE);
    	listView.setVisibility(View.VISIBLE);
    }
	
    /**
     * Builds the launch-app list. The constructor runs on the UI thread and attaches an adapter
     * only if the list view has none yet. doInBackground sorts the apps by display name and adds
     * row 0 ("none") first, then one row per app, checking for cancellation before each app.
     * onPostExecute reveals the list and hides the progress bar.
     */
    class At extends AsyncTask<Void, Void, Boolean> {
    	Context con;
    	PackageManager pm;
    	List<CustomData> objects;
    	ListView listView;
    	CustomAdapter customAdapater;
    	public At(Context arg_context){
    		con = arg_context;
        	pm = getPackageManager();
    		Log.d(TAG_KEY,"appInfoList.size() = " + appInfoList.size());
			Log.d(TAG_KEY, "At start");
        	objects = 
        		new ArrayList<CustomData>();
        	
            listView = (ListView)_dlg.findViewById(R.id.appList1);
            Log.d(TAG_KEY,"listView = " + listView.getId());
            if (listView.getAdapter() == null)
            {
            customAdapater = 
            		new CustomAdapter(con,0,objects);
                listView.setAdapter(customAdapater);
            }
    	}
    	
		@Override 
	    protected Boolean doInBackground(Void... params) {
			// ソートする
			Collections.sort(appInfoList,new ResolveInfo.DisplayNameComparator(pm));  
			
			
			// アプリ名を取得
    		int i = 0;
	    	// Called directly with a null ResolveInfo and index 0 to create the "none" row before
	    	// the apps; i++ makes the first app index 1.
	    	onProgressUpdate(null,i++);
			for (ResolveInfo ai : appInfoList) {
                if (isCancelled()) {
                    Log.d( "doInBackground" , "cancelが呼び出された" );
                    break;
                }

	    		// アプリ内容を取得し、リストへ追加
	    		onProgressUpdate(ai,i++);
			}
			return true;
	    	}
		
		// ListAdapter
		protected void onProgressUpdate(ResolveInfo ai, int i){
    		// リスト用の処理
    		CustomData itemData = new CustomData();
    		String app_name;
    		Drawable icon = null;
    		String[] v_list = new String[3];

    		// Row 0 ignores ai and stores the default summary text with "none" as both package and
    		// class, so choosing it saves those values.
    		if (i == 0){
    			// 先頭は「なし」の項目
	    		v_list[0] = getResources().getString(R.string.configpanel_action_summary);
	    		v_list[1] = "none";
	    		v_list[2] = "none";
	    		alarm_apli_list.add(i, v_list);
	    		// 表示するアプリ名
	    		itemData.setTextData(v_list[0]);
	    		icon = getResources().getDrawable(R.drawable.none);
    		}
    		else{
	    		if (ai.loadLabel(pm).toString() != null){
	    			app_name = ai.loadLabel(pm).toString();
	    		}else{
	    			app_name = "noname";
	    		}
	    		// アプリ名、パッケージ名、クラス名
	    		v_list[0] = app_name;
	    		v_list[1] = ai.activityInfo.applicationInfo.packageName;
	    		v_list[2] = ai.activityInfo.name;
	    		alarm_apli_list.add(i, v_list);
	    		String[] a_list = alarm_apli_list.get(i);
	    		Log.d(TAG_KEY,"alarm_apli_list num=" + i + " app_name=" + a_list[0] + " packageName=" + a_list[1] + " className=" + a_list[2]);
	    		
	    		// 表示するアプリ名
		    	
	    		itemData.setTextData(app_name);
	    		
	    		// アイコンの取得
	    		try {
					icon = pm.getApplicationIcon(ai.activityInfo.applicationInfo.packageName);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					
				}
    		}
    		// The icon stays null when the package cannot be found, and the row then shows no
    		// image.
    		itemData.setImagaData(icon); 
    		
    		objects.add(itemData);
		}
	    			

	    @Override
	    protected void onPostExecute(Boolean arg_b) {
	    	Log.d(TAG_KEY,"onPostExecute******");
        	ListView listView = (ListView) _dlg.findViewById(R.id.appList1);
        	listView.setVisibility(View.VISIBLE);
        	ProgressBar p = (ProgressBar) _dlg.findViewById(R.id.applist_waitbar);
        	p.setVisibility(View.GONE);
	    }
                
        /**
         * AsyncTaskがキャンセルされた時の処理
         */
        @Override
        protected void onCancelled() {
            Log.d("LoadAsyncTask#doInBackground", "キャンセルされました。");
            super.onCancelled();
        }
	}	

	/**
	 * Looks the account list up again and stores both the chosen index and that account's name for
	 * the widget; getAlbumList later reads the name from preferences.
	 */
	public void setGAccountName(int selectValue,int appWidgetID) {
		gAccount = selectValue;
		Account[] accounts = pUtil.getAccountList(getApplicationContext(),this);
		String name = accounts[gAccount].name;
		//SharedPreferencesへ保存
		 SharedPreferences sharedPref = this.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		 SharedPreferences.Editor editor = sharedPref.edit();
		 editor.putInt(KEY_GACCOUNT + appWidgetID, gAccount);
		 editor.putString(KEY_GACCOUNT_ID + appWidgetID, name);
		 editor.commit();

         Log.d("PICASA","[ConfigPanelActivity] setGAccountName :" + gAccount);
	}

	/**
	 * The name of the account at gAccount in a fresh account list, or "" when the name is null.
	 */
	public String getGAccountName() {
		Account[] accounts = pUtil.getAccountList(getApplicationContext(),this);
		String name = accounts[gAccount].name;
		if (name == null){
			name = "";
		}
         Log.d("PICASA","[ConfigPanelActivity] getGAccountName :" + name);
         return name;
	}
	
	/**
	 * Starts PicasaAlbumHttpAccess with the current token and the account name saved for this
	 * widget. albumHandler then checks every 100 ms: a cancelled loader is cancelled again and
	 * polling stops, and a FINISHED loader opens the album dialog.
	 */
	public void getAlbumList() {

        Log.d("PICASA","[ConfigPanelActivity] _albumLoader -> execute");
        // 非同期で実行させる
        albumHandler = new Handler() {
            @Override
    		public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	//Handlerでループ
        		if (_albumLoader.isCancelled()) {
        			//キャンセル
        			cancelAlbumLoader();
        		} else {
        			AsyncTask.Status status = _albumLoader.getStatus();
        			if (status == AsyncTask.Status.FINISHED) {
                    Log.d("PICASA","[ConfigPanelActivity] _albumLoader -> AsyncTask.Status.FINISHED");
            		// アルバム選択ダイアログを表示
                    createAlbumDialog();
        			} else {
        				//HandlerでcancellをチェックするためHandlerメソッドを継続
        				albumHandler.sendEmptyMessageDelayed(0, 100);
        			}
        		}
            }
        };
		//SharedPreferencesからデータを読み出し
		Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
	 	int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);    		
		SharedPreferences pref = getSharedPreferences(PREF_KEY , MODE_PRIVATE);
    	
		
        String account = pref.getString(KEY_GACCOUNT_ID + id, "");

        // The token comes from pUtil after tokenHandler has seen endGetAccountFlag set, which is
        // the only path shown into this method.
        _albumLoader = new PicasaAlbumHttpAccess(pUtil.getCurrentAuthToken(),account,this);
        _albumLoader.execute();
        albumHandler.sendEmptyMessage(0);
	}

    /**
     * Cancels the loader if one exists, interrupting its thread.
     */
    private void cancelAlbumLoader() {
        if (_albumLoader != null) {
            _albumLoader.cancel(true);
        }
    }	
	
    /**
     * Copies the album names out of the loader's rows into the dialog items, in row order, so each
     * item index matches the same index in albumListSt.
     */
    public void createAlbumDialog(){
        //アルバム選択リスト用のダイアログ生成

        // albumListをString[]に
        albumListSt = _albumLoader.returnAlbumList();
        List<String> tmpList = new ArrayList<String>();
        Iterator<String[]> i = albumListSt.iterator();
        while (i.hasNext()) {
        	String[] album = i.next();
            tmpList.add(album[0]);
          }
        final String[] items = tmpList.toArray(new String[tmpList.size()]);

		final Intent currentIntent = getIntent();
        _dlgAlbAccount = new AlertDialog.Builder(this)
        	.setTitle("アルバムを選択して下さい")
        	.setSingleChoiceItems(items, gAlbum, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int item) {
 	            	int id = currentIntent.getExtras().getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
	            	setGAlbumName(item,id);
            		Log.d("PICASA","[ConfigPanelActivity] choice album :" + item);
	            }
        	})
			
        	// 「OK」ボタン
        	.setPositiveButton(this.getResources().getText(R.string.configpanel_buttonOK), new DialogInterface.OnClickListener(){        	
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		PreferenceScreen prefScrn = (PreferenceScreen)findPreference("preferenceScreen");
            		PreferenceCategory prefCatStorage = (PreferenceCategory) prefScrn.findPreference("storage");
            		PreferenceScreen _prefSaveDir = (PreferenceScreen) prefCatStorage.findPreference("source");
            		int id = currentIntent.getExtras().getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
            		//SharedPreferencesからデータを読み出し
            		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREF_KEY, MODE_PRIVATE);
            	 	// Reads the album id just saved by the single-choice tap, builds the image
            	 	// list for it and shows the album name as the source summary.
            	 	String URL = sharedPref.getString(KEY_GALBUM_ID + id, "");
            	 	Log.d("PICASA","[ConfigPanelActivity] album on click : " + URL);
            	 	pUtil.createImageList(ConfigPanelActivity.this,id,URL,getIntent());
            	 	_prefSaveDir.setSummary(getGAlbumName());
            	}
        	})
        	.create();

        _dlgAlbAccount.show();
 
        Log.d("PICASA", "[ConfigPanelActivity] End Of getAlbumList()" + albumListSt);
    }
    
	/**
	 * Scans albumListSt for the row at the chosen index. If the index is outside the list, the id
	 * stays null and the name stays "", and both are stored; for index 2 the third row's name and
	 * id are saved.
	 */
	public void setGAlbumName(int selectValue,int appWidgetID) {
		gAlbum = selectValue;
		String ID = null,name = "";
		// arrayListから名前とIDを取得
		int count = 0;
		 Iterator<String[]> i = albumListSt.iterator();
		    while (i.hasNext()) {
		    	String[] album = i.next();
				if ( gAlbum == count){
					name = album[0];
					ID = album[1];
				}
				count++;
		    }
		
		//SharedPreferencesへ保存
		 SharedPreferences sharedPref = this.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		 SharedPreferences.Editor editor = sharedPref.edit();
		 editor.putInt(KEY_GALBUM + appWidgetID, gAlbum);
		 editor.putString(KEY_GALBUM_ID + appWidgetID, ID);
		 editor.putString(KEY_GALBUM_NAME + appWidgetID, name);
		 editor.commit();

         Log.d("PICASA","[ConfigPanelActivity] setGAlbumName :" + gAlbum);
	}
	
	/**
	 * Returns the name of the row at gAlbum, or "" when the list is shorter than that index.
	 */
	public String getGAlbumName(){
		String name = null;
		// idから名前を取得
		int count = 0;
		 Iterator<String[]> i = albumListSt.iterator();
		    while (i.hasNext()) {
		    	String[] album = i.next();
				if ( gAlbum == count){
					name = album[0];
				}
				count++;
		    }
		if (name == null){
			name = "";
		}
         Log.d("PICASA","[ConfigPanelActivity] getGAlbumName :" + name);
         return name;
	}

	//アカウントリストを渡す（アルバムダイアログ作成用）
	public Account[] returnAccounts() {
		return accounts;
	}
    
    /**
     * One list row: an app icon, which may be null, and its label.
     */
    public class CustomData {
		private Drawable imageData_;	
		private String textData_;
		
		public void setImagaData(Drawable image){	    	
			imageData_ = image;	    
		}
		public Drawable getImageData(){		
			return imageData_;	
		}
		public void setTextData(String text){	    	
			textData_ = text;	   
		}
		public String getTextData(){	
			return textData_;
		}
    }
	
	/**
	 * Inflates setalarmapli_list rows and keeps their views in a ViewHolder tag, so recycled rows
	 * skip findViewById. The textViewResourceId passed to the superclass plays no part in row
	 * layout because getView is overridden.
	 */
	public class CustomAdapter extends ArrayAdapter<CustomData> {
    	
		private LayoutInflater	layoutInflater_;
	    
		public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
	    	super(context, textViewResourceId, objects);
		
	    	layoutInflater_ = (LayoutInflater)context
	    	  					  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	    }    
		

	    @Override    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	CustomData item = getItem(position);	
	    	ViewHolder holder;	
	    	// A null convertView means no recycled row is available, so a new row is inflated and
	    	// tagged; otherwise the tag gives the cached views.
	    	if (convertView == null) {
	    		convertView = layoutInflater_.inflate(
	    				                    R.layout.setalarmapli_list, 		
	    				                    null); 		
	    		holder = new ViewHolder();	
	    		holder.textView = (TextView)convertView.findViewById(R.id.applist_text);
	    		holder.imageView = (ImageView)convertView.findViewById(R.id.applist_image);
	    		convertView.setTag(holder);	    
	    	} else {		
	    		holder = (ViewHolder)convertView.getTag();	    
	    	}	  		
	    	    holder.imageView.setImageDrawable(item.getImageData());	
	    	holder.textView.setText(item.getTextData());		
	    	return convertView;	  
	    }  
		
	    class ViewHolder {		
	    	ImageView imageView;	
	    	TextView  textView;
	    }
    }    
}
