/*
 * An app widget that shows one word entry picked at random from the PK.world table, decoded, drawn
 * in a colour saved for that widget, with a tap that opens the Widgetact menu. onUpdate builds the
 * views on a background thread, and each build picks a new word. onDeleted cancels the repeating
 * update alarms that WidgetConfig schedules. The word shown last is kept in the static field
 * Right, where the menu reads it.
 */
package ru.torvetra.wellwrite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
	/**
	 * Written by every buildUpdate call from any widget instance and read by the menu for its
	 * lookup link. With several widgets it holds whichever word was built last.
	 */
	static public String Right;
	static public Bundle SuperExtras;
	/**
	 * Scheme of the per-widget data URI on the update intent. WidgetConfig.submit builds the
	 * scheduling intent and onDeleted builds the cancelling one with the same scheme and id path,
	 * so the two must stay identical.
	 */
	public static String URI_SCHEME = "gramotei_widget";
	/**
	 * Indexed by the settings spinner position. For example, position 2 gives 360 minutes, an
	 * alarm period of 21,600,000 ms.
	 */
	public static int[] updatePeriodsMinutes={60,180,360,720,1440};
	
	
	public RemoteViews buildUpdate(Context context, int appWidgetId) {
		views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
	
		// Math.random() is below 1, so the index runs from 0 to length-1. Type 1 selects the
		// entry's first field.
		Right=GetString((int)(Math.random()*PK.world.length) ,1);
		views.setTextViewText(R.id.name, Right);
		// Colour saved per widget by the colour picker under the key WidgetColor plus the id, for
		// example WidgetColor7. It is black when nothing is saved.
		views.setInt(R.id.name, "setTextColor", context.getSharedPreferences(Play.APP_PREFERENCES, Context.MODE_PRIVATE).getInt("WidgetColor" + appWidgetId, Color.BLACK));
		
		Intent menuIntent = new Intent(context, Widgetact.class);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The time-based data makes intents built in different milliseconds unequal under
		// Intent.filterEquals. Request code 0 with FLAG_UPDATE_CURRENT therefore does not merge
		// them and overwrite another widget's id extra.
		menuIntent.setData(Uri.parse(""+(int)System.currentTimeMillis()));
		PendingIntent menuPendingIntent = PendingIntent.getActivity(context, 0, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.main_layout, menuPendingIntent);
	return views;
	}

	
	

	/**
	 * type is 1-based, so type 1 reads column 0. An index outside the table leaves the empty
	 * string as the result, including index 0 when PK.world is empty.
	 */
	public static String GetString(int news_id, int type) {
		String str = "";
		try {
			str = PK.world[news_id][type - 1];
			// entries are stored XOR-ed with 0x12
			{
				byte[] b = str.getBytes();
				byte[] b2 = new byte[b.length];
				for (int i = 0; i < b.length; ++i) {
					int a = b[i];
					a = a ^ 0x12;
					b2[i] = (byte) a;
				}
				// Bytes are read and rebuilt with the platform default charset.
				str = new String(b2);
			}
		} catch (ArrayIndexOutOfBoundsException e) {

			System.out.println("");
		}

		return str;
	}

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {

	    (new Thread(new Runnable() {
	        public void run() {
				for (int i = 0; i < appWidgetIds.length; i++) {
					Intent intent = new Intent();

					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
							new int[] { appWidgetIds[i] });
					// The action, data URI and request code 0 match the intent WidgetConfig.submit
					// scheduled. AlarmManager.cancel compares by filterEquals, which ignores
					// extras, so this removes that widget's repeating alarm.
					intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME
							+ "://widget/id/"), String.valueOf(appWidgetIds[i])));

					final PendingIntent pi = PendingIntent
							.getBroadcast(context, 0, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager manager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					manager.cancel(pi);
				}
	        }
	    })).start();
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
	
		super.onEnabled(context);
	}

	public Thread PlayThread;
	
	public String Desc;
	public RemoteViews views;

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		// Keeps the process alive until the thread is done; null before API 11 and when called
		// outside a broadcast.
		final PendingResult result=Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? goAsync() : null;
	    (new Thread(new Runnable() {
	        public void run() {
	        	// Each pass calls buildUpdate, so every refresh shows a newly drawn word.
	        	for (int i = 0; i < appWidgetIds.length; i++) {
					appWidgetManager.updateAppWidget(appWidgetIds[i], buildUpdate(context, appWidgetIds[i]));
				}
	        	
	        	// Releases the held broadcast only after all widgets have been pushed.
	        	if (result != null)
	        		result.finish();
	        	
	        }
	    })).start();

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
