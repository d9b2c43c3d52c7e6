package eu.torvatia.mofahr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import eu.torvatia.mofahr.sidebar.SideBarActivity;

import efaserver.EfaServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the stand-in EFA server and the app in Robolectric, its host. Launches
 * SideBarActivity, runs what the app starts, prints the texts on screen and writes a screenshot of
 * the window to target/start.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		EfaServer server = AppHost.startServer();
		try {
			// The server must be up before the activity is built, and finally stops it even when a
			// step fails.
			SideBarActivity activity = Robolectric.buildActivity(SideBarActivity.class).setup().get();
			AppHost.settle();
			View window = activity.getWindow().getDecorView();
			for (String text : AppHost.texts(window)) {
				System.out.println(text);
			}
			// The native graphics mode makes draw produce real pixels. At mdpi a dp is one pixel,
			// so the picture has the size of the configured screen.
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			// The target folder must already exist; FileOutputStream throws otherwise.
			try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
				// PNG is lossless, so the quality 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}
}
