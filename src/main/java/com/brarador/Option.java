/*
 * Builds the options screen in code, placing labels and image buttons at positions derived from
 * the display size, and reads the first row of the music table to show whether background music
 * and sound effects are on. Each toggle flips a "0"/"1" string field, swaps the button image and
 * writes the same value back to the table. The music toggle also starts or stops SoundServices.
 * Leaving through the back button or back key starts Home, sets Home.helpContext's type to 1 and
 * finishes. onPause and onResume use that shared type to decide when to stop or restart the music
 * service.
 */
package com.brarador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

// pantalla de opciones
public class Option extends Activity implements View.OnClickListener {
	
	// recuperar DB
	private String DB_NAME = "fruit_matching";
	/**
	 * Table holding the Current_Music and Current_Sound columns; the query in onCreate and every
	 * update in onClick build their SQL from this name.
	 */
	private String MUSIC_NAME = "music";
	/**
	 * Opened in onCreate and kept open so onClick can write each toggle straight away.
	 */
	private SQLiteDatabase db;
		
	// alerta
	public static void alert(Context ctx, String str) {
		// A dialog with only a message, no title or buttons, shown immediately on the given
		// context.
		AlertDialog ad = new AlertDialog.Builder(ctx).create();
		ad.setMessage(str);
		ad.show();
	}
	
	private RelativeLayout rlOption;
	/**
	 * btnWidth and btnHeight are overwritten by every setButton call; after onCreate they hold the
	 * back button's size, which setScaleButton then enlarges.
	 */
	private int scWidth, scHeight, btnWidth, btnHeight;
	private TextView tvTitle, tvSound, tvBGM;
	private ImageButton btnSound, btnBGM, btnBack;
	/**
	 * Fixed view IDs given to the BGM, sound and back buttons by setButton; onClick tells the
	 * buttons apart by comparing against them.
	 */
	private int[] btnOptId = {4626,4627,4628};
	/**
	 * Hold the stored flags as text; any value other than "0" is shown and treated as on,
	 * including the initial value kept when the query fails or finds no row.
	 */
	private String typeBGM = "", typeSound = "";
	private float[] txtSize = new float[5];
	private DisplayMetrics dm;
	
	// aclara sound
	protected SoundEffects soundEfc;
	
