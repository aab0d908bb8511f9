package com.duoku.platform.ui;

import android.app.Activity;

/** Stand-in for the Duoku platform's login screen (see DkPlatform): it shows nothing. */
public class DKContainerActivity extends Activity {
}
