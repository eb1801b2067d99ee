/*
 * A settings screen for one widget that sets its refresh period and text colour. It is started
 * with the widget id in its extras, either by the host when the widget is placed or from the
 * widget menu. Choosing a colour saves it per widget and redraws the widget at once. submit
 * schedules a repeating update alarm, draws the widget, returns RESULT_OK with the id and
 * finishes.
 */
package ru.torvetra.wellwrite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WidgetConfig extends Activity {
	/**
	 * Spinner position, used as the index into Widget.updatePeriodsMinutes.
	 */
	int update;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainwiget);
		context=this;
		//Проинициализируем переменные
		Button submit_but = (Button) findViewById(R.id.submit);
		FlurryAgent.init(this, getString(R.string.flurry));
		FlurryAgent.onStartSession(this,getString(R.string.flurry));
		FlurryAgent.logEvent("WidgetPref");
		Spinner spinner=(Spinner)findViewById(R.id.update_value);
		update=spinner.getSelectedItemPosition();
		
		// Set first so that leaving by back before submit reports cancellation to the host, which
		// then does not add the widget.
		setResult(RESULT_CANCELED);

		submit_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Stays INVALID_APPWIDGET_ID when there are no extras, and the colour picker then
			// saves and draws under that id.
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Widget.SuperExtras=extras;
		} 
		
		
	
		
		
		Button setColor=(Button) findViewById(R.id.color);
		
		setColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("WidgetPrefColor");
					colorPicker();
			}
		});
		
    
	}
	
	/**
	 * Only onOk acts: it saves the colour, redraws the widget with a new random word in that
	 * colour, and logs the choice. Cancelling leaves the saved colour as it was.
	 */
	public void colorPicker()
	{
		AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, 0xFF023995, new AmbilWarnaDialog.OnAmbilWarnaListener() {
	        @Override
	        public void onOk(AmbilWarnaDialog dialog, int color) {
	        	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
	        	// Kept for the widget's later updates, which build its view anew.
	        	getSharedPreferences(Play.APP_PREFERENCES, MODE_PRIVATE).edit().putInt("WidgetColor" + mAppWidgetId, color).commit();
	    			
	    			RemoteViews views = new RemoteViews(getBaseContext().getPackageName(),
	    					R.layout.widget);
	    		
	    			String Right=Widget.GetString((int)(Math.random()*PK.world.length) ,1);
	    			views.setTextViewText(R.id.name, Right);
	    			views.setInt(R.id.name, "setTextColor", color);
	    		
	    			  appWidgetManager.updateAppWidget(mAppWidgetId, views);
	    			  Map<String,String> WidgetPref = new HashMap<String,String>();
	  		      	
	  		      	WidgetPref.put("Color", Integer.toString(color));
	  		      	FlurryAgent.logEvent("WidgetPref",WidgetPref);
	        }
	        @Override
	        public void onCancel(AmbilWarnaDialog dialog) {
	          
	        }
	});
	colorPicker.show();
	
	}

	public void submit() {
		Intent intent = getIntent();
		// Read again here because onCreate captured only the spinner's initial position.
		update=((Spinner)findViewById(R.id.update_value)).getSelectedItemPosition();
		try{
		Bundle	extras = intent.getExtras();
		// A launch without extras makes getInt throw NullPointerException. The catch then skips
		// scheduling and drawing, and the activity finishes with the cancelled result set in
		// onCreate.
		int appWidgetId =extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		FlurryAgent.logEvent("WidgetStart");
		
      	Map<String,String> WidgetPref = new HashMap<String,String>();
      	// For example, position 1 logs 180.
      	WidgetPref.put("Minute", Integer.toString(Widget.updatePeriodsMinutes[update]));
      	FlurryAgent.logEvent("WidgetPref",WidgetPref);
		Intent updaterIntent = new Intent();
		updaterIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updaterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		updaterIntent.setData(Uri.withAppendedPath(Uri.parse(Widget.URI_SCHEME
				+ "://widget/id/"), String.valueOf(appWidgetId)));

		// Uses the same action, data URI and request code 0 that Widget.onDeleted cancels with. A
		// second submit for this widget reuses the pending intent, so setRepeating replaces the
		// earlier alarm instead of adding one.
		final PendingIntent pi = PendingIntent
				.getBroadcast(getApplicationContext(), 0, updaterIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		 // ELAPSED_REALTIME counts from boot but does not wake the device. The first broadcast
		 // comes one period after submit, for example 60 minutes at position 0, and then every
		 // 3,600,000 ms.
		 manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
			SystemClock.elapsedRealtime() + Widget.updatePeriodsMinutes[update]*60000, Widget.updatePeriodsMinutes[update]*60000, pi);
		
		
		
		// The host draws a widget that has a configure screen only once that screen updates it.
		AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, new Widget().buildUpdate(this, appWidgetId));
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		}catch (NullPointerException e) {
	}
		// Reached in every case, including after the caught exception.
		finish();

	}
	 
	/**
	 * The analytics session ends when the screen leaves view, and onStart opens it again when the
	 * screen returns.
	 */
	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,getString(R.string.flurry));
	}

}
