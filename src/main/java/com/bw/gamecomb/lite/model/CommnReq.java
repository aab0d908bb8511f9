/*
 * The device fields are read from DeviceTracker when each request object is constructed, so every
 * GcReq carries them.
 */
package com.bw.gamecomb.lite.model;

import com.bw.gamecomb.lite.core.DeviceTracker;

/**
 * 每个请求都带的设备信息
 */
public class CommnReq {

    public String deviceKey = DeviceTracker.getDeviceKey();
    public String model = DeviceTracker.getModel();
    public String version = DeviceTracker.getVersion();
}
