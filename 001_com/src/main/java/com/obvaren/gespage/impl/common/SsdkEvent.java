package com.obvaren.gespage.impl.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * Event wrapping a received broadcast intent.
 */
public class SsdkEvent {
   /**
    * Holds the intent as given; no copy is made and null is not rejected.
    */
   private final Intent mIntent;

   /**
    * Construct SdkEvent from intent.
    */
   public SsdkEvent(final Intent intent) {
      mIntent = intent;
   }

   /**
    * Get intent for this event
    * 
    * @return Intent
    */
   public final Intent getIntent() {
      return mIntent;
   }

   /**
    * Get action for this event
    * 
    * @return Action
    */
   public final String getAction() {
      // Throws NullPointerException if the event was built with a null intent.
      return getIntent().getAction();
   }

   /**
    * Get bundle with extras for this event
    * 
    * @return Bundle
    */
   public final Bundle getExtras() {
      // May be null when the intent carries no extras.
      return getIntent().getExtras();
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "[ action = " + this.getAction() + " , intent = " + this.mIntent + "]";
   }

}
