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
	 * Static, so the queue outlives a recreated service within the same process. Marks are epoch
	 * seconds held as int.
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
		// Built-in notices are added only when the queue is empty, so a restart in the same
		// process does not duplicate them.
		if (mMessageList.size() == 0) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			int sunTime = (int) (c.getTimeInMillis() / 1000);
			// Worked example: sunTime is 12:00 today and sunTimeA is 18:00 today. At 13:00, noon
			// moves to tomorrow while 18:00 stays today.
			int sunTimeA = sunTime + 6 * 3600;

			int now = (int) (System.currentTimeMillis() / 1000);
			if (now > sunTime) {
				sunTime += 86400;
			}
			if (now > sunTimeA) {
				sunTimeA += 86400;
			}

			NotificationMessage nmObjA = new NotificationMessage();
			nmObjA.setMessage("主公，香喷喷的烧鸡已经准备好了哟~快来吃吧！");
			nmObjA.setMark(sunTime);
			// Id 1 makes this notice repeat daily and keeps it out of noticeList.txt, which stores
			// only id 0 entries.
			nmObjA.setId(1);
			mMessageList.add(nmObjA);

			NotificationMessage nmObjB = new NotificationMessage();
			nmObjB.setMessage("主公，香喷喷的烧鸡已经准备好了哟~快来吃吧！");
			nmObjB.setMark(sunTimeA);
			nmObjB.setId(1);
			mMessageList.add(nmObjB);

			Calendar c1 = Calendar.getInstance();
			c1.set(Calendar.HOUR_OF_DAY, 11);
			c1.set(Calendar.MINUTE, 57);
			c1.set(Calendar.SECOND, 0);
			sunTime = (int) (c1.getTimeInMillis() / 1000);

			now = (int) (System.currentTimeMillis() / 1000);
			if (now > sunTime) {
				sunTime += 86400;
			}

			NotificationMessage nmObjCC = new NotificationMessage();
			nmObjCC.setMessage("世界Boss来袭，所有武将紧急集合！");
			nmObjCC.setMark(sunTime);
			nmObjCC.setId(1);
			mMessageList.add(nmObjCC);

			Calendar c2 = Calendar.getInstance();
			c2.set(Calendar.HOUR_OF_DAY, 19);
			c2.set(Calendar.MINUTE, 57);
			c2.set(Calendar.SECOND, 0);
			sunTime = (int) (c2.getTimeInMillis() / 1000);

			now = (int) (System.currentTimeMillis() / 1000);
			if (now > sunTime) {
				sunTime += 86400;
			}

			NotificationMessage nmObjCCC = new NotificationMessage();
			nmObjCCC.setMessage("世界Boss来袭，所有武将紧急集合！");
			nmObjCCC.setMark(sunTime);
			nmObjCCC.setId(1);
			mMessageList.add(nmObjCCC);

			// Saved one-shot notices are appended after the built-in daily ones.
			readMessageFromText();
			System.out.println("onCreate()" + mMessageList.size());
		}

		// Daemon timer polling every second, cancelled in onDestroy. At most one notice is shown
		// per tick, because checkPushStatue stops at the first due entry.
		timer = new Timer(true);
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
		if (intent != null) {
			NotificationMessage nmObj = (NotificationMessage) intent
					.getSerializableExtra(LocalNotification.SER_KEY);
			if (nmObj != null) {
				// The whole file is rewritten on each new notice, and only id 0 entries reach it.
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
		timer.cancel();
		Intent localIntent = new Intent();
		localIntent.setClass(this, NotificationService.class);

		// Starts itself again, so a new service and its polling timer carry on.
		this.startService(localIntent);
		System.out.println("onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		System.out.println("restar service");

		// Asks the system to recreate the service after it is killed. The intent may then be null,
		// which onStart checks.
		return START_STICKY;
	}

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

	String message = "";

	/**
	 * Finds the first entry whose mark is before now and keeps its text for showNotification. A
	 * daily entry that is several days overdue advances one day per call, so it fires once per
	 * missed day.
	 */
	public boolean checkPushStatue() {
		synchronized (mMessageList) {
			long now = System.currentTimeMillis() / 1000;
			if (mMessageList.size() > 0) {
				int size = mMessageList.size();
				for (int i = 0; i < size; i++) {
					NotificationMessage message = mMessageList.get(i);
					if (message.getMark() < now) {
						this.message = message.getMessage();
						// id 1 marks a notice that repeats every day
						if (message.getId() == 1) {
							int time = message.getMark() + 86400;
							message.setMark(time);
							mMessageList.remove(i);
							mMessageList.add(message);
						} else {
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
		int icon = R.drawable.icon;
		// Reads the text left by the last true checkPushStatue, so this must run only after one.
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.number = 1;

		CharSequence contentTitle = "最强武将传";
		CharSequence contentText = message;
		Intent it = new Intent(Intent.ACTION_MAIN);
		String pgName = getApplicationContext().getPackageName() + ".Sgcard";
		it.setClassName(this, pgName);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, 0);

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm1 = (NotificationManager) getSystemService(ns);
		// A fixed notification id, so each new notice replaces the one still shown.
		nm1.notify(R.string.app_name, notification);
	}

	/**
	 * Writes one "text|mark|id" entry per id 0 entry, for example "Hi|1700000000|0".
	 * readMessageFromText takes the last two fields as mark and id, so the field order must stay
	 * the same.
	 */
	public void writeMessageToText() {
		try {
			FileOutputStream outStream = this.openFileOutput("noticeList.txt",
					Context.MODE_PRIVATE);
			int size = mMessageList.size();
			for (int i = 0; i < size; i++) {
				NotificationMessage nMessage = mMessageList.get(i);
				if (nMessage.getId() == 0) {
					String message = nMessage.getMessage();
					String mark = String.valueOf(nMessage.getMark());
					String id = String.valueOf(nMessage.getId());
					message = message + "|" + mark + "|" + id + "\n";
					outStream.write(message.getBytes());
				}
			}
			outStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void readMessageFromText() {
		try {
			File baseFils = this.getBaseContext().getFilesDir();
			String path = baseFils.getPath();
			File file = new File(path + "/" + "noticeList.txt");
			if (file.exists()) {
				FileInputStream inputStream = this.getBaseContext()
						.openFileInput("noticeList.txt");
				InputStreamReader inputStreamReader = null;
				inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				// A text may hold '|' and line breaks, so an entry ends at the first line that
				// closes with "|mark|id", and the text is all before those two fields.
				Pattern fields = Pattern.compile("(.*)\\|(-?\\d+)\\|(-?\\d+)", Pattern.DOTALL);
				String entry = null;
				while ((line = reader.readLine()) != null) {
					entry = entry == null ? line : entry + "\n" + line;
					Matcher matcher = fields.matcher(entry);
					if (!matcher.matches()) {
						continue;
					}
					entry = null;
					String content = matcher.group(1);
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
