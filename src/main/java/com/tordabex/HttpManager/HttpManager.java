package com.tordabex.HttpManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tordabex.Util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared pool. Instance methods read sInstance, so call them only on the getInstance result.
 */
public class HttpManager {
	// singleton pattern
	private static HttpManager sInstance = null;
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	/**
	 * Core size equals maximum size and the queue is unbounded, so at most 10 downloads run at
	 * once and the rest wait in mQueue.
	 */
	private static final int CORE_POOL_SIZE = 10;
	private static final int MAX_POOL_SIZE = 10;
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
	private final ThreadPoolExecutor mThreadPool;
	/** Runnables handed to the pool since the last cancelAll, so that it reaches the running ones too. */
	private final List<HttpRunnable> mStarted = new ArrayList<HttpRunnable>();
	private HttpManager() {
		mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mQueue);
	}
	public static HttpManager getInstance() {
		synchronized (HttpManager.class) {
			if (sInstance == null) {
				sInstance = new HttpManager();
			}
			return sInstance;
		}
	}

	/**
	 * Queues the task on the thread pool.
	 *
	 * @param task
	 * @return the runnable that was queued, or null if queueing failed
	 */
	public HttpRunnable startDownload(HttpTask task) {
		try {
			HttpRunnable runnable = new HttpRunnable(task);
			// Any exception from execute, such as a rejection, is logged and null is returned.
			sInstance.mThreadPool.execute(runnable);
			synchronized (sInstance) {
				sInstance.mStarted.add(runnable);
			}
			return runnable;
		} catch (Exception e) {
			LOG.e("Queue error", e.getMessage());
		}
		return null;
	}
	
	/**
	 * Clears the work queue and reports each cleared task as failed; running downloads are
	 * interrupted, and HttpRunnable reports them as failed.
	 */
	public void cancelAll() {
		/*
		 * Creates an array of tasks that's the same size as the task work queue
		 */
		int queueCount = sInstance.mQueue.size();
		// Slots that toArray leaves unfilled stay null, hence the null check below.
		HttpRunnable[] arrayItem = new HttpRunnable[queueCount];
		LOG.d("Cancel Queue", "Cancel count = "+queueCount);
		// Populates the array with the task objects in the queue; a queue grown since the size
		// read gives a new array
		arrayItem = sInstance.mQueue.toArray(arrayItem);

		// Stores the array length in order to iterate over the array
		int arrayLen = arrayItem.length;

		/*
		 * Locks on the singleton, then iterates over the array of tasks and
		 * interrupts the task's current Thread.
		 */
		synchronized (sInstance) {
			// Empties the work queue
			sInstance.mQueue.clear();
		
			for (int taskArrayIndex = 0; taskArrayIndex < arrayLen; taskArrayIndex++) {
				// Gets the task's current thread
				HttpRunnable currentItem = arrayItem[taskArrayIndex];
				if(currentItem != null){
					Thread currentThread = currentItem.getCurrentThread();
					if(currentThread != null){
						currentThread.interrupt();
					}
					// Cleared entries never run, so their failure is reported here.
					currentItem.getTask().fail();
				}
			}
			for (HttpRunnable running : sInstance.mStarted) {
				Thread runningThread = running.getCurrentThread();
				if (runningThread != null) {
					runningThread.interrupt();
				}
			}
			sInstance.mStarted.clear();
		}
	}
}
