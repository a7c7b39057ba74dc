/*
 * Robolectric test of TrackingThread recentring a TMapView on its location point. MovingView
 * overrides getLocationPoint with a volatile field that the test thread changes while the tracking
 * thread reads it. waitCentre polls mCenter every 20 ms until it matches or the time limit passes,
 * and returns the time spent.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingThreadTest {

	/** A view whose location point the test moves. */
	private static class MovingView extends TMapView {
		volatile TMapPoint location = new TMapPoint(37.5663, 126.9779);

		MovingView() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public TMapPoint getLocationPoint() {
			return location;
		}
	}

	private static long waitCentre(MovingView view, TMapPoint p, long ms) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < ms && !same(view.mCenter, p)) {
			Thread.sleep(20);
		}
		return System.currentTimeMillis() - start;
	}

	private static boolean same(TMapPoint a, TMapPoint b) {
		// Exact double comparison fits here, since the centre should take the very coordinates of
		// the location point.
		return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
	}

	/** Tracking moves the centre to the location point after two seconds, again on the next move, and no more once stopped. */
	@Test
	public void recentresEveryTwoSecondsUntilStopped() throws Exception {
		MovingView view = new MovingView();
		TrackingThread tracking = new TrackingThread(view);
		tracking.startTracking();
		try {
			assertTrue(tracking.isTracking());
			// At least 1900 ms before the first recentre: the two-second interval less timing
			// slack, with 6000 ms as the upper bound of the wait.
			assertTrue(waitCentre(view, view.location, 6000) >= 1900);
			assertTrue(same(view.mCenter, view.location));
			view.location = new TMapPoint(37.5547, 126.9707);
			waitCentre(view, view.location, 6000);
			assertTrue(same(view.mCenter, view.location));
		} finally {
			// Stopping in finally keeps the thread from outliving a failed assertion.
			tracking.stopTracking();
		}
		assertFalse(tracking.isTracking());
		TMapPoint last = view.mCenter;
		view.location = new TMapPoint(37.5759, 126.9769);
		// 2.5 seconds is longer than one interval, so a tracker still running would have moved the
		// centre; assertSame checks that the centre is the very same object.
		Thread.sleep(2500);
		assertSame(last, view.mCenter);
	}
}
