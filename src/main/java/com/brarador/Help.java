/*
 * Activity showing help pictures in a GalleryFlow of reflected images, with a larger set of five
 * on bigger screens and eight smaller ones otherwise. It builds its title, hand hint and back
 * button in code on the layout's RelativeLayout, scaling every size from the screen's pixels.
 * Going back to Home and the pause and resume handling of SoundServices through Home.helpContext
 * follow the same pattern as Credits.
 */
package com.brarador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Help extends Activity implements AdapterView.OnItemSelectedListener, 
																								View.OnClickListener{
	
	private DisplayMetrics dm;
	private TextView tvTitle;
	private ImageButton btnBack;
	private ImageView handLeft;
	private RelativeLayout rlHelp;
	private int scWidth, scHeight, btnWidth, btnHeight;
	protected SoundEffects soundEfc;
	
	/**
	 * This set is used on smaller screens, while largeImages holds five pictures for screens over
	 * 700 x 1000 pixels.
	 */
	private Integer[] images = { 
				R.drawable.help1,
				R.drawable.help2,  
				R.drawable.help3,  
				R.drawable.help4,  
				R.drawable.help5,
				R.drawable.help6,
				R.drawable.help7,  
				R.drawable.help8,  
		};
	
	private Integer[] largeImages = { 
			R.drawable.helps1,
			R.drawable.helps2,  
			R.drawable.helps3,  
			R.drawable.helps4,  
			R.drawable.helps5,  
		};
		
		private boolean isFirstSelection = true;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help_screen);
			
			// Every view built below is added to this layout, so it must be found before the set*
			// helpers run.
			rlHelp = findViewById(R.id.rlHelp);
			
			// get screen size
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			scWidth = dm.widthPixels;
			scHeight = dm.heightPixels;
			
			// resize button
			btnWidth = (int) (scWidth / 5.88f);
			btnHeight = (int) (scHeight / 13.75F);
			
			// set head
			tvTitle = new TextView(this);
			// The top margin and the text size both use scHeight / 19.52, and the trailing 1 turns
			// on horizontal centring in setTextView.
			setTextView(tvTitle, (int) (scHeight / 19.52f), "Help",
					(int) (scHeight / 19.52f), 1);
			
			// set hand icon
			handLeft = new ImageView(this);
			// The top margin is height / 1.3, which places this hint lower than the one in
			// Credits, which uses height / 1.35.
			setImage(handLeft, R.drawable.hand, (int) (scWidth / 6.0f),
						(int) (scHeight / 9.76f), (int) (scWidth / 1.333f), (int) (scHeight / 1.3f));
			
			// set picture gallery
			ImgAdapter adapter;
			// Both dimensions must pass the test: 720x1280 takes largeImages, while 480x800 or a
			// 1280x720 landscape screen takes images.
			if(scWidth > 700 && scHeight > 1000) adapter = new ImgAdapter(this, largeImages, this, 1);
			else adapter = new ImgAdapter(this, images, this, 1);
			adapter.createReflectedImages();
			GalleryFlow galleryFlow = findViewById(R.id.HelpGal);
			galleryFlow.setAdapter(adapter);
			galleryFlow.setOnItemSelectedListener(this);
			
			 // Tapping an item does nothing here; only selection changes matter, through
			 // onItemSelected.
			 galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {			 
		            @Override
		            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {	    			
		            }
		     });	
			 
			// set back button
			btnBack = new ImageButton(this);
			// 8209 is the id that onClick checks, and the top margin is height / 1.1, for example
			// 1163 on a screen 1280 px tall.
			setButton(btnBack, 8209, R.drawable.menu_back, (int) (scHeight / 1.1f));
			btnBack.setOnClickListener(this);
		}
		
		private void setButton(ImageButton btn, int id, int resid, int topMargin) {
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					btnWidth, btnHeight);
			mParams.topMargin = topMargin;
			mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			btn.setId(id);
			btn.setBackgroundResource(resid);
			btn.setLayoutParams(mParams);
			rlHelp.addView(btn);
		}
		
		/**
		 * With gra other than 1, the view keeps its default left placement and gravity, and only
		 * the top margin positions it.
		 */
		private void setTextView(TextView tv, int topM, String text, float size,
				int gra) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			Typeface tf = Typeface.createFromAsset(getAssets(), "BreeSerif.otf");
			if (gra == 1) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tv.setGravity(Gravity.CENTER);
			}
			params.topMargin = topM;
			tv.setText(text);
			tv.setTextSize(size);
			tv.setTypeface(tf);
			tv.setLayoutParams(params);
			rlHelp.addView(tv);
		}


		
		/**
		 * Gives a pressed look: the button becomes 5% larger, and its top margin rises by 2.5% of
		 * btnHeight from height / 1.1 so it grows around its original spot; with btnHeight 93 that
		 * offset is -2 px.
		 */
		private void setScaleButton(ImageButton btn) {
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					(int) (btnWidth * 1.05f),
					(int) (btnHeight * 1.05f));
			mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mParams.topMargin = (int) (scHeight / 1.1f)
					+ (int) (-0.05f * btnHeight / 2.0f);
			btn.setLayoutParams(mParams);
		}

		private void setImage(ImageView iv, int resid, int w, int h,
				int leftMargin, int topMargin) {
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					w, h);
			mParams.leftMargin = leftMargin;
			mParams.topMargin = topMargin;
			iv.setBackgroundResource(resid);
			iv.setLayoutParams(mParams);
			rlHelp.addView(iv);
		}


		@Override
		public void onClick(View v) {
			if (v.getId() == 8209) {
				setScaleButton(btnBack);
				Intent backHome = new Intent(this, Home.class);
				startActivity(backHome);
				// Setting type 1 before finish() keeps this activity's onPause from stopping
				// SoundServices.
				Home.helpContext.setType(1);
				finish();
			}
		}
		
		@Override
		public void onBackPressed() {
			// The default handling already finishes the activity; this path then starts Home but
			// leaves the type in Home.helpContext unchanged.
			super.onBackPressed();
			Intent backHome = new Intent(this, Home.class);
			startActivity(backHome);
			finish();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent backHome = new Intent(this, Home.class);
				startActivity(backHome);
				Home.helpContext.setType(1);
				finish();
				return true;	// handled: passed on, it would reach onBackPressed and start Home again
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Music is stopped and the type set to 1 only while the type is 0, so a second pause
			// with no resume in between does nothing.
			if (Home.helpContext.getType() == 0) {
				stopService(new Intent(Home.helpContext.getContext(),
						SoundServices.class));
				Home.helpContext.setType(1);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();

			soundEfc = new SoundEffects(this, new ImageButton[] { btnBack });
			if (Home.helpContext.getType() == 1) {
				// getMusic must return exactly "1" for music to start, and the type becomes 0
				// whether or not music was started.
				if (soundEfc.getMusic().equals("1")) {
					startService(new Intent(Home.helpContext.getContext(),
							SoundServices.class));
				}
				Home.helpContext.setType(0);
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// the hand hint stays for the first selection and is removed afterwards
			if (!isFirstSelection) {
				rlHelp.removeView(handLeft);
			}
			if (isFirstSelection) {
				// isFirstSelection never returns to true, so the hint does not come back while this
				// activity lives.
				isFirstSelection = !isFirstSelection;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
}
