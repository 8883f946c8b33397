/*
 * Provider for the 4x2 widget size, working like MePhotoWidget. Each updated id starts
 * AppWidgetService with size code 1. Disabling stops the shared service only when
 * MePhotoWidget.hasWidgets finds no widget of any size left.
 */
package jp.rendalio.mephotowidget2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MePhotoWidget4x2 extends AppWidgetProvider {
	
	private final static String PREF_WIDGETSIZE_KEY = "widgetSize";        
	SharedPreferences pref; 
    SharedPreferences.Editor prefEditor;   
    
	@Override
	public void onUpdate(Context context, 
					AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Each id gets its own start intent carrying the widget id, initType "start" and the size
		// code.
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onUpdate---------------"+appWidgetId);
			Intent intentService = new Intent(context,AppWidgetService.class);
			intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
			intentService.putExtra("initType", "start");
			// Code 1 lets the service tell this size apart from the small (0) and 6x4 (2) widgets.
			intentService.putExtra(PREF_WIDGETSIZE_KEY, 1); //4x2
			context.startService(intentService);
		}
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Only logs the removed ids.
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onDeleted---------------"+appWidgetId);
		}
	}
	@Override
	public void onDisabled(Context context) {

		Log.d("TEST", "--------------onDisabled---------------");
		Intent intentService = new Intent(context,AppWidgetService.class);
		// The service is shared with the other sizes: it stops only when none of them is left.
		if (!MePhotoWidget.hasWidgets(context)) {
			context.stopService(intentService);
		}

  		Log.d("TEST", "--------------stopService-------------");
			
		super.onDisabled(context);
	}

}
