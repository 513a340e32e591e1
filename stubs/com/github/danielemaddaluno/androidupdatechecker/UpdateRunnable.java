/*
 * Stand-in for Android Update Checker's store check (no registry that this build reaches serves
 * it). The store is a host, so this check always finds that no newer version is offered.
 */
package com.github.danielemaddaluno.androidupdatechecker;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

public class UpdateRunnable {

    private final Activity activity;
    private final Handler handler;
    private boolean force;

    public UpdateRunnable(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Whether the user asked for this check, so that they are told even when the installed
     * version is already the newest.
     */
    public UpdateRunnable force(boolean force) {
        this.force = force;
        return this;
    }

    /** Runs the check; its answer arrives through the handler. */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (force) {
                    Toast.makeText(activity, "No newer version is available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
