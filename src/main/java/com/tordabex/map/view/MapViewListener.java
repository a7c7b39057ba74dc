/*
 * Callback interface for scale changes and completed draw tools, with a no-op implementation so
 * callers can override only the method they need.
 */
package com.tordabex.map.view;

import com.tordabex.map.tool.DrawTool;

public interface MapViewListener {
    public void onScaleChanged(int index, float scale);
    public void onToolCompleted(DrawTool sender);
	
	public static class SimpleMapViewListener implements MapViewListener {
		public void onScaleChanged(int index, float scale) { };
		public void onToolCompleted(DrawTool sender) {};
	}
}
