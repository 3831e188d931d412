package com.obdaro.android.common;

import android.os.AsyncTask;

public class TaskUtils {

	private TaskUtils() {
	}

	/**
	 * Runs the task on the thread pool executor, so that it does not wait behind other tasks.
	 */
	@SafeVarargs
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		// THREAD_POOL_EXECUTOR runs tasks in parallel instead of one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
