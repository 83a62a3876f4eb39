package com.fenvelin.library.util;

import android.os.AsyncTask;

/**
 * AsyncTask that runs on the thread pool: doInBackground off the main thread, onPostExecute on it.
 */
public abstract class PRAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void executeTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
