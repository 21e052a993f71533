/*
 * Collects notification settings through chained setters and turns them into a platform
 * Notification in build(). Each setter only stores a value. build() copies whichever values were
 * set into a NotificationCompat.Builder and adds a tap action that opens SinglePaneActivity with
 * the stored action string. Values must be set before build() is called, because build() reads the
 * fields at that moment.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.notify.R;

public class NotificationBuilder {
	
	private Context context;
	private int notificationId;
	private String title;
	private String text;
	private int priority;
	private String subText;
	private boolean ongoing;
	private String channelId;
	private String action;
	/**
	 * -1 means no icon was set, so build() skips setSmallIcon.
	 */
	private int iconResource = -1;
	
	public NotificationBuilder(Context context, int notificationId) {
		this.context = context;
		this.notificationId = notificationId;
	}
	
	/**
	 * The request code is notificationId, and FLAG_UPDATE_CURRENT is used. For the same id, a
	 * later call updates the existing pending intent with the new action rather than adding a
	 * second one.
	 */
	private PendingIntent createPendingIntent(Context context, String action){
        Intent intent = new Intent(context, SinglePaneActivity.class);
        intent.setAction(action);
        return PendingIntent.getActivity(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	public Notification build(){
		// channelId is passed as it stands and may still be null if setChannelId was never called.
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context,
				channelId);
        
		if (iconResource != -1) {
			notifyBuilder.setSmallIcon(iconResource);
		}
			// Title, text and subtext are applied only when set, so an unset field leaves the
			// builder's default in place.
			if (title != null) {
				notifyBuilder.setContentTitle(title);
			}
			if (text != null) {
				notifyBuilder.setContentText(text);
			}
			if (subText != null) {
				notifyBuilder.setSubText(subText);
			}

		// Priority and ongoing are always applied; unset, they are 0 and false.
		notifyBuilder.setPriority(priority);
		notifyBuilder.setOngoing(ongoing);
        notifyBuilder.setContentIntent(createPendingIntent(context, action));     //open intent
        notifyBuilder.setColor(ContextCompat.getColor(context, R.color.SecondaryColor));
		// Re-posting under the same id then updates the notification without sounding or vibrating
		// again.
		notifyBuilder.setOnlyAlertOnce(true);
        

        
        return notifyBuilder.build();
	}
	
	/**
	 * Package-private, like setSubText and setChannelId, so only code in this package can set
	 * these three values.
	 */
	NotificationBuilder setPriority(int priority) {
		this.priority = priority;
		return this;
	}
	
	public NotificationBuilder setAction(String action) {
		this.action = action;
		return this;
	}
	
	public NotificationBuilder setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
		return this;
	}
	
	/**
	 * set The resource icon for notification
	 * @param iconResource
	 * @return return the notification builder object
	 */
	public NotificationBuilder setIconResource(int iconResource){
		this.iconResource = iconResource;
		return this;
	}
	
	NotificationBuilder setSubText(String subText){
		this.subText = subText;
		return this;
	}


	/**
	 * Resolves the string resource immediately through setText, so the context's current resources
	 * decide the text.
	 */
	public NotificationBuilder setTextResource(int resourceStringID){
		this.setText(context.getResources().getString(resourceStringID));
		return this;
	}
	
	NotificationBuilder setChannelId(String channelId) {
		this.channelId = channelId;
		return this;
	}
	
	public NotificationBuilder setTitleResource(int resourceStringId){
		this.title = context.getResources().getString(resourceStringId);
		return this;
	}
	
	public NotificationBuilder setText(String text){
		this.text = text;
		return this;
	}

}
