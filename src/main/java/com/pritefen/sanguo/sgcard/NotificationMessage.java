/*
 * A plain holder for one local notice. It is Serializable so it can travel as an Intent extra;
 * NoticesTest's deliverPushedNotice picks intents by LocalNotification.SER_KEY.
 */
package com.pritefen.sanguo.sgcard;

import java.io.Serializable;

/**
 * A local notice: its text, its due time (mark, epoch seconds) and its id (1 repeats daily, 0 is
 * kept in noticeList.txt).
 */
public class NotificationMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private int mark;
	private int id;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
