/*
 * Provider for the 6x4 widget size. Each updated widget id starts AppWidgetService with initType
 * "start" and size code 2. Disabling the provider stops the service only when
 * MePhotoWidget.hasWidgets reports no widget of any size.
 */
package jp.rendalio.mephotowidget2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MePhotoWidget6x4 extends AppWidgetProvider {
		
	private final static String PREF_WIDGETSIZE_KEY = "widgetSize";        
	SharedPreferences pref; 
    SharedPreferences.Editor prefEditor;   
    
	@Override
	public void onUpdate(Context context, 
					AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Sends one intent per id, so several 6x4 widgets updated together each reach the service.
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onUpdate---------------"+appWidgetId);
			Intent intentService = new Intent(context,AppWidgetService.class);
			intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
			intentService.putExtra("initType", "start");
			// Size code 2; the small and 4x2 providers send 0 and 1 under the same widgetSize key.
			intentService.putExtra(PREF_WIDGETSIZE_KEY, 2); //6x4

			context.startService(intentService);
		}
	}
	@Override
	public void onDisabled(Context context) {

		Log.d("TEST", "--------------onDisabled---------------");
		Intent intentService = new Intent(context,AppWidgetService.class);
		// Unlike the other providers, there is no onDeleted override; removing this provider's
		// last widget stops the shared service when no widget of another size is left.
		if (!MePhotoWidget.hasWidgets(context)) {
			context.stopService(intentService);
		}

  		Log.d("TEST", "--------------stopService-------------");
			
		super.onDisabled(context);
	}

}
