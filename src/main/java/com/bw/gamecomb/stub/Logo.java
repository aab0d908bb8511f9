/*
 * One splash-screen image; GameCombSDKBase.init builds the list from the logos property.
 */
package com.bw.gamecomb.stub;

/**
 * 闪屏 Logo，assetsName 为 assets 中的文件名
 */
public class Logo {

    public String assetsName;
}
