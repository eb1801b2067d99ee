/*
 * Tests the home-screen widget under Robolectric. Before each test a widget is created on the
 * shadow AppWidgetManager, and the test waits until a worker thread fills in its word. The tests
 * check that the word comes from the level -1 table and a tap opens Widgetact, that each of
 * Widgetact's five menu rows starts the expected action, and that WidgetConfig's colour and update
 * period survive a rebuilt view, schedule an alarm whose broadcast updates the widget, and that
 * deleting the widget removes that alarm.
 */
package ru.torvetra.wellwrite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Application app;
	AppWidgetManager manager;
	ShadowAppWidgetManager host;
	int id;
	/**
	 * Points at the host's current view; it must be fetched again after the host recreates the
	 * widget's views.
	 */
	TextView name;

	/** The host adds the widget; its first word is set on a worker thread. */
	@Before
	public void addWidget() throws Exception {
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		host = shadowOf(manager);
		id = host.createWidget(Widget.class, R.layout.widget);
		name = shown();
		waitFor(() -> name.getText().length() > 0);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, about 5 seconds, idling the main looper so posted
		// view updates run; the final assert turns a timeout into a failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Games.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	TextView shown() {
		return (TextView) host.getViewFor(id).findViewById(R.id.name);
	}

	/**
	 * True when the shown text equals GetString(i, 1) for any index i of the level -1 table.
	 */
	boolean showsTableWord() {
		for (int i = 0; i < PK.world.length; i++)
			if (Widget.GetString(i, 1).equals(name.getText().toString()))
				return true;
		return false;
	}

	Intent intent(Class<?> activity) {
		return new Intent(app, activity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	@Test
	public void widgetShowsARightSpellingAndATapOpensItsMenu() {
		assertTrue(showsTableWord());
		assertEquals(Widget.Right, name.getText().toString());
		host.getViewFor(id).findViewById(R.id.main_layout).performClick();
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(Widgetact.class.getName(), menu.getComponent().getClassName());
		assertEquals(id, menu.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	/**
	 * Each call builds a new Widgetact for this widget id, expects a five-row list dialog, clicks
	 * the row and checks that the activity finishes; it returns the activity that row started, or
	 * null if it started none.
	 */
	Intent choose(int row) {
		Activity menu = Robolectric.buildActivity(Widgetact.class, intent(Widgetact.class)).setup().get();
		AlertDialog dialog = Games.dialog();
		assertEquals(5, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(row);
		assertTrue(menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void menuRowsDoTheirActions() throws Exception {
		String word = name.getText().toString();
		Intent dictionary = choose(0);
		assertEquals(Intent.ACTION_VIEW, dictionary.getAction());
		assertEquals(app.getString(R.string.yandex) + word + app.getString(R.string.yandex2), dictionary.getData().toString());

		// Clearing the text means the wait below passes only once row 1 has written a new word;
		// that row starts no activity.
		name.setText("");
		assertNull(choose(1));
		waitFor(() -> name.getText().length() > 0);
		assertTrue(showsTableWord());
		assertEquals(Widget.Right, name.getText().toString());

		// Row 2 opens the game menu, and row 3 opens the settings with the widget id passed on.
		assertEquals(Play.class.getName(), choose(2).getComponent().getClassName());

		Intent settings = choose(3);
		assertEquals(WidgetConfig.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// Row 4 opens the address held in R.string.gofb.
		assertEquals(app.getString(R.string.gofb), choose(4).getData().toString());
	}

	@Test
	public void settingsRecolourTheTextAndScheduleTheUpdates() throws Exception {
		WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, intent(WidgetConfig.class)).setup().get();
		config.findViewById(R.id.color).performClick();
		Games.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Games.idle();
		// Confirming the colour dialog's default pick recolours the shown word to 0xFF023995 at
		// once.
		assertEquals(0xFF023995, name.getCurrentTextColor());

		Spinner period = (Spinner) config.findViewById(R.id.update_value);
		assertEquals(Widget.updatePeriodsMinutes.length, period.getCount());
		// The expected interval says entry 2 of updatePeriodsMinutes is 360 minutes, 360 * 60000 =
		// 21,600,000 ms.
		period.setSelection(2);
		config.findViewById(R.id.submit).performClick();
		// The activity returns RESULT_OK with the widget id, the result a widget configuration
		// activity gives back to the host.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(360 * 60000L, alarm.interval);

		// The alarm's broadcast reaches the widget through its manifest filter and updates it.
		// Robolectric's own delivery ignores the filter's data scheme, so the test hands it on.
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		// The package manager resolves the alarm's intent through the manifest filter, and its
		// first match must be Widget.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(update, 0);
		assertEquals(Widget.class.getName(), receivers.get(0).activityInfo.name);
		// The host rebuilds the view from each update, as after a restart: the picked colour stays
		// only if the update sets it.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		// The blank view both empties the text and drops the applied colour, so the checks below
		// see only what onReceive sets.
		RemoteViews blank = new RemoteViews(app.getPackageName(), R.layout.widget);
		blank.setTextViewText(R.id.name, "");
		manager.updateAppWidget(id, blank);
		// onReceive is called directly with the alarm's own intent, standing for the broadcast the
		// alarm would send.
		new Widget().onReceive(app, update);
		waitFor(() -> shown().getText().length() > 0);
		// The host rebuilt the views, so the old TextView is stale and is fetched again.
		name = shown();
		assertTrue(showsTableWord());
		assertEquals(0xFF023995, name.getCurrentTextColor());

		// Deleting the widget stops its updates.
		new Widget().onDeleted(app, new int[] {id});
		// Deleting the widget clears the alarm, so the wait ends when no alarm is scheduled.
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());
	}
}
