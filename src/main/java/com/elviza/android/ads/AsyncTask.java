/*
 * A minimal background task. execute hands doInBackground to a shared pool, then posts its result
 * to the main looper for onPostExecute, which does nothing unless overridden.
 */
package com.elviza.android.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a background thread, then onPostExecute with its result on the main
 * looper.
 */
public abstract class AsyncTask<Params, Result> {

    /**
     * A cached pool of daemon threads named elviza-async: idle threads are reused, and they never
     * keep the process from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "elviza-async");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        executor.execute(() -> {
            // If doInBackground throws, the exception stays on the pool thread and onPostExecute
            // is not posted.
            Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
