package com.epson.mobilephone.creative.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Background job runner: onPreExecute runs on the main thread before the job (at once when started
 * there), onPostExecute or onCancelled are posted to the main thread.
 */
public abstract class JavaConcurrent<Params, Progress, Result> {
	private FutureTask mFutureTask;
	private Status mStatus;

	private class MainThreadExecutor implements Executor {
		private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable runnable) {
			mainThreadHandler.post(runnable);
		}
	}

	public enum Status {
		PENDING,
		RUNNING,
		FINISHED
	}

	public JavaConcurrent() {
		mStatus = Status.PENDING;
	}

	/**
	 * Uses the shared SingleThread executor so jobs submitted here run one after another.
	 */
	public void executeJobSingle(final Params... params) {
		runPreExecute();

		SingleThread singleThread = null;
		singleThread = SingleThread.getInstance();

		mFutureTask = new FutureTask<>(new Runnable() {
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
		singleThread.getExecutor().execute(mFutureTask);
	}

	public void executeJob(final Params... params) {
		runPreExecute();

		mFutureTask = new FutureTask<>(new Runnable() {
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
		// Each call creates a new single-thread executor that is never shut down.
		getBackgroundJob().execute(mFutureTask);
	}

	public Executor getBackgroundJob() {
		return Executors.newSingleThreadExecutor();
	}

	public Executor getForegroundJob() {
		return new MainThreadExecutor();
	}

	private void runPreExecute() {
		// On the main thread it runs at once, so it is done before doInBackground starts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onPreExecute();
			return;
		}
		Executor aExecutor = getForegroundJob();
		aExecutor.execute(new Runnable() {
			@Override
			public void run() {
				onPreExecute();
			}
		});
	}

	private void runPostExecute(final Result result) {
		Executor executor = getForegroundJob();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread, so a cancel after the background work finished still
				// leads to onCancelled.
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
	 * uncaught exception handler, as a failure on any other thread of the app does. A cancelled job
	 * ends in onCancelled instead.
	 */
	private void runFailure(Throwable e) {
		if (mFutureTask.isCancelled()) {
			runPostExecute(null);
			return;
		}
		Thread thread = Thread.currentThread();
		thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
	}

	public Status getStatus() {
		return mStatus;
	}

	/**
	 * Subclasses overriding these must call super to keep mStatus updated.
	 */
	protected void onPreExecute() {
		mStatus = Status.RUNNING;
	}

	protected void onPostExecute(Result result) {
		mStatus = Status.FINISHED;
	}

	protected void onProgressUpdate(Progress... values) {}

	protected abstract Result doInBackground(Params... params);

	protected void publishProgress(final Progress... values) {
		Executor aExecutor = getForegroundJob();
		aExecutor.execute(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	protected void onCancelled() {
		mStatus = Status.FINISHED;
	}

	/**
	 * Throws NullPointerException if no job has been started.
	 */
	public boolean isCancelled() {
		return mFutureTask.isCancelled();
	}

	/**
	 * A cancel before any job starts returns false through the caught exception.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			return mFutureTask.cancel(mayInterruptIfRunning);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
