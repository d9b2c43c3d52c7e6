package eu.torvatia.mofahr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.torvatia.mofahr.utils.Constants;

import efaserver.EfaServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the Android host's part for the start and the screen tests: the stand-in EFA server on the
 * port Constants names, each service the app starts, and the main looper.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stand-in server where the app's setting points (surefire sets mofahr.server). */
	public static EfaServer startServer() throws Exception {
		// The port comes from the configured SERVER_DOMAIN; a URI without a port yields -1.
		return EfaServer.start(URI.create(Constants.SERVER_DOMAIN).getPort());
	}

	/**
	 * Runs every service the app has started and idles the main looper until nothing is left to do.
	 * AsyncTasks run at once on the calling thread, so a request is answered before this returns.
	 */
	@SuppressWarnings("unchecked")
	public static void settle() {
		// Makes AsyncTasks run inline, so their results are posted before the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The loop is capped at 50 rounds, so services that keep starting others cannot loop
		// forever; after 50 it returns without an error.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each call consumes one started intent, so every service is run once.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null) {
				return;
			}
			try {
				// The intent must be explicit, because its component names the class to build.
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// The start id is round + 1, so each run gets a distinct id from 1 up.
				Robolectric.buildService(cls, intent).create().startCommand(0, round + 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The views of the given type in the tree under root (root included), in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first, parent before children, which gives layout order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts of the shown TextViews (buttons included) under root (a window's decor view for all), in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
