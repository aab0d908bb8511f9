/*
 * Holds the process-wide request settings in one eagerly created instance. GameCombSDKBase.init
 * writes the server index, language and test mode from its arguments and config. URL building then
 * reads test mode and server index, as GcRequestTest checks.
 */
package com.bw.gamecomb.lite;

/**
 * 请求设置：区服序号、测试模式、语言
 */
public class GameCombSettings {

    private static final GameCombSettings instance = new GameCombSettings();

    private int serverIndex;
    private boolean testMode;
    private String language;

    public static GameCombSettings getInstance() {
        return instance;
    }

    public int getServerIndex() {
        return serverIndex;
    }

    public void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
