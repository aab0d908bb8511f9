package com.duoku.platform.ui;

import android.app.Activity;

/** Stand-in for the Duoku platform's pay centre (see DkPlatform): it shows nothing. */
public class DKPaycenterActivity extends Activity {
}
