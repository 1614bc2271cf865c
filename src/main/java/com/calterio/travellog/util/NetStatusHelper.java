/*
 * Reports whether the device has an available active network. A static method does this from any
 * context. A per-activity method can also show a dialog that offers to open the wireless settings
 * screen.
 */
package com.calterio.travellog.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络检测
 */
public final class NetStatusHelper {

	public static boolean checkNetwork(Context context){
		ConnectivityManager conn = (ConnectivityManager)context.
			getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		boolean status = false;
		// With no active network, getActiveNetworkInfo returns null and status stays false.
		if(info != null)
			status = info.isAvailable();
		Log.i("Voiceguide", "check network: " + status);
		return status;
	}
	
	private Activity activty;

	public NetStatusHelper(Activity activty) {
		this.activty = activty;
	}
	/***
	 * 网络检测
	 * 
	 * @param flag
	 *            是否显示对话框
	 */
	public boolean checkNetStatus(boolean flag) {
		boolean netState = false;
		// 获得网络连接管理器
		ConnectivityManager conn = (ConnectivityManager) activty
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查网络连接管理器
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null)
			// 如果有可用网络
			netState = info.isAvailable();
		// The dialog appears only when there is no network and flag is true; show does not block,
		// so the return value is already decided before the user answers.
		if (!netState && flag) {
			AlertDialog.Builder b = new AlertDialog.Builder(activty)
					.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
			b.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent mIntent = new Intent("/");
							// An explicit component targets the system wireless settings screen;
							// it is started for result with request code 0, so the activity's
							// onActivityResult sees that code when the user comes back.
							ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
							mIntent.setAction(Intent.ACTION_VIEW);
							activty.startActivityForResult(mIntent, 0);
						}
					});
			b.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			b.show();
		}
		return netState;
	}
}
