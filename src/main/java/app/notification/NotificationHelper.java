/*
 * Prepares the builder for the app's persistent low-priority service notification. It first
 * ensures a low-importance channel exists, then fills a NotificationBuilder with fixed title,
 * text, icon, subtext and tap action. It returns the builder unbuilt, so the caller must still
 * call build().
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalmetix.notify.R;

import app.serverlist.SendMessageFragment;
import app.util.NotificationUtils;

public class NotificationHelper {
	
	private static String channelId = "com.zalmetix.notify.app";


	public static NotificationBuilder buildServiceNotification(Context context){
		if (context == null) {
			// A null context yields null, so callers must check before calling build().
			return null;
		}
		String appName = context.getString(R.string.productName);
		// Runs on every call; the channel shares the id that setChannelId receives below.
		NotificationUtils.createChannel(context, channelId, appName, NotificationManager.IMPORTANCE_LOW);
		// Uses notification id 1, which is also the pending intent's request code.
		NotificationBuilder notifyBuilder = new NotificationBuilder(context, 1);
        notifyBuilder.setTitleResource(R.string.longProductName);
        notifyBuilder.setIconResource(R.drawable.ic_notification);
        notifyBuilder.setTextResource(R.string.productName);
        notifyBuilder.setPriority(Notification.PRIORITY_LOW);
        notifyBuilder.setChannelId(channelId);
        notifyBuilder.setSubText("service");
        // Tapping the notification opens SinglePaneActivity with this fragment's canonical name as
        // its action.
        notifyBuilder.setAction(SendMessageFragment.class.getCanonicalName());
        notifyBuilder.setOngoing(true);
        
        return notifyBuilder;
	}
}
