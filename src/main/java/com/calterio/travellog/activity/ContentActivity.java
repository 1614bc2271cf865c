package com.calterio.travellog.activity;

import android.app.Activity;

public class ContentActivity extends Activity {
}
