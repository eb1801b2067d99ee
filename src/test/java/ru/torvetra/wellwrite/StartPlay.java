package ru.torvetra.wellwrite;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: launches Play as a device would and saves what it shows, the menu
 * dialog over the activity, as target/play.png. Run it with: mvn -q test -Dtest=StartPlay
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartPlay {
	@Test
	public void start() throws Exception {
		Play play = Robolectric.buildActivity(Play.class).setup().get();
		// Runs the posted work so the menu dialog is shown and laid out before it is drawn.
		shadowOf(play.getMainLooper()).idle();
		View screen = play.getWindow().getDecorView();
		// The dialog has its own window, so it is drawn separately over the activity.
		View menu = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		// Centres the dialog on the screen, as the device shows it.
		canvas.translate((screen.getWidth() - menu.getWidth()) / 2f, (screen.getHeight() - menu.getHeight()) / 2f);
		menu.draw(canvas);
		// Fails if the target folder is missing; the build normally creates it.
		try (FileOutputStream out = new FileOutputStream("target/play.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Play started; its screen is in target/play.png");
	}
}
