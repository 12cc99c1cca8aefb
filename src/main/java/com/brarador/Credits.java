/*
 * Activity listing twelve fruits in a GalleryFlow of reflected images; tapping an item opens a
 * dialog whose title and message come from fruits and desc at the same position. Views are placed
 * in code on the layout's RelativeLayout, with sizes and margins scaled from the screen's pixel
 * size. A hand hint image stays until the gallery reports a second selection. Leaving by the back
 * button or key starts Home and finishes, and onPause and onResume use Home.helpContext's type to
 * decide whether SoundServices is stopped or started.
 */
package com.brarador;

import android.app.Activity;
import android.app.AlertDialog;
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

public class Credits extends Activity implements AdapterView.OnItemSelectedListener, 
																							View.OnClickListener {
	private DisplayMetrics dm;
	private TextView tvTitle;
	private ImageButton btnBack;
	private ImageView handLeft;
	private RelativeLayout rlCredits;
	private int scWidth, scHeight, btnWidth, btnHeight;
	protected SoundEffects soundEfc;
	private AlertDialog.Builder builder;
	
	/**
	 * images, fruits and desc are parallel arrays: index n in each one describes the same fruit.
	 */
	private Integer[] images = { 
			R.drawable.fruit_01,
			R.drawable.fruit_02,
			R.drawable.fruit_03,  
			R.drawable.fruit_04,  
			R.drawable.fruit_05,  
			R.drawable.fruit_06,
			R.drawable.fruit_07,
			R.drawable.fruit_08,  
			R.drawable.fruit_09,  
			R.drawable.fruit_10,  
			R.drawable.fruit_11,
			R.drawable.fruit_12  
		};
	
	private String[] fruits = { 
		"Watermelon",
		"Kiwi",
		"Green Apple",
		"Strawberry",
		"Pineapple",
		"Banana",
		"Sunkist",
		"Apple",
		"Wine",
		"Cherries",
		"Mango",
		"Orange"
	};
	
	private String[] desc = { 
			"Valuable source of vitamin C and lycopene, which can help prevent cancer.", 
			"Wonderful nutritious fruits, high in vitamin C, niacin and vitamin E. Useful for those with hypertension / high blood pressure.",
			"Tasty and juicy fruits, good source of vitamin C, various antioxidants, maintain your teeth whiter and healthier, etc.",  
			"One of the healthiest fruits, pack a healthy punch, contains vigorous vitamin C, anti-cancer, antioxidants, diet, etc.",  
			"Most popular tropical fruits, sweet, juicy, delicious, prevent cough and colds, strengthens bones, keep gum healthy, etc.", 
			"One of the most widely eaten fruits in the world, contains vitamin C, vitamin B-6, high in calories, etc.",
			"Deliciously sweet and completely ripe, rich in vitamin C, high in fiber, etc.",
			"Most popular fruits, contains various vitamin like A, C, K and mineral like calcium, iron, potassium, etc, which can help prevent cancer and diabetes.",  
			"Well-known fruit, which can help fight heart disease, protect your liver, ditch diabetes, boost your bones, etc.",  
			"Know as \"super-fruit\", can help you sleep well, relieve pain of arthritis, fight cancer and disease, etc.",  
			"Unique flavor fruit, which can help prevent cancer, lower cholesterol, eye health, clear your skin, etc.", 
			"Popular fruits, low in calories, contains no saturated fats or cholesterol, rich in vital anti-oxidants, vitamins, etc." 
		};
	
	private boolean isFirstSelection = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_screen);
		
		// Every view built below is added to this layout, so it must be found before the set*
		// helpers run.
		rlCredits = findViewById(R.id.rlCredit);
		
		// get screen size
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These are raw pixel sizes, and every margin and size below is a fraction of these two
		// numbers.
		scWidth = dm.widthPixels;
		scHeight = dm.heightPixels;
		
		// resize button
		btnWidth = (int) (scWidth / 5.88f);
		// For example, a 720x1280 screen gives a 122x93 button.
		btnHeight = (int) (scHeight / 13.75F);
		
		// set head
		tvTitle = new TextView(this);
		// The size goes to setTextSize, which reads the number in scaled pixels, so the title size
		// also depends on display density; a 720 px wide screen gives 60.
		setTextView(tvTitle, (int) (scHeight / 19.52f), "About", scWidth / 12.0f);
		
		// set back button
		btnBack = new ImageButton(this);
		// 5394 is the view id that onClick checks to recognise this button.
		setButton(btnBack, 5394, R.drawable.menu_back, (int) (scHeight / 1.22f));
		btnBack.setOnClickListener(this);

		// register sound effect
		soundEfc = new SoundEffects(this, new ImageButton[] { btnBack });
		
		// set hand icon
		handLeft = new ImageView(this);
		// The hint is placed near the lower right, with a left margin of about 3/4 of the width
		// and a top margin of about 74% of the height.
		setImage(handLeft, R.drawable.hand, (int) (scWidth / 6.0f),
					(int) (scHeight / 9.76f), (int) (scWidth / 1.333f), (int) (scHeight / 1.35f));
		
		// set picture gallery
		ImgAdapter adapter = new ImgAdapter(this, images, this, 0);
		adapter.createReflectedImages();
		GalleryFlow galleryFlow = findViewById(R.id.AboutGal);
		galleryFlow.setAdapter(adapter);
		galleryFlow.setOnItemSelectedListener(this);
		// One builder is kept and reused, and each click overwrites its title and message before
		// creating a new dialog.
		builder = new AlertDialog.Builder(this);
		
		 galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {			 
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			builder.setPositiveButton("Ok", null);
	    			// The gallery position must be below the length of fruits and desc.
	    			builder.setTitle(fruits[position]);
	    			builder.setMessage(desc[position]);
	            	builder.create().show();
	            }
	     });		 
	}
	
	/**
	 * Sizes the button to btnWidth x btnHeight, centres it horizontally at the given top margin
	 * and adds it to rlCredits; the id set here is the one onClick compares against.
	 */
	private void setButton(ImageButton btn, int id, int resid, int topMargin) {
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		mParams.topMargin = topMargin;
		mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn.setId(id);
		btn.setBackgroundResource(resid);
		btn.setLayoutParams(mParams);
		rlCredits.addView(btn);
	}
	
	private void setTextView(TextView tv, int topM, String text, float size) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Typeface tf = Typeface.createFromAsset(getAssets(), "BreeSerif.otf");
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv.setGravity(Gravity.CENTER);
		params.topMargin = topM;
		tv.setText(text);
		tv.setTextSize(size);
		tv.setTypeface(tf);
		tv.setLayoutParams(params);
		rlCredits.addView(tv);
	}
	
	/**
	 * Gives a pressed look: the button becomes 5% wider and taller, and its top margin rises by
	 * half of 5.5% of the height so the growth stays near its original place; with btnHeight 93
	 * the offset is -2 px.
	 */
	private void setScaleButton(ImageButton btn) {
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				(int) (btnWidth * 1.05f),
				(int) (btnHeight * 1.05f));
		mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mParams.topMargin = (int) (scHeight / 1.22f)
				+ (int) (-0.055f * btnHeight / 2.0f);
		btn.setLayoutParams(mParams);
	}
	
	/**
	 * Places the view absolutely, by left and top margin only, with no alignment rules.
	 */
	private void setImage(ImageView iv, int resid, int w, int h,
			int leftMargin, int topMargin) {
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				w, h);
		mParams.leftMargin = leftMargin;
		mParams.topMargin = topMargin;
		iv.setBackgroundResource(resid);
		iv.setLayoutParams(mParams);
		rlCredits.addView(iv);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// the hand hint stays for the first selection and is removed afterwards
		if (!isFirstSelection) {
			rlCredits.removeView(handLeft);
		}
		if (isFirstSelection) {
			// isFirstSelection never returns to true, so once removed the hint stays away for the life
			// of this activity.
			isFirstSelection = !isFirstSelection;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		// Setting type 1 before finish() means this activity's own onPause sees type 1 and leaves
		// SoundServices running.
		if (v.getId() == 5394) {
			setScaleButton(btnBack);
			Intent backHome = new Intent(this, Home.class);
			startActivity(backHome);
			Home.helpContext.setType(1);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The default onBackPressed already finishes the activity, and Home is then started;
		// unlike the button and key paths, this leaves the type in Home.helpContext unchanged.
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
		// Type 0 leads to stopping SoundServices and moving to type 1, which is the value under
		// which onResume starts it again.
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
			// Music starts only when getMusic returns exactly the string "1", and the type moves
			// to 0 either way, so a later onPause stops the service.
			if (soundEfc.getMusic().equals("1")) {
				startService(new Intent(Home.helpContext.getContext(),
						SoundServices.class));
			}
			Home.helpContext.setType(0);
		}
	}
}
