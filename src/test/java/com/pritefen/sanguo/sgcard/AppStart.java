/*
 * Drives one full app start and prints how far it got. It waits for the activation request as
 * proof that SDK init finished and startActivation ran. Then it prints the init flag and channel
 * ID and calls the Lua entry point itself.
 */
package com.pritefen.sanguo.sgcard;

import com.bw.gamecomb.lite.net.GcRequest;
import com.bw.gamecomb.stub.GameCombSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (not part of the test run): mvn -B -q test -Dtest=AppStart.
 * With the GameComb server stand-in on 127.0.0.1, Android's part is played by Robolectric: it
 * creates JPushApplication from the manifest, then Sgcard through create, start and resume. The
 * Lua side's first call, lua_main_start, follows once the SDK is ready.
 */
public class AppStart extends GameTestBase {

	@Test
	public void start() {
		// Shows which Application class Robolectric built from the manifest.
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		Robolectric.buildActivity(Sgcard.class).create().start().resume();
		waitUntil(() -> server.received(GcRequest.ACTIVATE) != null);
		System.out.println("GameComb SDK init finished: IS_INIT_OK=" + Sgcard.IS_INIT_OK + ", channel "
				+ GameCombSDK.getInstance().getChannelId() + ", activation sent");
		Sgcard.lua_main_start();
	}
}
