/*
 * A HandlerThread whose post runs tasks on its own looper. start must be called before post,
 * because start creates the handler.
 */
package com.tormedor.girlsskins.worker;

import android.os.Handler;
import android.os.HandlerThread;

public class LooperThread extends HandlerThread {
    private Handler handler;

    public LooperThread(String name) {
        super(name);
    }

    public void post(Runnable r) {

        handler.post(r);
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper blocks until the thread's looper is ready, so the handler is bound to this
        // thread.
        handler = new Handler(getLooper());
    }
}
