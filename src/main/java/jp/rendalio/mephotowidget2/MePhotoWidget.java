package jp.rendalio.mephotowidget2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MePhotoWidget extends AppWidgetProvider {

	private final static String PREF_WIDGETSIZE_KEY = "widgetSize";        
	SharedPreferences pref; 
    SharedPreferences.Editor prefEditor;   
    
	@Override
	public void onUpdate(Context context, 
					AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Each widget id starts the service with its own id; the widgetSize extra 0 identifies
		// this provider's size.
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onUpdate---------------"+appWidgetId);
			Intent intentService = new Intent(context,AppWidgetService.class);
			intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
			// "start" and "widgetSize" are the extra keys the service reads; they must match its
			// names.
			intentService.putExtra("initType", "start");
			intentService.putExtra("widgetSize", 0);
			context.startService(intentService);
		}
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onDeleted---------------"+appWidgetId);
		}
	}
	@Override
	public void onDisabled(Context context) {

		Log.d("TEST", "--------------onDisabled---------------");

		Intent intentService = new Intent(context,AppWidgetService.class);
		// onDisabled runs when the last instance of this provider is removed; it stops the one
		// service shared with the other sizes.
		context.stopService(intentService);

  		Log.d("TEST", "--------------stopService-------------");
  		
		super.onDisabled(context);
	}

}
