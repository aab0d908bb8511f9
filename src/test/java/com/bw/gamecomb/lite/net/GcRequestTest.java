/*
 * Checks the request layer against GameCombServer. A sent request must carry DeviceTracker's
 * device fields, and the response's code and message must reach both the GcResp and the GcRequest.
 * BaseRequest.buildUrl, called by reflection, must pick baseUrl in test mode and a per-index host
 * otherwise. The last test checks what the device getters give before init.
 */
package com.bw.gamecomb.lite.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bw.gamecomb.lite.GameCombSettings;
import com.bw.gamecomb.lite.core.DeviceTracker;
import com.bw.gamecomb.lite.device.DeviceState;
import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;
import com.pritefen.sanguo.sgcard.GameTestBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class GcRequestTest extends GameTestBase {

	@Test
	public void aRequestCarriesTheDeviceAndKeepsTheAnswersCodeAndMessage() {
		// launch leaves the settings in test mode, as the first URL check below shows, so this
		// request reaches the test server.
		launch();
		GcReq req = new GcReq();
		req.userName = "nobody";
		GcRequest request = new GcRequest();
		// The test server knows no user named nobody, so it answers code 1 with the message
		// checked below.
		GcResp resp = request.send(GcRequest.BALANCE, req);

		assertEquals(1, resp.getCode());
		assertEquals(1, request.getCode());
		assertEquals("用户不存在", request.getMessage());
		// received returns the body the server got at that path, as a GcReq.
		GcReq received = server.received(GcRequest.BALANCE);
		assertEquals(DeviceTracker.getDeviceKey(), received.deviceKey);
		assertEquals(DeviceTracker.getModel(), received.model);
		assertEquals(DeviceTracker.getVersion(), received.version);
	}

	@Test
	public void testModeUsesBaseUrlElseTheServerIndexsUrl() throws Exception {
		launch();
		Method buildUrl = BaseRequest.class.getDeclaredMethod("buildUrl", String.class);
		buildUrl.setAccessible(true);
		GameCombSettings settings = GameCombSettings.getInstance();
		// Right after launch test mode is on, so the path is simply appended to baseUrl.
		assertEquals(BaseRequest.baseUrl + "/x", buildUrl.invoke(new GcRequest(), "/x"));

		// With test mode off the host depends on the server index: index 3 and index 4 give
		// different hosts.
		settings.setTestMode(false);
		settings.setServerIndex(3);
		assertEquals("http://tw.api.service.example/x", buildUrl.invoke(new GcRequest(), "/x"));
		settings.setServerIndex(4);
		assertEquals("http://api.service.example/x", buildUrl.invoke(new GcRequest(), "/x"));
	}

	@Test
	public void beforeInitTheDeviceGettersGiveThePlaceholders() throws Exception {
		assertEquals("0_0_0", DeviceState.getDeviceKey());
		assertEquals("0", DeviceState.getImsi());
		Field contextRef = DeviceTracker.class.getDeclaredField("contextRef");
		contextRef.setAccessible(true);
		// Clearing the static contextRef by reflection leaves DeviceTracker without a context;
		// getDeviceKey must still return a non-null key.
		contextRef.set(null, null);
		assertNotNull(DeviceTracker.getDeviceKey());
	}
}
