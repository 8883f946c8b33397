/*
 * App widget provider for the smallest of three widget sizes. For each updated widget id it starts
 * AppWidgetService with that id, initType "start" and size code 0. On disable it stops that
 * service only when no widget of the three providers remains. The 4x2 and 6x4 providers call
 * hasWidgets for the same check.
 */
package jp.rendalio.mephotowidget2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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
		
		// Makes one startService call per id, so the service receives a separate intent for each
		// widget.
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onUpdate---------------"+appWidgetId);
			Intent intentService = new Intent(context,AppWidgetService.class);
			intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
			intentService.putExtra("initType", "start");
			// Size code 0 marks this provider; the 4x2 and 6x4 providers send 1 and 2 under the
			// same key.
			intentService.putExtra(PREF_WIDGETSIZE_KEY, 0);
			context.startService(intentService);
		}
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removal is only logged; nothing is cleaned up for each widget here.
		for (int appWidgetId : appWidgetIds) {
    		Log.d("TEST", "--------------onDeleted---------------"+appWidgetId);
		}
	}
	@Override
	public void onDisabled(Context context) {

		Log.d("TEST", "--------------onDisabled---------------");

		Intent intentService = new Intent(context,AppWidgetService.class);
		// onDisabled runs when the last instance of this provider is removed; the one service
		// shared with the other sizes stops only when no widget of any size is left.
		if (!hasWidgets(context)) {
			context.stopService(intentService);
		}

  		Log.d("TEST", "--------------stopService-------------");
  		
		super.onDisabled(context);
	}

	/** Whether any widget of the three sizes is still placed. */
	static boolean hasWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int count = 0;
		// Sums the ids placed for each provider. For example, 0 small, 2 of 4x2 and 0 of 6x4 give
		// a count of 2, so the result is true.
		for (Class<?> provider : new Class<?>[] {MePhotoWidget.class, MePhotoWidget4x2.class, MePhotoWidget6x4.class}) {
			count += manager.getAppWidgetIds(new ComponentName(context, provider)).length;
		}
		return count > 0;
	}

}
