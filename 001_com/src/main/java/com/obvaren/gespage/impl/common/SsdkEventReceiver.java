/*
 * Lets a subclass receive broadcasts for a list of actions. register() creates an inner
 * BroadcastReceiver and registers it on the application context with a filter of every given
 * action, guarded by the permission that getEventPermission() returns; each matching intent is
 * wrapped in an SsdkEvent and handed to onReceiveEvent. register and unregister must alternate: a
 * second register without unregister, or unregister when not registered, throws
 * IllegalStateException.
 */
package com.obvaren.gespage.impl.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class SsdkEventReceiver {
   private BroadcastReceiverImpl mBroadcastReceiver;
   private String[] mActions;

   public final void register(final Context context, final String[] actions) {
      if (mBroadcastReceiver != null)
         throw new IllegalStateException("actions already registered");

      mActions = actions;

      mBroadcastReceiver = new BroadcastReceiverImpl();
      mBroadcastReceiver.register(context.getApplicationContext(), mActions, this.getEventPermission());
   }

   public final void unregister() {
      if (mBroadcastReceiver == null)
         throw new IllegalStateException("actions not registered");

      mBroadcastReceiver.unregister();
      mBroadcastReceiver = null;
      mActions = null;
   }

   protected abstract String getEventPermission();

   public final String[] getTargetActions() {
      // Returns a copy, so callers cannot change the stored actions; it is null while nothing is
      // registered.
      return (mActions == null) ? null : mActions.clone();
   }

   protected abstract void onReceiveEvent(final SsdkEvent event);

   /**
    * Broadcast receiver implementation
    */
   private class BroadcastReceiverImpl extends BroadcastReceiver {
      private Context mContext;

      void register(final Context context, final String[] actions, final String permission) {
         mContext = context;
         IntentFilter intentFilter = new IntentFilter();
         for (final String action : actions)
            intentFilter.addAction(action);
         mContext.registerReceiver(this, intentFilter, permission, null);
      }

      void unregister() {
         mContext.unregisterReceiver(this);
         mContext = null;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         // unregister() sets mContext to null, so an intent delivered after unregistering is
         // dropped instead of reaching onReceiveEvent.
         if (mContext != null) {
            final SsdkEvent event = new SsdkEvent(intent);
            onReceiveEvent(event);
         }
      }
   }
}
