/*
 * Broadcast receiver whose onReceive has an empty body, so any intent delivered to it is accepted
 * and ignored.
 */
package com.obvaren.gespage.impl.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ReleaseStoppedStateReceiver extends BroadcastReceiver {
   
   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
