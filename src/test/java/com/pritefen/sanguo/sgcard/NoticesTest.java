/*
 * Tests local notices and push broadcasts. A due notice from Sgcard.pushNotice is shown by
 * NotificationService and targets Sgcard. Push broadcasts start Sgcard only when a notice is
 * opened. Id-0 notices survive a recreated service, while id-1 notices move their due time on by
 * one day. Pushed notices reach the service as a started-service intent that the test delivers
 * itself.
 */
package com.pritefen.sanguo.sgcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The services' timers outlive their test, so the test that waits for a notice to be shown runs
 * first, before any other timer could take that notice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticesTest extends GameTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Epoch seconds when the test object is created; the notices below are timed relative to it.
	 */
	private final int now = (int) (System.currentTimeMillis() / 1000);

	@Test
	public void aDueNoticeIsShownByTheServiceAndOpensSgcard() {
		ServiceController<NotificationService> service = startNoticeService();
		// Due one second ago, with id 0.
		Sgcard.pushNotice("主公，出征吧！", now - 1, 0);
		deliverPushedNotice(service);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is posted under the app_name resource id, possibly only after the service's
		// timer fires.
		waitUntil(() -> shadowOf(manager).getNotification(R.string.app_name) != null);
		Notification shown = shadowOf(manager).getNotification(R.string.app_name);
		assertEquals(R.drawable.icon, shown.icon);
		assertEquals("最强武将传", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("主公，出征吧！", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notice opens Sgcard.
		assertEquals(Sgcard.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushOpenedStartsSgcardAndOtherPushActionsNothing() {
		// A received-only push starts nothing.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Sgcard.class.getName(), started.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
		// from a context that is not an activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void savedNoticesOutliveTheServiceAndDailyOnesMoveOnADay() {
		ServiceController<NotificationService> service = startNoticeService();
		// Creating the service fills the cleared list with four notices.
		assertEquals(4, NotificationService.mMessageList.size());
		// Text with a pipe character and a line break, due in one hour, with id 0, so it is kept
		// in storage.
		Sgcard.pushNotice("明日|再战\n集合", now + 3600, 0);
		deliverPushedNotice(service);

		// Clearing the list and creating the service again acts as a new process; the saved notice
		// comes back fifth, with text and time intact.
		NotificationService.mMessageList.clear();
		service = startNoticeService();
		assertEquals(5, NotificationService.mMessageList.size());
		NotificationMessage saved = NotificationService.mMessageList.get(4);
		assertEquals("明日|再战\n集合", saved.getMessage());
		assertEquals(now + 3600, saved.getMark());

		// Id 1 and due 10 s ago, so the service moves it on by 86400 s: with now = 1000 its mark
		// becomes 87390.
		Sgcard.pushNotice("烧鸡", now - 10, 1);
		deliverPushedNotice(service);
		NotificationMessage daily = NotificationService.mMessageList.get(5);
		waitUntil(() -> daily.getMark() == now - 10 + 86400);
		// The daily notice stays queued after being shown.
		assertTrue(NotificationService.mMessageList.contains(daily));
	}

	/** As a new process: the game launched and the notice service created with an empty queue. */
	private ServiceController<NotificationService> startNoticeService() {
		launch();
		// Cleared before create, so the list holds only what creation loads.
		NotificationService.mMessageList.clear();
		return Robolectric.buildService(NotificationService.class).create();
	}

	private void deliverPushedNotice(ServiceController<NotificationService> service) {
		Intent intent;
		// Skips started services whose intent lacks the notice extra. At least one such intent
		// must be queued; otherwise getNextStartedService returns null and the loop throws.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!intent.hasExtra(LocalNotification.SER_KEY));
		// Delivers the intent as onStartCommand with flags 0 and start id 1.
		service.withIntent(intent).startCommand(0, 1);
	}
}
