/*
 * Turns each drawable resource id into an ImageView whose bitmap is the picture scaled to half the
 * screen's width, with an upside-down, fading copy of its bottom third drawn beneath it.
 * createReflectedImages builds every view in one pass and stores them in an array. getView only
 * hands back the stored view for a position, so the gallery can show nothing until that method has
 * run.
 */
package com.brarador;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery adapter that shows each picture with its mirror image fading out beneath it. Type 0
 * makes square pictures (About), type 1 taller pages (Help).
 */
public class ImgAdapter extends BaseAdapter {
	private Context context;
	private Integer[] pictures;
	private Activity activity;
	private int type;
	/**
	 * Filled by createReflectedImages, one view per picture and in the same order; getView reads
	 * it and never makes views itself.
	 */
	private ImageView[] images;

	public ImgAdapter(Context context, Integer[] pictures, Activity activity, int type) {
		this.context = context;
		this.pictures = pictures;
		this.activity = activity;
		this.type = type;
	}

	/**
	 * Makes the views once, sized from the activity's screen so the gallery fits between the
	 * screen's title and its Back button.
	 */
	public void createReflectedImages() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example for a screen 480 pixels wide: width 240; type 0 gives height 240 and reflection
		// 80, while type 1 gives height 320 and reflection 106.
		int width = dm.widthPixels / 2;
		int height = type == 0 ? width : width * 4 / 3;
		int reflection = height / 3;

		Paint fade = new Paint();
		// The gradient runs down the reflection strip only, from an alpha of 0x70 to 0, and CLAMP
		// holds those end colours outside it.
		fade.setShader(new LinearGradient(0, height, 0, height + reflection, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn, scaled by the gradient's alpha, so the rectangle
		// drawn with it fades the mirror instead of painting over it.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		Matrix flip = new Matrix();
		flip.preScale(1, -1);

		images = new ImageView[pictures.length];
		for (int i = 0; i < pictures.length; i++) {
			Bitmap picture = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(context.getResources(), pictures[i]), width, height, true);
			// Copies the picture's bottom strip through the flip matrix, so the edge that touches
			// the picture comes first in the mirror.
			Bitmap mirror = Bitmap.createBitmap(picture, 0, height - reflection, width, reflection, flip, false);

			// ARGB_8888 keeps an alpha channel, which the fade needs.
			Bitmap reflected = Bitmap.createBitmap(width, height + reflection, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(reflected);
			canvas.drawBitmap(picture, 0, 0, null);
			canvas.drawBitmap(mirror, 0, height, null);
			canvas.drawRect(0, height, width, height + reflection, fade);

			ImageView image = new ImageView(context);
			image.setImageBitmap(reflected);
			image.setLayoutParams(new Gallery.LayoutParams(width, height + reflection));
			images[i] = image;
		}
	}

	@Override
	public int getCount() {
		return pictures.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and returns the same stored view for a position each time it is
		// asked.
		return images[position];
	}
}
