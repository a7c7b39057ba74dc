/*
 * Callback that reports the confirmed start coordinates for placing text.
 */
package com.dornetix.sketch;

public interface SketchEventListener {
    public void onEditTextPositionConfirmed(int startX, int startY);
}
