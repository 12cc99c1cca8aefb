package com.brarador;

import android.app.Activity;

/**
 * Holds the activity that made it, and the type flag that hands the background music on from
 * one screen to the next. The type is 0 when made.
 */
public class HelperContext {
	private Activity context;
	private int type;

	public HelperContext(Activity context) {
		this.context = context;
	}

	public Activity getContext() {
		return context;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
