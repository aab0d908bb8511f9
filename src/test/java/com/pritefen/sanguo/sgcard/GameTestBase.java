/*
 * Base for app tests under Robolectric. Before each test it tees System.out into a buffer, resets
 * Sgcard's statics and DkPlatform's answers, and starts a GameCombServer; afterwards it stops the
 * server and restores System.out. Tests wait either on that printed output, where the Lua bridge's
 * answers appear, or on any condition, with waitUntil driving the main looper between checks.
 */
package com.pritefen.sanguo.sgcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bw.gamecomb.lite.net.GameCombServer;
import com.bw.gamecomb.stub.Logo;
import com.duoku.platform.DkPlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a new process would: the GameComb server stand-in started, Sgcard's statics as
 * at start, Duoku's default answers, and what Lua would receive (printed by the bridge) recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/**
	 * A logged-in DkPlatform answer; launchAndLogin sets it for 1001.
	 */
	static final String DK_LOGGED_IN =
			"{\"state_code\":1021,\"user_name\":\"dkplayer\",\"user_id\":\"7\",\"user_sessionid\":\"s-7\"}";

	protected GameCombServer server;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void startApp() throws IOException {
		stdout = System.out;
		// Every byte goes both to the buffer and to the real stdout, so output stays visible while
		// tests search it. UTF-8 here matches printed's decoding, so Chinese text compares intact.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				stdout.write(b);
			}
		}, true, "UTF-8"));
		// Reset to start values so nothing set by one test's init carries into the next.
		Sgcard.canResumeOrPause = false;
		Sgcard.IS_INIT_OK = false;
		Sgcard.logos = new ArrayList<Logo>();
		// Both answers start null; launchAndLogin and PaymentTest set them where a test needs
		// them.
		DkPlatform.setAnswer(1001, null);
		DkPlatform.setAnswer(2001, null);
		// A fresh server for each test; stopApp stops it, and tests may stop it early to make
		// calls fail.
		server = GameCombServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopApp() {
		server.stop();
		System.setOut(stdout);
	}

	/**
	 * Returns everything printed since startApp, decoded as UTF-8.
	 */
	protected String printed() {
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Lets the main looper and the background tasks run until the condition holds (5 s at most). */
	protected void waitUntil(BooleanSupplier condition) {
		// 250 rounds with a 20 ms sleep make the 5 s limit. Each round first runs what is queued
		// on the main looper, such as AsyncTask onPostExecute, then checks the condition, then
		// sleeps so background threads can progress.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// On timeout the failure message includes all printed output, so the last Lua answers are
		// visible.
		fail("timed out; printed:\n" + printed());
	}

	/**
	 * Waits until the text appears anywhere in the printed output, for example a Lua answer line.
	 */
	protected void waitFor(String text) {
		waitUntil(() -> printed().contains(text));
	}

	protected Sgcard launch() {
		// setup takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(Sgcard.class).setup().get();
	}

	/** Launches and logs in through Duoku as dkplayer (GameComb user duoku_7); Lua function 1 gets the answer. */
	protected Sgcard launchAndLogin() {
		Sgcard sgcard = launch();
		// Set before initSdk so the DkPlatform login returns the logged-in answer.
		DkPlatform.setAnswer(1001, DK_LOGGED_IN);
		Sgcard.initSdk(1);
		waitFor("Lua function 1 <- ");
		return sgcard;
	}
}