	// on create
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_screen);
		rlOption = findViewById(R.id.rlOption);
		
		// consigue tamaño pantalla
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scWidth = dm.widthPixels;
		scHeight = dm.heightPixels;
		
		// tamaño btn
		btnWidth = (int) (scWidth/5.88f);
		// Overwritten by each setButton call below, so these starting values matter only until the
		// first button is placed.
		btnHeight = (int) (scHeight/13.75f);
		
		// tamaño texto
		if(scWidth > 700 && scHeight > 1000) {
			txtSize[0] = scHeight/30.00f;
			txtSize[1] = scHeight/75.00f;
		} else {
			txtSize[0] = scHeight/19.52f;
			txtSize[1] = scHeight/39.04f;		
		}
		
		// TV Title
		tvTitle = new TextView(this);
		setTextView(tvTitle, (int) (scWidth/6.0f), (int) (scHeight/19.52f), "Option", txtSize[0], 1);
		
		// TV Background Music
		tvBGM = new TextView(this);
		setTextView(tvBGM, (int) (scWidth/6.0f), (int) (scHeight/3.485f), "Background Music", txtSize[1], 0);
		
		// TV Sound Effects
		tvSound = new TextView(this);
		setTextView(tvSound, (int) (scWidth/6.0f), (int) (scHeight/2.00f), "Sound Effects", txtSize[1], 0);
		
		// ImageButton BGM		
		btnBGM = new ImageButton(this);
		// Placed with the unmute image first; the database read below picks the final image.
		setButton(btnBGM, btnOptId[0], R.drawable.bgm_unmute, (int) (scWidth/1.7142f), (int) (scHeight/3.9f), 0);
		
		// ImageButton Sound
		btnSound = new ImageButton(this);
		setButton(btnSound, btnOptId[1], R.drawable.sound_unmute, (int) (scWidth/1.7142f), (int) (scHeight/2.17f), 0);
		
		// ImageButton BACK
		btnBack = new ImageButton(this);
		setButton(btnBack, btnOptId[2], R.drawable.menu_back, (int) (scWidth/1.55f), (int) (scHeight/1.40f), 1);
		
		// recuperamos DB
		try {
			// Any failure here is swallowed, leaving typeBGM and typeSound at their initial values
			// so both buttons show as on.
			db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
			Cursor cursor = db.rawQuery("SELECT * FROM " + MUSIC_NAME , null);
			if(cursor != null){
				// Only the first row is read; any further rows are ignored.
				if (cursor.moveToFirst()) {
					typeBGM = cursor.getString(cursor.getColumnIndex("Current_Music"));
					typeSound = cursor.getString(cursor.getColumnIndex("Current_Sound"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		// consigue tipo SB
		if (typeBGM.equals("0")) {
			setBgButton(btnBGM, R.drawable.bgm_mute);
		} else {
			setBgButton(btnBGM, R.drawable.bgm_unmute);
		}
		// consigue tipo Sound
		if (typeSound.equals("0")) {
			setBgButton(btnSound, R.drawable.sound_mute);
		} else {
			setBgButton(btnSound, R.drawable.sound_unmute);
		}
		
		// on click listener
		btnBGM.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	// set boton options
	private void setButton(ImageButton btn, int id, int resid, int leftM, int topM, int gra) {
		int lpWidth = 0, lpHeight = 0;
		if (gra==0) {
			// gra 0 gives a square of scWidth/6, e.g. 120x120 at width 720; otherwise the size is
			// 720/5.88 → 122 wide and 1280/13.75 → 93 tall at 720x1280.
			lpWidth = btnWidth = lpHeight = btnHeight = (int) (scWidth/6.0f);
		} else {
			lpWidth = btnWidth = (int) (scWidth/5.88f);
			lpHeight = btnHeight = (int) (scHeight/13.75f);
		}
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(lpWidth, lpHeight);
		mParams.leftMargin = leftM;
		mParams.topMargin = topM;
		// The id must match an entry of btnOptId for onClick to recognise the button.
		btn.setId(id);
		btn.setBackgroundResource(resid);
		btn.setLayoutParams(mParams);
		rlOption.addView(btn);
	}
	
	// set text
	private void setTextView(TextView tv, int lM, int tM, String text, float size, int gra) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The font is loaded from assets again on every call, once per label.
		Typeface tf = Typeface.createFromAsset(getAssets(), "BreeSerif.otf");
		// gra 1 centres the view horizontally and ignores lM; otherwise lM becomes the left
		// margin. tM sets the top margin in both cases.
		if (gra==1) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tv.setGravity(Gravity.CENTER);
		} else {
			params.leftMargin = lM;
		}
		params.topMargin = tM;
		tv.setText(text);
		tv.setTextSize(size);
		tv.setTypeface(tf);
		tv.setLayoutParams(params);
		rlOption.addView(tv);
	}

	// setear BG
	private void setBgButton(ImageButton imageB, int img) {
		imageB.setBackgroundResource(img);
	}

	// set btn Back
	private void setScaleButton(ImageButton b) {
		// back button
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int)(btnWidth*1.05f),(int)(btnHeight*1.05f));
		// Grows the back button by 5% and shifts it up and left by half the growth so it stays
		// centred: from 122x93 at 720x1280 it becomes 128x97, with the left margin 464 - 3 = 461.
		mParams.leftMargin = (int) (scWidth/1.55f)+(int)(btnWidth*-0.05f/2f);
		mParams.topMargin = (int) (scHeight/1.40f)+(int)(btnHeight*-0.05f/2f);
		mParams.bottomMargin = (int)(btnHeight*-0.05f/2f);
		b.setLayoutParams(mParams);
	}
	
	// on click
	public void onClick(View v) {
		// change music
		if(v.getId() == btnOptId[0]){
			// The field, the image and the database row are flipped together so they stay in step;
			// turning music on starts SoundServices and turning it off stops it.
			if (typeBGM.equals("0")) {
				setBgButton(btnBGM, R.drawable.bgm_unmute);
				typeBGM = "1";
				db.execSQL("UPDATE " + MUSIC_NAME + " SET Current_Music = 1");
				startService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			} else {
				setBgButton(btnBGM, R.drawable.bgm_mute);
				typeBGM = "0";
				db.execSQL("UPDATE " + MUSIC_NAME + " SET Current_Music = 0");
				stopService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			}
		// change sound
		} else if (v.getId() == btnOptId[1]) {
			if (typeSound.equals("0")) {
				setBgButton(btnSound, R.drawable.sound_unmute);
				typeSound = "1";
				db.execSQL("UPDATE " + MUSIC_NAME + " SET Current_Sound = 1");
			} else {
				setBgButton(btnSound, R.drawable.sound_mute);
				typeSound = "0";
				db.execSQL("UPDATE " + MUSIC_NAME + " SET Current_Sound = 0");
			}
			// SoundEffects is rebuilt with the three buttons after the new sound flag has been
			// written.
			soundEfc = new SoundEffects(this, new ImageButton[]{btnBGM,btnSound,btnBack});
		// botton back
		} else if (v.getId() == btnOptId[2]) {
			// The enlarged size is applied just before this activity finishes and Home is shown.
			setScaleButton(btnBack);
			Intent backHome = new Intent(this, Home.class);			
			startActivity(backHome);
			// Type 1 is set before finish, so this activity's onPause skips stopping the music
			// service.
			Home.helpContext.setType(1);
			finish();
		}
	}
	
	// back button -> home activity
	public void onBackPressed() {
		// super.onBackPressed finishes the activity by default, and Home is started after it;
		// unlike the other exits, this path leaves the type unchanged.
		super.onBackPressed();
		Intent backHome = new Intent(this, Home.class);			
		startActivity(backHome);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this,Home.class);
			startActivity(i);
			Home.helpContext.setType(1);
			finish();
			return true;	// handled: passed on, it would reach onBackPressed and start Home again
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// the switches write through db until the screen is gone
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
	
	// on pause
	protected void onPause() {
		super.onPause();		
		// stop service
		if (Home.helpContext.getType() == 0) {
			stopService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			Home.helpContext.setType(1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Recreated on each resume; only while the type is 1 does getMusic's value decide whether
		// to start the service, and the type is then set to 0 either way.
		soundEfc = new SoundEffects(this, new ImageButton[]{btnBGM,btnSound,btnBack});		
		if (Home.helpContext.getType() == 1) {
			// sonido de fondo
			if(soundEfc.getMusic().equals("1")) {
				startService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			}
			Home.helpContext.setType(0);
		}
	}
}
