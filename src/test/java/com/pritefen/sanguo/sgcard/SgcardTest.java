/*
 * Runs the Sgcard activity under Robolectric and checks its effects through what the Duoku and Lua
 * bridge classes print and what the local GameComb server records per call path. Tests start with
 * launch or launchAndLogin from GameTestBase. Requests reach the server asynchronously, so each
 * test waits for them before reading server.received, which holds only the last request of each
 * path and gives null before the first. Dialog clicks and posted work need the main looper idled
 * first.
 */
package com.pritefen.sanguo.sgcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.net.GcRequest;
import com.duoku.platform.DkPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SgcardTest extends GameTestBase {

	@Test
	public void launchStartsNoticesInitialisesDuokuAndActivates() {
		launch();

		assertTrue(RuntimeEnvironment.getApplication() instanceof JPushApplication);
		assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		// Printed by DkPlatform.init: appid 1001 and orient 1, which is
		// DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT.
		assertTrue(printed().contains("Duoku started: app 1001, orientation 1"));
		assertTrue(Sgcard.IS_INIT_OK);
		// received gives null until an ACTIVATE request has been handled, so poll before reading
		// its fields.
		waitUntil(() -> server.received(GcRequest.ACTIVATE) != null);
		assertEquals("YOUR_GAME_ID", server.received(GcRequest.ACTIVATE).gid);
		assertEquals(17, server.received(GcRequest.ACTIVATE).channelId);
	}

	@Test
	public void splashLogosComeFromTheSdkConfigOrDefault() {
		launch();
		Sgcard.lua_main_start();
		// With the logos loaded at launch, main_start gets duoku_logo.png.
		assertTrue(printed().contains("Lua main_start <- {\"code\":true, \"data\":[\"duoku_logo.png\"]}"));

		// With logos emptied, the answer falls back to gclogo.png.
		Sgcard.logos.clear();
		Sgcard.lua_main_start();
		assertTrue(printed().contains("Lua main_start <- {\"code\":true, \"data\":[\"gclogo.png\"]}"));
	}

	@Test
	public void duokuLoginLogsIntoGameCombAndAnswersLua() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This device id comes back as the uuid in the Lua answer below.
		shadowOf(phone).setDeviceId("A1000012345678");
		launchAndLogin();

		// userName duoku_7 is built by GameCombServer.answer as channelType + "_" + chnlUid, here
		// "duoku" and "7"; cid 17 is the channelId also sent at activation.
		assertTrue(printed().contains("Lua function 1 <- {\"code\":0,\"cid\":17,\"uuid\":\"A1000012345678\", \"data\":{\"userName\":\"duoku_7\""));
		// Callback id 1 is released once answered.
		assertTrue(printed().contains("Lua function 1 released"));
		GcReq login = server.received(GcRequest.LOGIN);
		assertEquals("7", login.chnlUid);
		assertEquals("s-7", login.extra.get("token"));
		assertEquals("1001", login.extra.get("appId"));
		assertEquals("dk-app-key", login.extra.get("appKey"));
	}

	@Test
	public void closedLoginBoxAnswersCodeOne() {
		launch();
		// With no setAnswer for code 1001, DkPlatform answers state 1106, which reaches Lua id 2
		// as code 1 with an empty uuid and null data.
		Sgcard.initSdk(2);
		waitFor("Lua function 2 <- {\"code\":1,\"cid\":17,\"uuid\":\"\", \"data\":null}");
		assertEquals(null, server.received(GcRequest.LOGIN));
	}

	@Test
	public void gameServerLoginReachesGameComb() {
		launchAndLogin();
		// GameCombServer answers SERVER_LOGIN only for a user it already knows, here duoku_7 from
		// the login above.
		Sgcard.startGameServerLogin("3");
		waitUntil(() -> server.received(GcRequest.SERVER_LOGIN) != null);
		assertEquals("3", server.received(GcRequest.SERVER_LOGIN).serverId);
		assertEquals("duoku_7", server.received(GcRequest.SERVER_LOGIN).userName);
	}

	@Test
	public void roleDataReachesGameComb() {
		launchAndLogin();
		// zoneId 3 goes into the JSON data as a number, the role name as a string.
		Sgcard.submitextendData("r1", "关羽", "10", 3, "一区");
		waitUntil(() -> server.received(GcRequest.EXTEND_DATA) != null);
		GcReq role = server.received(GcRequest.EXTEND_DATA);
		assertEquals("loginGameRole", role.dataType);
		assertEquals("duoku_7", role.userName);
		assertTrue(role.data.contains("\"zoneId\":3"));
		assertTrue(role.data.contains("\"roleName\":\"关羽\""));
	}

	@Test
	public void duokuLogoutSignalRestartsTheGame() {
		launch();
		// State 2005 on the floating-window callback makes Sgcard call the Lua global
		// game_restart.
		DkPlatform.raiseSuspendWindow("{\"state_code\":2005}");
		assertTrue(printed().contains("Lua game_restart <- game_restart"));
	}

	@Test
	public void exitPopupQuitsOrCarriesOn() {
		launch();
		Sgcard.openExitPopup(5);
		// Positive logs the Duoku user out and answers 0; negative answers 1.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(printed().contains("Duoku user logged out"));
		assertTrue(printed().contains("Lua function 5 <- 0"));

		Sgcard.openExitPopup(6);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(printed().contains("Lua function 6 <- 1"));
	}

	@Test
	public void memberCenterAnswersWithoutLua() {
		launch();
		Sgcard.openMemberCenter();
		// Idling runs whatever openMemberCenter posted before checking that nothing mentions Lua.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(printed().contains("Lua"));
	}

	@Test
	public void pauseAndResumeReachLuaOnlyAfterInitSdk() {
		ActivityController<Sgcard> controller = Robolectric.buildActivity(Sgcard.class).setup();
		controller.pause().resume();
		// Before initSdk, pause and resume must not reach the Lua globals.
		assertFalse(printed().contains("luaGlobalfunctionOn"));

		Sgcard.initSdk(1);
		controller.pause().resume();
		assertTrue(printed().contains("Lua luaGlobalfunctionOnPause <- onPause"));
		assertTrue(printed().contains("Lua luaGlobalfunctionOnResume <- onResume"));
	}

	private void click(int button) {
		// Idling before shows the latest dialog; idling after runs the click's posted work before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
