/*
 * Draws a full-screen dimmed countdown of 3, 2, 1 and "Go!", one frame per draw call. The number
 * shrinks each frame and then pauses before the next value. Once countdown drops below zero, draw
 * paints nothing, and callers can read or reset the value.
 */
package com.brarador;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class CountdownAnimation {
	private int size;
	private int countdown = 3;
	private Paint paint;
	private DisplayMetrics screenSize;

	public CountdownAnimation(DisplayMetrics screenSize, Activity act) {
		this.screenSize = screenSize;
		// The start size is 5/16 of the screen height, for example 400 px on a screen 1280 px
		// tall.
		size = screenSize.heightPixels * 5 / 16;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.createFromAsset(act.getAssets(),
				"BreeSerif.otf"));
	}

	public void draw(Canvas canvas) {
		if (countdown >= 0) {
			String text;
			if (countdown == 0) {
				text = "Go!";
			} else {
				text = countdown + "";
			}
			paint.setTextSize(size);
			paint.setColor(Color.BLACK);
			paint.setAlpha(127);
			canvas.drawRect(0, 0, screenSize.widthPixels,
					screenSize.heightPixels, paint);
			paint.setColor(Color.WHITE);
			paint.setAlpha(255);
			// The text is centred horizontally by its measured width, and the baseline sits half a
			// text size below the screen centre so the glyphs appear roughly centred vertically.
			canvas.drawText(text, (screenSize.widthPixels - paint.measureText(text)) / 2,
					(screenSize.heightPixels + paint.getTextSize()) / 2, paint);
			// The size shrinks by 3/50 of the width per frame until it is at most half the start
			// size; on 720x1280 it goes 400, 357, 314, 271, 228, 185, which is six frames per
			// value.
			if (size > (screenSize.heightPixels * 5 / 32)) {
				size -= screenSize.widthPixels * 3 / 50;
			} else {
				try {
					// This blocks the calling thread for 800 ms, holding the smallest frame on
					// screen before the next value.
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				countdown--;
				size = (screenSize.heightPixels * 5 / 16);
			}
		}
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}
}
