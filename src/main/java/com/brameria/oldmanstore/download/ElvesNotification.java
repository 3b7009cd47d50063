/*
 * Posts the status-bar notifications for APK downloads. notificationing keeps one ongoing progress
 * notification per instance and only updates its bar on each call. The failure, success and
 * already-downloaded methods each build a fresh, auto-cancelling notification with the notifyed
 * layout, showing an icon, the file name and the current time. Each notification opens an Intent
 * with the MainActivity action string. Posting under the same notifyId replaces what that id
 * showed, and cancelNotify removes it.
 */
package com.brameria.oldmanstore.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brameria.oldmanstore.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 状态栏控制类
 * 
 */
public class ElvesNotification {
	Context mContext;
	NotificationManager notifyM;
	Notification notify;
	/**
	 * The cached progress notification, built on the first notificationing call and reused for
	 * every later call on this instance. Its ticker and title keep the first apkName they were
	 * given.
	 */
	Notification notification;

	public ElvesNotification(Context context) {
		mContext = context;
		notifyM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void notificationing(int notifyId, int max, int progress, String apkName) {
		// Built only once; later calls skip this block and just move the progress bar.
		if (notification == null) {
			notification = new Notification(R.drawable.stat_sys_download,
					"正在下载" + apkName, System.currentTimeMillis());
			notification.icon = R.drawable.stat_sys_download;
			// FLAG_ONGOING_EVENT stops the user from swiping the notification away while the
			// download runs.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.when = System.currentTimeMillis();
			notification.contentView = new RemoteViews(
					mContext.getPackageName(), R.layout.notifying);
			notification.contentView.setTextViewText(R.id.notifyId, "正在下载"
					+ apkName);
			// Using notifyId as the request code gives each download id its own PendingIntent.
			notification.contentIntent = PendingIntent
					.getActivity(
							mContext,
							notifyId,
							new Intent(
									"com.brameria.oldmanstore.main.activity.MainActivity"),
							0);
		}
		// The bar is indeterminate when max <= 0. For example, an unknown length of 0 shows a
		// moving bar instead of progress against 0.
		notification.contentView.setProgressBar(R.id.notifyBar, max, progress,
				max <= 0);
		notifyM.notify(notifyId, notification);
	}

	@SuppressWarnings("deprecation")
	public void notifyFailed(int notifyId, int icon, String fileName, String cId) {
		// The title is the last path segment: "/x/download/a.apk" gives "a.apk". A name without
		// "/" gives -1 + 1 = 0, so the whole string is kept.
		String title = fileName.substring(fileName.lastIndexOf("/") + 1);
		// "hh" is a 12-hour clock with no AM/PM marker, so 14:05:09 shows as 02:05:09.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		String time = formatter.format(new Date());
		Notification notification = new Notification(R.drawable.stat_sysl_complete,
				"下载失败", System.currentTimeMillis());
		// FLAG_AUTO_CANCEL clears the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifyed);
		notification.contentView.setImageViewResource(R.id.notifyLog, icon);
		notification.contentView.setTextViewText(R.id.notifyMessage, "下载失败，请重新下载");
		notification.contentView.setTextViewText(R.id.notifyTitle, title);
		notification.contentView.setTextViewText(R.id.notifyTime, time);
		notification.contentIntent = PendingIntent
				.getActivity(
						mContext,
						notifyId,
						new Intent(
								"com.brameria.oldmanstore.main.activity.MainActivity"),
						0);
		// Posting under the same id replaces any progress notification still shown for it.
		notifyM.notify(notifyId, notification);
	}

	@SuppressWarnings("deprecation")
	public void notifySuccessed(int notifyId, int icon, String fileName) {
		String title = fileName.substring(fileName.lastIndexOf("/") + 1);
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		String time = formatter.format(new Date());
		Notification notification = new Notification(R.drawable.stat_sysl_complete,
				"下载成功", System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifyed);
		notification.contentView.setImageViewResource(R.id.notifyLog, icon);
		notification.contentView.setTextViewText(R.id.notifyMessage, "下载成功");
		notification.contentView.setTextViewText(R.id.notifyTitle, title);
		notification.contentView.setTextViewText(R.id.notifyTime, time);
		notification.contentIntent = PendingIntent
				.getActivity(
						mContext,
						notifyId,
						new Intent(
								"com.brameria.oldmanstore.main.activity.MainActivity"),
						0);
		notifyM.notify(notifyId, notification);
	}

	@SuppressWarnings("deprecation")
	public void notifyAlreadySuccessed(int notifyId, int icon, String fileName) {
		String title = fileName.substring(fileName.lastIndexOf("/") + 1);
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		String time = formatter.format(new Date());
		Notification notification = new Notification(R.drawable.stat_sysl_complete,
				"已经下载", System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifyed);
		notification.contentView.setImageViewResource(R.id.notifyLog, icon);
		notification.contentView.setTextViewText(R.id.notifyMessage, "已经下载成功");
		notification.contentView.setTextViewText(R.id.notifyTitle, title);
		notification.contentView.setTextViewText(R.id.notifyTime, time);
		notification.contentIntent = PendingIntent
				.getActivity(
						mContext,
						notifyId,
						new Intent(
								"com.brameria.oldmanstore.main.activity.MainActivity"),
						0);
		notifyM.notify(notifyId, notification);
	}

	/**
	 * 取消状态栏通知
	 * 
	 * @param notifyId
	 */
	public void cancelNotify(int notifyId) {
		// Removes whatever notification is currently posted under this id.
		notifyM.cancel(notifyId);
	}

}
