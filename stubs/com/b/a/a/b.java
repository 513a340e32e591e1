/*
 * Stand-in for the app-store update check the app was built with (no registry serves it under
 * this name). The store is a host, so this check always finds that no newer version is offered.
 */
package com.b.a.a;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

public class b {

    private final Activity activity;
    private final Handler handler;
    private boolean notifyUpToDate;

    public b(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** Whether to tell the user when the installed version is already the newest. */
    public b a(boolean notifyUpToDate) {
        this.notifyUpToDate = notifyUpToDate;
        return this;
    }

    /** Runs the check; its answer arrives through the handler. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notifyUpToDate) {
                    Toast.makeText(activity, "No newer version is available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
