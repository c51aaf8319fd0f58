/*
 * Starts UpdateService each time a broadcast arrives, whatever its action or extras; nothing in
 * the received intent is read.
 */
package net.alrovel.fivetime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Intent i = new Intent(context, UpdateService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	context.startService(i);
    }
}
