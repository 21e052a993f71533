/*
 * Packs a SentMessage into an Intent extra and reads it back. Both methods use the same
 * "sentMessage" key, so a message stored by createIntent is found by getSentMessage.
 */
package app.notification;

import android.content.Intent;

import com.zalmetix.decatur.objects.SentMessage;

import app.util.BundleUtils;

public class MessageIntents extends BundleUtils
{
    public static Intent createIntent(SentMessage message)
    {
        Intent i = new Intent();
        i.putExtra("sentMessage", message);
        return i;
    }

    public static SentMessage getSentMessage(Intent intent)
    {
        // Returns null when the intent carries no extra under this key.
        return intent.getParcelableExtra("sentMessage");
    }
}
