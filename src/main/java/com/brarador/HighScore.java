/*
 * Shows the saved high scores as a ranked list with a back button, all laid out in code on the
 * screen's RelativeLayout. onCreate reads every high_score row, highest score first, into two
 * parallel lists. It then builds the title, the back button and one pair of text lines per entry
 * through setTextView and setButton, sizing and placing each from the screen's pixel size. The
 * back button and the back key both start Home and finish this screen. onPause and onResume share
 * the type value on Home.helpContext with Home to decide whether the music service is stopped or
 * restarted.
 */
package com.brarador;

import android.app.Activity;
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

import java.util.ArrayList;

public class HighScore extends Activity implements View.OnClickListener {
	private RelativeLayout rlHighSc;
	private DisplayMetrics dm;
	private int scWidth, scHeight, btnWidth, btnHeight;
	private ImageButton btnBack;
	private SQLiteDatabase db;
	private final String DB_NAME = "fruit_matching";
	private final String TABLE_NAME = "high_score";
	/**
	 * highSc and highScName are filled in the same loop, so index i of each belongs to the same
	 * row; setHighSc relies on that pairing.
	 */
	private ArrayList<String> highSc = new ArrayList<String>();
	private ArrayList<String> highScName = new ArrayList<String>();
	private TextView tvTitle;
	private float[] txtSize = new float[5];
	protected SoundEffects soundEfc;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highsc_screen);
		rlHighSc = findViewById(R.id.rlHighScore);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		scWidth = dm.widthPixels;
		scHeight = dm.heightPixels;
		
		// Sizes scale with the display; on a 720x1280 screen the back button is 122 by 93 pixels.
		btnWidth = (int)(scWidth/5.88f);
		btnHeight = (int)(scHeight/13.75f);
		
		// Large screens take bigger divisors, so text is a smaller share of the height; at 1280
		// high the sizes come to about 42.7, 22.5 and 23.7, passed to setTextSize as sp.
		if(scWidth>700 && scHeight>1000){
			txtSize[0] = scHeight/30.0f;
			txtSize[1] = scHeight/57.0f;
			txtSize[2] = scHeight/54.0f;
		}else{
			txtSize[0] = scHeight/19.52f;
			txtSize[1] = scHeight/30.0f;
			txtSize[2] = scHeight/29.28f;
		}
		//Populate data from database	
		try {
			db = openOrCreateDatabase(DB_NAME,MODE_PRIVATE, null);
			Cursor cursor = db.rawQuery("SELECT * FROM high_score ORDER BY Score DESC", null);
			// On an empty table moveToFirst is false, so both lists stay empty and setHighSc adds
			// no rows.
			if (cursor != null && cursor.moveToFirst()){
				do{
					String nm = cursor.getString(cursor.getColumnIndex("Name"));
					String sc = cursor.getString(cursor.getColumnIndex("Score"));
					highScName.add(nm);
					highSc.add(sc);
				}while(cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}catch (final Exception e) {
		}
		 
		//Set title
		tvTitle = new TextView(this);
		setTextView(tvTitle,(int)(scWidth/8.57f),(int)(scHeight/19.52f),"High Score",txtSize[0],1);

		btnBack = new ImageButton(this);
		// 5138 is the id onClick compares against to recognise this button.
		setButton(btnBack,5138,R.drawable.menu_back,(int)(scWidth/1.7f),(int)(scHeight/1.2f));

		//Set High score
		setHighSc();
		
		btnBack.setOnClickListener(this);
	}
	
	private void setButton(ImageButton btn,int id,int resid,int leftMargin,int topMargin){
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth,btnHeight);
		mParams.leftMargin = leftMargin;
		mParams.topMargin = topMargin;
		btn.setId(id);
		btn.setBackgroundResource(resid);
		btn.setLayoutParams(mParams);
		rlHighSc.addView(btn);
	}
	
	private void setTextView(TextView tv,int leftM,int topM,String text,float size,int gra){
		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.WRAP_CONTENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		  Typeface tf = Typeface.createFromAsset(getAssets(), "BreeSerif.otf"); 
		  // gra 1 centres the view horizontally and ignores leftM; any other value places it leftM
		  // pixels from the left.
		  if(gra==1){
			  params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			  tv.setGravity(Gravity.CENTER);
		  }else{
			  params.leftMargin = leftM;
		  }
		  params.topMargin = topM;
		  tv.setText(text);
		  tv.setTextSize(size);
		  tv.setTypeface(tf);
		  tv.setLayoutParams(params);
		  rlHighSc.addView(tv);
	}
	
	private void setHighSc(){
		for(int i = 0; i < highSc.size(); i++){
			TextView tempTv = new TextView(this);
			int tempTop;
			// Rows start at scHeight/4.43 and are scHeight/8.27 apart; at 1280 high the first name
			// sits at 288 and the second at 442, each score line scHeight/27 below its name.
			if(i==0){
				tempTop = (int)(scHeight/4.43f);
			}else{
				tempTop = (int)(scHeight/8.27f)*i+(int)(scHeight/4.43f);
			}
			setTextView(tempTv,scWidth/6,tempTop,(i+1)+".  "+highScName.get(i),txtSize[1],0);
			String title;
			int tempSc = Integer.parseInt(highSc.get(i));
			// The score picks a label, e.g. 12000 gives "Goodness"; below 10000 there is no label
			// and the score is shown alone.
			if(tempSc<10000){
				title="";
			}else if(tempSc<50000){
				title="Goodness";
			}else if(tempSc<150000){
				title="Kindness";
			}else if(tempSc<500000){
				title="Peace";
			}else if(tempSc<1000000){
				title="Joy";
			}else{
				title="Love";
			}
			TextView tempTv1 = new TextView(this);
			if(tempSc<10000){
				setTextView(tempTv1,(int)(scWidth/4.44f),tempTop+(int)(scHeight/27f),highSc.get(i),txtSize[2],0);
			}else{
				setTextView(tempTv1,(int)(scWidth/4.44f),tempTop+(int)(scHeight/27f),highSc.get(i)+" - "+title,txtSize[2],0);
			}
		}
	}
	
	private void setScaleButton(ImageButton btn){
		// Grows the back button by 5% and shifts it up and left by half the growth so it stays
		// centred: a 122-wide button becomes 128 wide and moves 3 pixels left.
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int)(btnWidth*1.05f),(int)(btnHeight*1.05f));
		mParams.leftMargin = (int)(scWidth/1.7f)+(int)(btnWidth*-0.05f/2f);
		mParams.topMargin = (int)(scHeight/1.2f)+(int)(btnHeight*-0.05f/2f);
		btn.setLayoutParams(mParams);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==5138){
			setScaleButton(btnBack);
			Intent backHome = new Intent(HighScore.this,Home.class);
			startActivity(backHome);
			// Setting type 1 before finish lets this screen's onPause skip stopping the music.
			Home.helpContext.setType(1);
			finish();
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		Intent backHome = new Intent(HighScore.this,Home.class);
		startActivity(backHome);
		finish();
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent backHome = new Intent(HighScore.this,Home.class);
			startActivity(backHome);
			Home.helpContext.setType(1);
			finish();
			return true;	// handled: passed on, it would reach onBackPressed and start Home again
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Type 0 means the screen is paused without the back handlers having set type 1, so the
		// music is stopped and the flag set to 1 for onResume to restart it.
		if(Home.helpContext.getType()==0){
			stopService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			Home.helpContext.setType(1);
		}
	}
	@Override
	protected void onResume(){
		super.onResume();	
		soundEfc = new SoundEffects(this,new ImageButton[]{ btnBack });
		// Type 1 means the music was stopped on an earlier pause; it restarts only if the sound
		// setting returns "1", and the flag goes back to 0.
		if(Home.helpContext.getType()==1){
			if(soundEfc.getMusic().equals("1"))
			startService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			Home.helpContext.setType(0);
		}				
	}
}
