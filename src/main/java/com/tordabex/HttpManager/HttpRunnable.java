package com.tordabex.HttpManager;

import com.tordabex.Util.LOG;
import com.tordabex.Util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

	/**
	 * This class defines the work performed on each pooled thread. Because each Thread in a
	 * ThreadPool object is recycled, Threads that have gone out of scope have to
	 * removed themselves manually.
	 */
	public class HttpRunnable  implements Runnable {
		static final String LogTag = "GSSDownloadRunnable";
		static HttpClient mHttpClient = new DefaultHttpClient();
		HttpTask mTask = null;
		volatile Thread mCurrentThread = null;
		HttpRunnable(HttpTask task){
			mTask = task;
		}
		public HttpTask getTask(){
			return mTask;
		}
		public Thread getCurrentThread(){
			return mCurrentThread;
		}
		public void setCurrentThread(Thread currentThread){
			mCurrentThread = currentThread;
		}
		public void run() {
			/*
			 * Stores the current Thread in the the runnable task object
			 */
			mCurrentThread = Thread.currentThread();
			boolean complete = false;
			try {
				try {
					// An interrupt that arrived before starting skips started() and the download,
					// and is reported below as a failure.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}

					mTask.started();
					
					InputStream is = null;
					ByteArrayOutputStream baos = null;
					try {
						URL url = new URL(mTask.getURL());
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						is = connection.getInputStream();
						baos = new ByteArrayOutputStream( );
						StreamUtil.copy(is, baos);
						mTask.setBuffer(baos.toByteArray());
						// A download that cancelAll interrupted while it ran is reported as failed.
						complete = !Thread.currentThread().isInterrupted();
					} catch(Exception e){
						LOG.e(LogTag, "다운로드 에러\r\n"+e.getMessage());
					} finally{
						StreamUtil.closeStream(is);
						StreamUtil.closeStream(baos);
					}
				} catch (InterruptedException interruptException) {
					// an interrupted run has no buffer, so it is reported as failed
					complete = false;
				} catch (Exception e) {
					LOG.e(LogTag, "다운로드 에러\r\n"+e.getMessage());
				}
			}
			finally {
				// Exactly one of success or fail is reported per run. An interrupted run reports fail.
				if(complete) mTask.success();
				else mTask.fail();
				// The pooled thread is reused, so drop the reference and clear any pending
				// interrupt; neither must reach the next task.
				mCurrentThread = null;
				Thread.interrupted();
			}
		}
	}
