package com.calterio.travellog.activity;

import android.app.Activity;

public class SettingActivity extends Activity {
}
