/*
 * Shows the launchable apps (activities matching ACTION_MAIN with CATEGORY_LAUNCHER) in a list.
 * When one is tapped, it can save that app's label, package and activity class in the "prefSkin"
 * preferences under the widget id from the starting intent, then launches the app and closes.
 * onCreate queries the package manager, shows a spinner and starts a thread that sleeps one second
 * and posts a message. The handler, on the main thread, then fills the list through AddList1 and
 * dismisses the spinner. alarm_apli_list holds one {label, package, class} array per row, in the
 * same order as the adapter rows, so a clicked position indexes both.
 */
package jp.rendalio.mephotowidget2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SetAlarmApli extends Activity implements Runnable{
    private static final String PREF_KEY = "prefSkin";
	/**
	 * Each of these three keys is saved with the widget id appended, e.g. KEY_ALARM1 with id 5 is
	 * stored as "alarmApli_appname15".
	 */
	private static final String KEY_ALARM1 = "alarmApli_appname1";
	private static final String KEY_ALARM2 = "alarmApli_packageName1";
	private static final String KEY_ALARM3 = "alarmApli_className1";
	
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * Filled by AddList1: index 0 is the label, 1 the package name, 2 the activity class name, and
	 * list indexes match ListView positions.
	 */
	ArrayList<String[]> alarm_apli_list = new ArrayList<String[]>();
	
	 /*
	 * 
	 * プログレスダイアログ
	 * 
	 * 
	 */
	private ProgressDialog dlg;
    /**
     * Created with the activity's main-thread looper, so handleMessage runs on the UI thread and
     * may touch views even though the message comes from the background thread in run().
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	AddList1();

            // The spinner is dismissed only after the list is filled, so it covers the whole
            // build.
            dlg.dismiss();
            dlg = null;
        };
    };
	
    private Thread thread;
    /**
     * Launcher activities found in onCreate and read later by AddList1.
     */
    private List<ResolveInfo> appInfoList;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setalarmapli);
        
        // 初期化
        CheckBox checkBox = (CheckBox)findViewById(R.id.alarmapli_checkBox1);
    	// The save checkbox starts ticked, so a tap stores the choice unless the user clears it.
    	checkBox.setChecked(true);
    	
        dlg = new ProgressDialog(this);

        dlg.setTitle("Loading");
        dlg.setMessage("");
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        // インテントフィルタ
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // 起動できるアプリを検索してリストに保持
        final PackageManager pm = getPackageManager();
        appInfoList = pm.queryIntentActivities(intent, 0);
        
        dlg.setMax(appInfoList.size());
        dlg.setProgress(10);
        
        Log.d("TEST","appInfoList.size() = " +appInfoList.size());
        
        ListView listView;
        listView = (ListView)findViewById(R.id.appList1);
        
        
    	// アイテムがクリックされた時に呼び出されるコールバック
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The widget id from the intent that opened this screen makes the saved keys per
				// widget; Bundle.getInt gives 0 when the id extra is absent.
				Intent i = getIntent();
				int appWidgetID = i.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

				Log.d("TEST","setOnItemClickListener num="+position);
				
				// The position maps straight into alarm_apli_list because AddList1 adds list
				// entries and adapter rows in the same loop order.
				String [] a_list = alarm_apli_list.get(position);
		        Log.d("TEST","alarm_apli_list num="+position+" app_name="+a_list[0]+" packageName="+a_list[1]+" className="+a_list[2]);
				
		        CheckBox checkBox = (CheckBox)findViewById(R.id.alarmapli_checkBox1);
		        if(checkBox.isChecked() == true){
		        	// 保持アプリの保存
			        pref=getSharedPreferences(PREF_KEY, MODE_PRIVATE);
			        editor=pref.edit();
			        editor.putString(KEY_ALARM1+appWidgetID, a_list[0]);
			        editor.putString(KEY_ALARM2+appWidgetID, a_list[1]);
			        editor.putString(KEY_ALARM3+appWidgetID, a_list[2]);
			        // commit writes synchronously, so the choice is stored before the app is
			        // launched and this activity finishes.
			        editor.commit();
		        }
		        

				
				//アプリ起動
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // Names the exact activity that was picked, so the launch goes straight to it.
		        intent.setClassName(a_list[1], a_list[2]);
		        SetAlarmApli.this.startActivity(intent);
				
				SetAlarmApli.this.finish();
				
			}
    	});
    	
    	
    	
    	// スレッド: 読み込みの間はダイアログを表示
        dlg.show();
        // run() executes on this thread; the list itself is built afterwards on the main thread
        // through the handler.
        thread = new Thread(this);
        thread.start();

        
    }


    /*
     * 
     * カスタムリスト
     * 
     * 
     */
    public class CustomData {
        private Drawable imageData_;
        private String textData_;
        public void setImagaData(Drawable image) {
            imageData_ = image;
        }
        public Drawable getImageData() {
            return imageData_;
        }
        public void setTextData(String text) {
            textData_ = text;
        }
        public String getTextData() {
            return textData_;
        }
    }

    /**
     * Binds each CustomData to a row inflated from setalarmapli_list, putting its icon in
     * applist_image and its label in applist_text; getView inflates its own layout, so the
     * resource id passed to super plays no part here.
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {
    	
        private LayoutInflater layoutInflater_;
        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomData item = getItem(position);
        	
            // A recycled row is reused when the list supplies one; a new row is inflated only when
            // convertView is null.
            if(null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.setalarmapli_list, null);
            }

            ImageView imageView;
            imageView = (ImageView)convertView.findViewById(R.id.applist_image);
            imageView.setImageDrawable(item.getImageData());
            
            TextView textView;
            textView = (TextView)convertView.findViewById(R.id.applist_text);
            textView.setText(item.getTextData());
            
            return convertView;
        }
    }


	/**
	 * Builds the display rows and alarm_apli_list from appInfoList in one pass, so entry i in each
	 * refers to the same activity. It runs on the main thread from the handler. The adapter is
	 * replaced after each item, so the visible list grows one row per iteration.
	 */
	private void AddList1() {
		
		final PackageManager pm = getPackageManager();
		Log.d("TEST","appInfoList.size() = " +appInfoList.size());
		
		// ListViewにアイコンと名称を追加する 
		List<CustomData> objects = new ArrayList<CustomData>();

		ListView listView;
		listView = (ListView)findViewById(R.id.appList1);

		
		CustomAdapter customAdapater;
		String [] v_list = null;
		int i=0;
		for (ResolveInfo ai : appInfoList) {
		    final CustomData itemData = new CustomData();

		    // labelが空の場合はnonameを設定
		    String app_name = null;
		    if (ai.loadLabel(pm).toString() != null) {
		    	app_name = ai.loadLabel(pm).toString();
		    } else {
		        app_name = "noname";
		    }

		    v_list = new String[3];
		    v_list[0] = app_name;
		    // The package comes from the owning application and the class from the activity, which
		    // is the pair setClassName needs when the row is clicked.
		    v_list[1] = ai.activityInfo.applicationInfo.packageName;
		    v_list[2] = ai.activityInfo.name;

		    // Because i starts at 0 on an empty list and rises by one per item, add(i, …) appends
		    // at the end.
		    alarm_apli_list.add(i,v_list);
	        String [] a_list = alarm_apli_list.get(i);
	        Log.d("TEST","alarm_apli_list num="+i+" app_name="+a_list[0]+" packageName="+a_list[1]+" className="+a_list[2]);

		    
		    
		    itemData.setTextData(app_name);
		    
		    Drawable icon = null;
		    try {
		        // If the package can't be found, the icon stays null and the row is still added
		        // with just its label.
		        icon = pm.getApplicationIcon(ai.activityInfo.applicationInfo.packageName);
		    } catch (PackageManager.NameNotFoundException e1) {
		        e1.printStackTrace();
		    }

		    customAdapater = new CustomAdapter(this, 0, objects);
		    itemData.setImagaData(icon);
		    objects.add(itemData);
		    
		    customAdapater = new CustomAdapter(this, 0, objects);
		    listView.setAdapter(customAdapater);
		    
            try {
				Thread.sleep(0L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

            // プログレスダイアログの値変化
            dlg.setProgress(10);
            Log.d("TEST","alarm_apli_list num="+dlg.getProgress());
            
		    i++;
		}
		
	}
	
	
	
	// スレッド処理
	  public void run() {
	    try {
	      // One-second delay before the handler builds the list, while the spinner is showing.
	      Thread.sleep(1000 );
	    } catch (InterruptedException e) {
	      e.printStackTrace();
	    }
	    handler.sendEmptyMessage(0);
	  }
	  
	  
	  /**
	   * Launches the stored entry at the given position without saving anything or finishing this
	   * activity; it sets a category and flags but no action.
	   */
	  public void alarmApliLauch(int position) {
		  String [] a_list = alarm_apli_list.get(position);
	      Log.d("TEST","alarm_apli_list num="+position+" app_name="+a_list[0]+" packageName="+a_list[1]+" className="+a_list[2]);
		  
	  	//アプリ起動
	  	Intent intent = new Intent();
	      intent.addCategory(Intent.CATEGORY_LAUNCHER);
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.setClassName(a_list[1], a_list[2]);
	      SetAlarmApli.this.startActivity(intent);
	  }
	
}
