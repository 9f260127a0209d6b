/*
 * Reacts to a download-completed broadcast by posting a notification whose tap opens the finished
 * file with the package installer. An id of 0, the default when the extra is missing, is ignored.
 */
package com.cytavel.app.receiver;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cytavel.app.R;

public class DownloadComplateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long downid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		if ((0 != downid)) {
			// A tap opens the downloaded package for installation.
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent install = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(dm.getUriForDownloadedFile(downid), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its data
			// becomes the latest download's file. Auto-cancel removes the notification once it is
			// tapped.
			Notification n = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.icon)
							.setContentTitle("下载完成,点击后安装更新")
							.setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT))
							.setAutoCancel(true)
							.setTicker("下载完成,点击后安装更新")
							.build();
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 means a later completed download replaces this notification instead
			// of adding another.
			nm.notify(0, n);
		}
	}

}
