/*
 * Off-screen canvas that owns an RGB_565 bitmap. create frees any previous bitmap and attaches a
 * new one of the given size. draw copies the bitmap onto another canvas at the origin, and recycle
 * detaches and frees it. Until create has run, draw does nothing.
 */
package com.tordabex.map.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BackBuffer extends Canvas {

    Bitmap mBitmap;
    int mClearColor;

    public BackBuffer() {
        setClearColor(0);
    }

    public void setClearColor(int color) {
        mClearColor = color;
    }

    public void create(int width, int height) {
        recycle();
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        setBitmap(mBitmap);
        clear();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycle() {
        // The bitmap is detached from this canvas before it is recycled, so the canvas never keeps
        // a freed bitmap attached.
        setBitmap(null);

        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();

            mBitmap = null;
        }
    }

    public void draw(Canvas canvas) {
        if (mBitmap == null) return;
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    public void clear() {
    }
}
