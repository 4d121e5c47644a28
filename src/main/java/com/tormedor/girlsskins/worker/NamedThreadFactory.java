/*
 * Wraps a thread factory, using the platform default when given null, and appends a dash and the
 * suffix to each new thread's name; with suffix io, pool-1-thread-1 becomes pool-1-thread-1-io.
 */
package com.tormedor.girlsskins.worker;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private ThreadFactory factory;
    private String suffix;

    public NamedThreadFactory(ThreadFactory factory, String suffix) {

        this.factory = factory == null ? Executors.defaultThreadFactory() : factory;
        this.suffix = suffix;
    }

    @Override
    public Thread newThread(Runnable r) {

        Thread thread = factory.newThread(r);
        thread.setName(thread.getName() + "-" + suffix);
        return thread;
    }
}
