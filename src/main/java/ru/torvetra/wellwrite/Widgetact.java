/*
 * A menu shown when the widget is tapped, started by the click intent from Widget.buildUpdate with
 * the widget id in its extras. It shows a list dialog whose five entries, by index, look up the
 * current word, show a new word, launch another app, open the widget settings, or open the gofb
 * link. Every choice and every cancel finishes the activity. The word for the lookup comes from
 * the static Widget.Right, set by the most recent widget build.
 */
package ru.torvetra.wellwrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;

public class Widgetact extends Activity {
	final int DIALOG_EXIT = 1;
	static public Bundle Extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		   
		setContentView(R.layout.actwiget);
		FlurryAgent.init(this, getString(R.string.flurry));
		FlurryAgent.onStartSession(this,getString(R.string.flurry));
		FlurryAgent.logEvent("WidgetMenu");
		
		  AlertDialog.Builder MenuDialog = new AlertDialog.Builder(this);
		  
		    MenuDialog.setTitle("      "+getString(R.string.app_namew));
		    // Back on key-down cancels the dialog and finishes the activity. Returning false still
		    // lets the dialog handle the key.
		    MenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		     
		        if ((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_BACK)){
		          dialog.cancel();
		          Widgetact.this.finish(); 
		        }
		        if (event.getAction()==4){
		          dialog.cancel();
		          Widgetact.this.finish(); 
		        }
		   
		        return false;
		      }
		    });
		    // Finishes the activity whenever the dialog is cancelled.
		    MenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		      public void onCancel(DialogInterface dialog) {
		        Widgetact.this.finish();
		      }
		    });
		// This order fixes the indexes the click handler tests: 0 tolk, 1 next, 2 play_gramo, 3
		// pref, 4 fb.
		String[] values = new String[] {getString(R.string.tolk), getString(R.string.next),getString(R.string.play_gramo), getString(R.string.pref)
		        , getString(R.string.fb) };
		WidgetMySimpleArrayAdapter adapter = new WidgetMySimpleArrayAdapter(this,
				values);
		MenuDialog.setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						
					
						if (i == 3) {
							
							
							FlurryAgent.logEvent("WidgetGoPref");
							Intent setPrefs = new Intent(Widgetact.this,
									WidgetConfig.class);
							// Forwards the widget id so WidgetConfig saves and schedules for this
							// widget.
							setPrefs.putExtras(getIntent().getExtras());
							startActivity(setPrefs);
						}
						if (i == 0) {
							FlurryAgent.logEvent("");
							
							
							String li="";
			
								// The link is the current word placed between two string
								// resources. When the first resource is empty, a fixed dictionary
								// address followed by the word is used instead.
								li=getString(R.string.yandex)+Widget.Right+getString(R.string.yandex2);
								
								
								Uri address = Uri.parse(li);
								
								if(getString(R.string.yandex).equals("")){
									li="http://www.collinsdictionary.com/dictionary/english/"+Widget.Right;
									address = Uri.parse(li);
								}
								Intent openlink = new Intent(Intent.ACTION_VIEW, address)
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(openlink);
							}
						if (i == 4) {
							
							
						
								FlurryAgent.logEvent("WidgetGoFb");
								Uri address = Uri.parse(getString(R.string.gofb));
								Intent openlink = new Intent(Intent.ACTION_VIEW, address)
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(openlink);
							}
							
							if (i == 1) {
								FlurryAgent.logEvent("WidgetGoNext");
								Intent intent = getIntent();
								
								Bundle	extras = intent.getExtras();
								// Without extras nothing is redrawn, and the activity still
								// finishes below.
								if (extras != null) {
									int mAppWidgetId = extras.getInt(
											AppWidgetManager.EXTRA_APPWIDGET_ID,
											AppWidgetManager.INVALID_APPWIDGET_ID);
									
									
									AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
										
										// Built as the widget's own updates are, with a new word, its colour and its tap.
										RemoteViews views = new Widget().buildUpdate(getBaseContext(), mAppWidgetId);
										  appWidgetManager.updateAppWidget(mAppWidgetId, views);
								}

								
							}
						
					
						if (i == 2) {
							FlurryAgent.logEvent("WidgetGoPlay");
							String playPackage = getString(R.string.gofree);
							// The launch intent is null when the package named by the gofree
							// resource isn't installed, and the store details page for that
							// package opens instead.
							Intent intent =  getPackageManager().getLaunchIntentForPackage(playPackage);
							if (intent ==null){
								
								Uri address = Uri.parse("market://details?id="+getString(R.string.gofree));
								startActivity(new Intent(Intent.ACTION_VIEW, address).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								
							}else {
								startActivity(intent);
							}
						
						}
						 
						 // Runs after every choice, so the activity closes once the chosen action
						 // has been started.
						 Widgetact.this.finish(); 
					}
				});
		    MenuDialog.show();
}
	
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
