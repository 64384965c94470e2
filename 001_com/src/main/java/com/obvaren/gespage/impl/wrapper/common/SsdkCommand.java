package com.obvaren.gespage.impl.wrapper.common;

import android.content.Context;

/**
 * A request to the SDK service (or to this application's own receivers), sent as a broadcast
 * when executed.
 */
public interface SsdkCommand {

    /**
     * The context sends the broadcast and supplies the sending package name.
     */
    void execute(Context context);
}
