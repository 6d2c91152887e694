/*
 * Maps each verdict to a fixed notification id and creates notification builders on one channel.
 * On Android O and later, the channel is created with low importance, lights and vibration before
 * each builder is returned; earlier versions skip it. A fixed id per verdict lets a newer
 * notification replace the older one.
 */
package com.sydalio.ui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sydalio.R;
import com.sydalio.filter.verdict.Verdict;

public class NotificationHelper {
	public static int getNotificationId(Verdict verdict) {
		switch (verdict) {
			case Unknown: return 1;
			case NotSpam: return 2;
			case Spam: return 3; 
			// Unknown and any other value share id 1, so those notifications replace each other.
			default:
				return 1;
		}
	}

	public static void ensureChannel(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel(context, notificationManager);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void createChannel(Context context, NotificationManager notificationManager) {
		if (notificationManager == null)
			return;
		
		CharSequence name = context.getString(R.string.channel_name);
		String description = context.getString(R.string.channel_description);
		// Must match the channel id passed to the builder in createNotificationBuilder.
		String channelId = "com_sydalio_id";
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel channel = new NotificationChannel(channelId, name, importance);
		channel.setDescription(description);
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		channel.enableVibration(true);
		channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		// Creating a channel that already exists is allowed, and it keeps its first settings apart
		// from name and description.
		notificationManager.createNotificationChannel(channel);
	}

	public static NotificationCompat.Builder createNotificationBuilder(Context context) {
		ensureChannel(context);
		return new NotificationCompat.Builder(context, "com_sydalio_id");
	}
}
