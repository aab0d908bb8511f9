/*
 * Runs a background service that keeps a static list of notices, each with a due mark in epoch
 * seconds, and checks it once a second. When an entry falls due, the service shows a notification
 * that opens the Sgcard activity. On creation with an empty list it seeds four daily notices, at
 * 12:00, 18:00, 11:57 and 19:57 local time, then reloads saved one-shot entries from
 * noticeList.txt. New notices arrive in onStart. The timer thread and onStart both synchronize on
 * mMessageList, and the message field carries the due text from checkPushStatue to
 * showNotification.
 */
package com.pritefen.sanguo.sgcard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationService extends Service {
	/**
	 * The list is static, so it outlives a single service instance within the process, and
	 * onCreate seeds it only when it is empty.
	 */
	static List<NotificationMessage> mMessageList = new ArrayList<NotificationMessage>();
	private Timer timer;

	public NotificationService() {
		System.out.println("NotifitionService.NotifitionService()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		startForeground(0, new Notification());
		super.onCreate();
		// Because the list outlives the instance, re-creating the service does not add the seeds
		// twice or read the file again.
		if (mMessageList.size() == 0) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			int dueTime = (int) (c.getTimeInMillis() / 1000);
			// Worked example: dueTime is 12:00 today and eveningTime is 18:00 today. At 13:00, noon
			// moves to tomorrow while 18:00 stays today.
			int eveningTime = dueTime + 6 * 3600;

			int now = (int) (System.currentTimeMillis() / 1000);
			// The test is strictly greater, so at exactly 12:00:00 the mark stays today.
			// checkPushStatue's strict test then fires it on a tick one second later.
			if (now > dueTime) {
				dueTime += 86400;
			}
			if (now > eveningTime) {
				eveningTime += 86400;
			}

			NotificationMessage noonMeal = new NotificationMessage();
			noonMeal.setMessage("主公，香喷喷的烧鸡已经准备好了哟~快来吃吧！");
			noonMeal.setMark(dueTime);
			// Id 1 makes checkPushStatue move this entry a day ahead instead of dropping it.
			// writeMessageToText skips it, since it saves only id 0.
			noonMeal.setId(1);
			mMessageList.add(noonMeal);

			NotificationMessage eveningMeal = new NotificationMessage();
			eveningMeal.setMessage("主公，香喷喷的烧鸡已经准备好了哟~快来吃吧！");
			eveningMeal.setMark(eveningTime);
			eveningMeal.setId(1);
			mMessageList.add(eveningMeal);

			Calendar c1 = Calendar.getInstance();
			c1.set(Calendar.HOUR_OF_DAY, 11);
			c1.set(Calendar.MINUTE, 57);
			c1.set(Calendar.SECOND, 0);
			// dueTime is reused here for 11:57 today, or 11:57 tomorrow if that time has passed.
			dueTime = (int) (c1.getTimeInMillis() / 1000);

			now = (int) (System.currentTimeMillis() / 1000);
			if (now > dueTime) {
				dueTime += 86400;
			}

			NotificationMessage noonBoss = new NotificationMessage();
			noonBoss.setMessage("世界Boss来袭，所有武将紧急集合！");
			noonBoss.setMark(dueTime);
			noonBoss.setId(1);
			mMessageList.add(noonBoss);

			Calendar c2 = Calendar.getInstance();
			c2.set(Calendar.HOUR_OF_DAY, 19);
			c2.set(Calendar.MINUTE, 57);
			c2.set(Calendar.SECOND, 0);
			dueTime = (int) (c2.getTimeInMillis() / 1000);

			now = (int) (System.currentTimeMillis() / 1000);
			if (now > dueTime) {
				dueTime += 86400;
			}

			NotificationMessage eveningBoss = new NotificationMessage();
			eveningBoss.setMessage("世界Boss来袭，所有武将紧急集合！");
			eveningBoss.setMark(dueTime);
			eveningBoss.setId(1);
			mMessageList.add(eveningBoss);

			// Saved entries are added after the four seeds. This runs only inside this seeding
			// branch.
			readMessageFromText();
			System.out.println("onCreate()" + mMessageList.size());
		}

		// Daemon timer polling every second, cancelled in onDestroy. At most one notice is shown
		// per tick, because checkPushStatue stops at the first due entry.
		timer = new Timer(true);
		// The timer starts with no delay and repeats every 1000 ms. checkPushStatue sets message
		// on the timer thread, and showNotification reads it right after on that same thread.
		timer.schedule(new TimerTask() {

			public void run() {
				if (checkPushStatue()) {
					showNotification();
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// After a START_STICKY restart the intent can be null, and a message-less intent adds
		// nothing.
		if (intent != null) {
			NotificationMessage nmObj = (NotificationMessage) intent
					.getSerializableExtra(LocalNotification.SER_KEY);
			if (nmObj != null) {
				// The lock keeps this add and the file rewrite from interleaving with the timer's
				// checkPushStatue. The whole id 0 set is rewritten each time.
				synchronized (mMessageList) {
					mMessageList.add(nmObj);
					writeMessageToText();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This stops this instance's timer. The instance started next creates its own timer in
		// onCreate and, since the list is not empty, keeps the current entries.
		timer.cancel();
		Intent localIntent = new Intent();
		localIntent.setClass(this, NotificationService.class);

		// Starts itself again, so a new service and its polling timer carry on.
		this.startService(localIntent);
		System.out.println("onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super.onStartCommand forwards to onStart, which queues any new notice. START_STICKY asks
		// the system to re-create the service after it is killed.
		super.onStartCommand(intent, flags, startId);
		System.out.println("restar service");

		return START_STICKY;
	}

	/**
	 * It polls checkPushStatue in an endless loop, sleeping 1 ms between checks. An interrupt is
	 * printed and the loop carries on.
	 */
	public class PushThread implements Runnable {

		@Override
		public void run() {
			System.out.println("NotifitionService.PushThread.run()"
					+ mMessageList.size());
			while (true) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (checkPushStatue()) {
					showNotification();
				}
			}
		}

	}

	/**
	 * Holds the text of the last entry that fell due. checkPushStatue writes it under the list
	 * lock and showNotification reads it.
	 */
	String message = "";

	/**
	 * It returns true for at most the first due entry in list order, and due means a mark strictly
	 * below now. For example, a mark of 1000 fires when now is 1001 but not when now is 1000.
	 */
	public boolean checkPushStatue() {
		synchronized (mMessageList) {
			long now = System.currentTimeMillis() / 1000;
			if (mMessageList.size() > 0) {
				int size = mMessageList.size();
				for (int i = 0; i < size; i++) {
					NotificationMessage notice = mMessageList.get(i);
					if (notice.getMark() < now) {
						message = notice.getMessage();
						// id 1 marks a notice that repeats every day
						if (notice.getId() == 1) {
							// If several days were missed, one step of 86400 can leave the mark
							// still below now. The entry then fires again on later ticks until its
							// mark passes now.
							int time = notice.getMark() + 86400;
							notice.setMark(time);
							// The entry moves to the end of the list while the others keep their
							// order. The return right after means the loop never runs on with
							// shifted indices.
							mMessageList.remove(i);
							mMessageList.add(notice);
						} else {
							// Ids other than 1 are one-shot. The file is rewritten so that a
							// removed id 0 entry is not reloaded.
							mMessageList.remove(i);
							writeMessageToText();
						}
						return true;
					}
				}
			}
			return false;
		}
	}

	public void showNotification() {
		// Each call builds a sound notification whose tap opens the activity named by the package
		// name plus ".Sgcard".
		int icon = R.drawable.icon;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.number = 1;

		CharSequence contentTitle = "最强武将传";
		CharSequence contentText = message;
		Intent it = new Intent(Intent.ACTION_MAIN);
		String activityName = getApplicationContext().getPackageName() + ".Sgcard";
		it.setClassName(this, activityName);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and flags 0 give the same PendingIntent on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, 0);

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id is used, so each new notice replaces the one already shown instead of
		// stacking.
		manager.notify(R.string.app_name, notification);
	}

	/**
	 * Writes one "text|mark|id" entry per id 0 entry, for example "Hi|1700000000|0".
	 * readMessageFromText takes the last two fields as mark and id, so the field order must stay
	 * the same.
	 */
	public void writeMessageToText() {
		try {
			// MODE_PRIVATE truncates the file, so each call replaces its whole contents with the
			// current id 0 entries.
			FileOutputStream outStream = this.openFileOutput("noticeList.txt",
					Context.MODE_PRIVATE);
			int size = mMessageList.size();
			for (int i = 0; i < size; i++) {
				NotificationMessage notice = mMessageList.get(i);
				// Only id 0 entries are saved. Id 1 seeds come back from onCreate, and other ids
				// live in memory only.
				if (notice.getId() == 0) {
					String mark = String.valueOf(notice.getMark());
					String id = String.valueOf(notice.getId());
					String entry = notice.getMessage() + "|" + mark + "|" + id + "\n";
					outStream.write(entry.getBytes());
				}
			}
			outStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * It is called only from onCreate's seeding branch, before the timer starts.
	 */
	public void readMessageFromText() {
		try {
			File filesDir = this.getBaseContext().getFilesDir();
			String path = filesDir.getPath();
			File file = new File(path + "/" + "noticeList.txt");
			// On a first run there is no file yet, so nothing is read.
			if (file.exists()) {
				FileInputStream inputStream = this.getBaseContext()
						.openFileInput("noticeList.txt");
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				// A text may hold '|' and line breaks, so an entry ends at the first line that
				// closes with "|mark|id", and the text is all before those two fields.
				Pattern fields = Pattern.compile("(.*)\\|(-?\\d+)\\|(-?\\d+)", Pattern.DOTALL);
				String entry = null;
				while ((line = reader.readLine()) != null) {
					// Lines build up until the joined text matches. The greedy first group takes
					// the last two numeric fields, so "a|b|1700000000|0" gives the text "a|b",
					// mark 1700000000 and id 0. Lines left unmatched at the end of the file are
					// dropped.
					entry = entry == null ? line : entry + "\n" + line;
					Matcher matcher = fields.matcher(entry);
					if (!matcher.matches()) {
						continue;
					}
					entry = null;
					String content = matcher.group(1);
					// A number outside int range makes Integer.valueOf throw
					// NumberFormatException, which neither catch clause below handles.
					int mark = Integer.valueOf(matcher.group(2));
					int id = Integer.valueOf(matcher.group(3));
					NotificationMessage nmObj = new NotificationMessage();
					nmObj.setMessage(content);
					nmObj.setMark(mark);
					nmObj.setId(id);
					mMessageList.add(nmObj);
				}
				inputStreamReader.close();
				inputStream.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
