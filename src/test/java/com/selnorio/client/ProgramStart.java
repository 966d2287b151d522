/*
 * Resolves the launch intent from the package manager and builds that activity. It then
 * alternately drains the main looper and sleeps, so background threads and servers can answer,
 * until the launcher finishes or 20 rounds pass. Next it builds whatever the launcher started and
 * settles it for 20 more rounds. Finally it writes the decor view's picture and visible text and
 * checks that the screen is the guide. The fixed qualifiers and native graphics give a real-sized
 * rendered bitmap.
 */
package com.selnorio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnorio.client.ui.UserGuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as Android does: the manifest's launcher activity, with the API server and
 * Prosody running, through the splash to the screen it opens. Saves a picture of that screen as
 * target/program-start.png and its visible text as target/program-start.txt. The README's "Start
 * the program" runs it (-Dtest=ProgramStart); its name keeps it out of the suite's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest names no launcher activity", launch);
		Activity screen = open(launch);
		// the launcher hands over to the next screen once its wait is over
		for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
			settle();
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(screen.getClass().getSimpleName() + " opened nothing", next);
		screen = open(next);
		// the screen's own tasks answer before the picture is taken
		for (int i = 0; i < 20; i++) {
			settle();
		}
		save(screen);
		assertEquals(UserGuideActivity.class, screen.getClass());
	}

	/**
	 * Idling runs the posted work, and the real sleep lets other threads deliver results to the
	 * looper before the next round.
	 */
	private static void settle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		Thread.sleep(100);
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The component's class name is loaded at run time, so any activity the intent names can
		// be built, not just a known type.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void save(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Runs pending layout so the decor view has a width and height before the bitmap is sized
		// from them; createBitmap rejects a zero size.
		ShadowLooper.idleMainLooper();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "program-start.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first line names the screen class, followed by one line per visible, non-empty
		// TextView in depth-first order.
		try (PrintWriter text = new PrintWriter(new File(dir, "program-start.txt"), "UTF-8")) {
			text.println(screen.getClass().getName());
			texts(root, text);
		}
		System.out.println("[program-start] " + screen.getClass().getSimpleName()
				+ ": target/program-start.png, target/program-start.txt");
	}

	private static void texts(View view, PrintWriter out) {
		// Skips a view and its whole subtree when it is not shown or has no visible area on
		// screen.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
