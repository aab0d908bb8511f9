/*
 * Tests Sgcard.startPayment after a DkPlatform login, reading the code that the Lua function named
 * in the last argument receives. With no balance, an order goes to GameComb and the DkPlatform pay
 * centre opens. With enough balance, a confirm dialog converts the whole balance and no order is
 * placed. Failures and bad product names give distinct codes.
 */
package com.pritefen.sanguo.sgcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.net.GcRequest;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKPaycenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentTest extends GameTestBase {

	@Test
	public void withoutBalanceAnOrderIsPaidInTheDuokuPayCentre() {
		Sgcard sgcard = launchAndLogin();
		// With this answer set the payment ends with code 0; without it, as in the tests below, it
		// ends with -1.
		DkPlatform.setAnswer(2001, "{\"state_code\":0}");
		// 600 is the amount, 60元宝 the product, 3 the server ID, then the game data, and 9 the Lua
		// function that gets the answer.
		Sgcard.startPayment(600, "60元宝", "3", "{\"roleId\":\"r1\"}", 9);
		waitFor("Lua function 9 <- {\"code\":0, \"data\":null}");

		GcReq order = server.received(GcRequest.ORDER);
		assertEquals("duoku_7", order.userName);
		assertEquals("DuoKooClient", order.payType);
		assertEquals(600, order.amount);
		assertEquals("3", order.serverId);
		assertEquals("{\"roleId\":\"r1\"}", order.data);
		Intent payCentre = shadowOf(sgcard).getNextStartedActivity();
		// Other activities may start first, so the loop skips ahead to the pay centre.
		while (!payCentre.getComponent().getClassName().equals(DKPaycenterActivity.class.getName())) {
			payCentre = shadowOf(sgcard).getNextStartedActivity();
		}
		// The leading digits are cut from 60元宝 to give the currency name, and GC1 is the order ID
		// from the order answer.
		assertEquals("元宝", payCentre.getStringExtra("cp_gamebi_name"));
		assertEquals("GC1", payCentre.getStringExtra("cp_order_id"));
	}

	@Test
	public void aBalanceIsTurnedWhollyIntoGameCoins() {
		launchAndLogin();
		// 1500 covers 600, so a confirm dialog appears instead of an order.
		server.setBalance("duoku_7", 1500);
		Sgcard.startPayment(600, "60元宝", "3", "{}", 9);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("Lua function 9 <- {\"code\":0, \"data\":null}");

		// All 1500 is converted, not just 600, and no order is sent.
		assertEquals(Integer.valueOf(0), server.getBalance("duoku_7"));
		assertEquals(null, server.received(GcRequest.ORDER));
	}

	@Test
	public void anUnpaidOrderOrAFailedConversionIsNotReportedAsDone() {
		launchAndLogin();
		// With no balance and no DkPlatform 2001 answer, the pay centre does not report success,
		// so the code is -1.
		Sgcard.startPayment(600, "60元宝", "3", "{}", 9);
		waitFor("Lua function 9 <- {\"code\":-1, \"data\":null}");

		server.setBalance("duoku_7", 1500);
		Sgcard.startPayment(600, "60元宝", "3", "{}", 10);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Stopping the server before confirming makes the conversion call fail, which is also
		// reported as -1.
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("Lua function 10 <- {\"code\":-1, \"data\":null}");
	}

	@Test
	public void aProductNameWithoutLeadingDigitsIsRefused() {
		launchAndLogin();
		// A product name with no leading digits gives code 32.
		Sgcard.startPayment(600, "元宝60", "3", "{}", 9);
		waitFor("Lua function 9 <- {\"code\":32, \"data\":null}");
	}

	@Test
	public void aFailedBalanceQueryAnswersNine() {
		launchAndLogin();
		// With the server down the balance query fails first, and the game gets code 9.
		server.stop();
		Sgcard.startPayment(600, "60元宝", "3", "{}", 9);
		waitFor("Lua function 9 <- {\"code\":9, \"data\":null}");
	}
}
