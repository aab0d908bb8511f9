package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which can't be had here. It has no GL surface and no
 * GL thread: what is meant for the GL thread runs at once on the caller's thread.
 */
public class Cocos2dxActivity extends Activity {

	/**
	 * Cocos2d-x queues the runnable for its GL thread instead, so it runs later.
	 */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
