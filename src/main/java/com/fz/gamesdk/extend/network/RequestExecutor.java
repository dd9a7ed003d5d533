package com.fz.gamesdk.extend.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a background thread, so the main thread never waits on the network.
 */
public class RequestExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void doAsync(final PostRequest request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }
}
