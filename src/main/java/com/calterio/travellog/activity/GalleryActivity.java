package com.calterio.travellog.activity;

import android.app.Activity;

public class GalleryActivity extends Activity {
}
