package com.dornetix.control;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches a root layout for the soft keyboard showing and hiding: the keyboard takes more than a
 * quarter of the root view's height from the window's visible frame.
 */
public class SoftKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardChanged {
		void onSoftKeyboardShow();
		void onSoftKeyboardHide();
	}

	private final ViewGroup layout;
	private SoftKeyboardChanged callback;
	private boolean shown = false;

	public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
		this.layout = layout;
		layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
		this.callback = callback;
	}

	public void unRegisterSoftKeyboardCallback() {
		layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		callback = null;
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		layout.getWindowVisibleDisplayFrame(r);
		int rootHeight = layout.getRootView().getHeight();
		boolean nowShown = rootHeight > 0 && rootHeight - r.bottom > rootHeight / 4;
		if (nowShown == shown) return;
		shown = nowShown;
		if (callback == null) return;
		if (shown) {
			callback.onSoftKeyboardShow();
		} else {
			callback.onSoftKeyboardHide();
		}
	}
}
