/*
 * Runs a job off the main thread in the style of Android's AsyncTask. An execute call posts
 * onPreExecute to the main looper and runs doInBackground inside a FutureTask on a background
 * executor. It then posts onPostExecute back to the main looper, or onCancelled if the task was
 * cancelled, while a failure goes to runFailure. mStatus moves PENDING, RUNNING, FINISHED through
 * the default callbacks. Since onPreExecute is only posted, doInBackground may begin before it has
 * run.
 */
package com.epson.mobilephone.util.imageselect.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class JavaConcurrent<Params, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED;

        /**
         * Enum constants are shared singletons, so this field is shared by every task; getStatus
         * does not read it.
         */
        private Status currentStatus;

        public Status getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(Status currentStatus) {
            this.currentStatus = currentStatus;
        }
    }

    /**
     * Volatile because the callbacks write it on the main thread while getStatus may be read from
     * any thread; subclasses overriding the callbacks without calling super leave it unchanged.
     */
    private volatile Status mStatus = Status.PENDING;

    /**
     * Replaced on every execute call and null until the first one, so isCancelled needs a job to
     * have been started.
     */
    private FutureTask mFutureTask;

    /**
     * Queues on the process-wide SingleThread executor, so jobs started this way from every
     * instance run one at a time in submission order.
     */
    public void executeJobSingle(final Params... params) {

        mStatus = Status.PENDING;
        runPreExecute();

        SingleThread singleThread = SingleThread.getInstance();

        mFutureTask = new FutureTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Result result = doInBackground(params);

                    runPostExecute(result);
                } catch (Throwable e) {
                    runFailure(e);
                }
            }
        }, null);

        Executor executor = singleThread.getExecutor();
        executor.execute(mFutureTask);

    }

    /**
     * Each call gets a fresh executor from getBackgroundJob, so jobs started this way run
     * alongside one another.
     */
    public void executeJob(final Params... params) {

        mStatus = Status.PENDING;
        runPreExecute();

        mFutureTask = new FutureTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Result result = doInBackground(params);

                    runPostExecute(result);
                } catch (Throwable e) {
                    runFailure(e);
                }
            }
        }, null);

        Executor executor = getBackgroundJob();
        executor.execute(mFutureTask);
    }

    public Executor getBackgroundJob() {
        return Executors.newSingleThreadExecutor();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
        mStatus = Status.FINISHED;
    }

    protected void onPreExecute() {
        mStatus = Status.RUNNING;
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void publishProgress(final Progress... values) {
        Executor foregroundJob = getForegroundJob();

        foregroundJob.execute(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });

    }

    protected void onCancelled() {
        mStatus = Status.FINISHED;
    }

    public boolean isCancelled() {
        return mFutureTask.isCancelled();
    }

    /**
     * Cancelling before the job starts stops doInBackground from ever running, and then neither
     * onPostExecute nor onCancelled is called; before any execute call the null task's exception
     * is caught and false returned.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        try {
            return mFutureTask.cancel(mayInterruptIfRunning);
        }catch(RuntimeException useless){
            return false;
        }
    }

    public Executor getForegroundJob() {
        return new MainThreadExecutor();
    }

    private void runPreExecute() {

        final Executor foregroundJob = getForegroundJob();
        foregroundJob.execute(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
    }

    private void runPostExecute(final Result result) {

        final Executor foregroundJob = getForegroundJob();
        foregroundJob.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread at delivery time, so a cancel that lands after
                // doInBackground returned still ends in onCancelled.
                if (!mFutureTask.isCancelled()) {
                    onPostExecute(result);
                } else {
                    onCancelled();
                }
            }
        });

    }

    /**
     * The FutureTask would keep a failure of doInBackground to itself, so it goes to the thread's
     * uncaught exception handler, as a failure on any other thread of the app does. A cancelled
     * job ends in onCancelled instead.
     */
    private void runFailure(Throwable e) {
        // A failure after a cancel, such as one raised by an interrupt, becomes a null result so
        // that runPostExecute calls onCancelled.
        if (mFutureTask.isCancelled()) {
            runPostExecute(null);
            return;
        }
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
    }

    /**
     * Each instance has its own Handler on the main looper, but posts through any of them share
     * one queue, so onPreExecute runs before onPostExecute.
     */
    private class MainThreadExecutor implements Executor {

        private Handler mainThreadHandler;

        public MainThreadExecutor() {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }

    public Status getStatus() {
        return mStatus;
    }
}
