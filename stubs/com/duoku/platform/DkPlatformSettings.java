package com.duoku.platform;

/** Stand-in for the Duoku platform's settings (see DkPlatform): it holds what the game sets. */
public class DkPlatformSettings {

	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	public enum GameCategory {
		ONLINE_Game
	}

	GameCategory gameCategory;
	String appid;
	String appkey;
	int orient;

	public void setGameCategory(GameCategory gameCategory) {
		this.gameCategory = gameCategory;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setOrient(int orient) {
		this.orient = orient;
	}
}
