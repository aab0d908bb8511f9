package com.bw.gamecomb.lite.device;

import com.bw.gamecomb.lite.core.DebugLog;

/**
 * DebugLog under the name DeviceState uses.
 */
public class DeviceLog extends DebugLog {
}
