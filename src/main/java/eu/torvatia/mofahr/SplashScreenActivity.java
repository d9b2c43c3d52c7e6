package eu.torvatia.mofahr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash shown over SideBarActivity at start, full screen through its theme in the manifest. It
 * finishes itself after a short time or on back, which reveals the activity below; it starts
 * nothing itself.
 */
public class SplashScreenActivity extends Activity {

	/**
	 * After 2000 ms the splash finishes itself.
	 */
	private static final int SPLASH_DURATION_MS = 2000;

	private final Handler mHandler = new Handler();

	private final Runnable mFinishSplash = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);

		// If the activity is destroyed first, onDestroy removes this pending finish.
		mHandler.postDelayed(mFinishSplash, SPLASH_DURATION_MS);
	}

	@Override
	protected void onDestroy() {
		// Finished early by back, the pending finish is dropped.
		mHandler.removeCallbacks(mFinishSplash);
		super.onDestroy();
	}
}
