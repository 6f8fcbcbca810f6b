/*
 * WorkManager worker whose doWork only writes one debug log line and returns success, so the job
 * never retries or fails.
 */
package com.xxx.fblib.message;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class MyWorker extends Worker {
    public MyWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final Result doWork() {
        Log.d("MyWorker", "Performing long running task in scheduled job");
        // Success ends this run of the job.
        return Result.success();
    }
}
