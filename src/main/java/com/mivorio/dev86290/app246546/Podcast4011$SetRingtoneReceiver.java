/*
 * Registered by the activity in onStart for the set-ringtone service's success and error actions,
 * and unregistered in onStop; onReceive only tells the two actions apart and changes no state in
 * either case.
 */
package com.mivorio.dev86290.app246546;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the Set Ringtone Service
 */
public class Podcast4011$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast4011 podcast;

    public Podcast4011$SetRingtoneReceiver(Podcast4011 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app246546.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev86290.app246546.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
