package com.cysanix.Tmap;

import java.util.Date;

/**
 * Recenters the view on the current location about every two seconds until stopped.
 */
public class TrackingThread implements Runnable {

	// TMapView
	private TMapView view = null;	
	
	private volatile boolean stopped;
	
	private volatile Thread currentThread = null;
	
	// 마지막으로 지도 중심을 이동한 시각
	private Date lastCheckTime = new Date();
			
	public TrackingThread(TMapView view) {
		this.view = view;
	}
	
	@Override
	public void run() {

		currentThread = Thread.currentThread();

		try {
			
			while (!stopped) {
				
				// Elapsed time is integer-divided to seconds, so 1999 ms counts as 1 and waits for
				// the next wake-up.
				Thread.sleep(1000);
				
				// 2초 이상 지났으면 지도 중심을 현재 위치로 이동
				if (((new Date().getTime() - lastCheckTime.getTime()) / 1000) >= 2) {
					view.setCenterPoint(view.getLocationPoint().getLongitude(), view.getLocationPoint().getLatitude());
					lastCheckTime = new Date();
				}
			}
			
		} catch (Exception e) {
			
		}
	 
		// Any exception, interruption included, ends the loop; the field is cleared either way.
		currentThread = null;
	}
	
	/**
	 * 추적시작 
	 */
	public void startTracking() {
		
		// Joins any earlier loop before clearing the flag; clearing it first would let the old
		// loop keep running.
		finishThread();
		stopped = false;
		
		if(currentThread == null) {
			currentThread = new Thread(this);
			currentThread.start();
		}
		
	}
	
	/**
	 * 추적종료 
	 */
	public void stopTracking() {
		finishThread();
	}
	
	/**
	 * 추적상태 
	 */
	public boolean isTracking() {
		return !stopped;
	}
	 
	public void finishThread() {

        // Ask the thread to cleanup, and then die.
        stopped = true;

        // Wait for the run to finish.  Implemented by joining the thread.  It ends
        // on its own after stopped has been set.
        boolean retry = true;
        // Retries join after interruption until run returns. Calling this from the tracking thread
        // itself would block forever.
        while (retry && (currentThread != null)) {
          try {
            currentThread.join();
            retry = false;
          } catch (InterruptedException e) {
          }
        }
        currentThread = null;
      }
}
