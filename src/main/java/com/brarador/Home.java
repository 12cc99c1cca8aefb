/*
 * Runs the main menu: creates the app's SQLite tables with default rows, reads the music setting,
 * and starts or stops the music service. It then lays out four menu buttons, plus help and music
 * buttons, sized from the screen. A click on a menu button enlarges it, starts the matching
 * screen, sets the shared type value to 0 and finishes this activity. The music button instead
 * flips the setting in the database and in the service. HighScore reads the static helpContext, so
 * this onCreate must have run first. The back key asks for confirmation before stopping the music
 * and closing.
 */
package com.brarador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class Home extends Activity implements View.OnClickListener {
	/**
	 * Replaced on each onCreate here; its type value is read and written by this screen's and
	 * HighScore's lifecycle methods to decide when SoundServices is started or stopped.
	 */
	public static HelperContext helpContext;
	/**
	 * Holds Current_Music as read from the music table, with "1" meaning on; the music button
	 * keeps it in step with the database.
	 */
	public static String checkMusic = "";
	private RelativeLayout rlHome;
	private ImageButton btnPlay, btnOption, btnHighScore, btnCredit, btnMusic, btnHelp;

	private int btnWidth, btnHeight;
	private int mWidth, mHeight;
	private int scWidth, scHeight;
	private int tempLeft, tempTop, tempTimes;
	private SQLiteDatabase db;
	private final String DB_NAME = "fruit_matching";
	private final String TABLE_NAME = "high_score";
	private final String MUSIC_NAME = "music";
	private Cursor cursor;
	protected SoundEffects soundEfc;
	/**
	 * Ids given to the buttons and matched in onClick; index 4 is the music button and index 5 the
	 * help button.
	 */
	private int[] homeResId = new int[]{4113,4114,4115,4116,4117,4118};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		
		rlHome = findViewById(R.id.rlHome);
		helpContext = new HelperContext(this);
		
		//Create data base
		db = openOrCreateDatabase(DB_NAME,MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS high_score ("+"Id INTEGER PRIMARY KEY AUTOINCREMENT,"+"Name VARCHAR(100),"+"Score INTEGER"+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS music (Current_Music INTEGER DEFAULT 0, Current_Sound INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Player (PlayerName VARCHAR(100))");
		cursor = db.rawQuery("SELECT * FROM high_score ORDER BY Score DESC", null);
		// Seeding happens only when high_score is empty, and the single music row is inserted in
		// the same step, so on first run it is created with Current_Music 0.
		if (cursor.getCount() <= 0){
			db.execSQL("INSERT INTO high_score(Name, Score) VALUES('Admin', 1000)");
			db.execSQL("INSERT INTO high_score(Name, Score) VALUES('Admin', 2000)");
			db.execSQL("INSERT INTO high_score(Name, Score) VALUES('Admin', 3000)");
			db.execSQL("INSERT INTO high_score(Name, Score) VALUES('Admin', 4000)");
			db.execSQL("INSERT INTO high_score(Name, Score) VALUES('Admin', 5000)");
			db.execSQL("INSERT INTO music(Current_Music) VALUES(0)");
		}
		cursor.close();
		cursor = db.rawQuery("SELECT * FROM Player", null);
		// Makes sure one Player row exists.
		if (cursor.getCount() <= 0){
			db.execSQL("INSERT INTO Player (PlayerName) VALUES('')");	
		}
		
		//check music status
		try {
			cursor.close();
			db.close();
			// The database is reopened here and left open; the music toggle in onClick writes
			// through this db.
			db = openOrCreateDatabase(DB_NAME,MODE_PRIVATE, null);
			cursor = db.rawQuery("SELECT * FROM music", null);
			if (cursor !=null && cursor.moveToFirst()){
				checkMusic = cursor.getString(cursor.getColumnIndex("Current_Music"));
			}
		} catch (Exception e) {
			
		}
		
		// With music on, type 0 starts the service and sets the flag to 1, while type 1 stops it
		// instead; with music off the service is stopped.
		if(checkMusic.equals("1")){
			if(helpContext.getType()==0){
				startService(new Intent(helpContext.getContext(),SoundServices.class));
				helpContext.setType(1);
			}else{
				stopService(new Intent(helpContext.getContext(),SoundServices.class));
			}	
		}else{
			stopService(new Intent(helpContext.getContext(),SoundServices.class));
		}			
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scWidth = dm.widthPixels;
		scHeight = dm.heightPixels;
		
		// On a 720x1280 screen the menu buttons are 351x142 and the help and music buttons are
		// 120x131.
		btnWidth = (int)(scWidth/2.05f);
		btnHeight = scHeight/9;
		mWidth = (int)(scWidth/6.0f);
		mHeight = (int)(scHeight/9.76f);
		btnPlay = new ImageButton(this);
		btnOption = new ImageButton(this);
		btnHighScore = new ImageButton(this);
		btnCredit = new ImageButton(this);
		btnMusic = new ImageButton(this);
		btnHelp = new ImageButton(this);
		
		// Menu rows start at tempTop and are tempTimes apart; at 720x1280 that gives left 252 and
		// tops 327, 523, 719 and 915.
		tempLeft = (int)(scWidth/2.857143f);
		tempTop = (int)(scHeight/3.904f);
		tempTimes = (int)(scHeight/6.50667f);
		
		setButton(btnPlay,homeResId[0],R.drawable.menu_play,tempLeft,tempTop,0);
		setButton(btnOption,homeResId[1],R.drawable.menu_option,tempLeft,tempTop+tempTimes,0);
		setButton(btnHighScore,homeResId[2],R.drawable.menu_highscore,tempLeft,tempTop+2*tempTimes,0);
		setButton(btnCredit,homeResId[3],R.drawable.menu_credit,tempLeft,tempTop+3*tempTimes,0);
		// Help and music share left scWidth/12 (60 at 720 wide) and sit at tops 944 and 1114 at
		// 1280 high; the last argument 1 gives them the smaller size.
		setButton(btnHelp,homeResId[5],R.drawable.menu_help,(int)(scWidth/12.0f),(int)(scHeight/1.35556f),1);
		setButton(btnMusic,homeResId[4],R.drawable.bgm_mute,(int)(scWidth/12.0f),(int)(scHeight/1.148235f),1);
		// The image set in setButton is replaced at once to match the stored setting.
		if(checkMusic.equals("0")){
			setBgButton(btnMusic,R.drawable.bgm_mute);
		}else{
			setBgButton(btnMusic,R.drawable.bgm_unmute);
		}
			
		btnPlay.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnHighScore.setOnClickListener(this);
		btnCredit.setOnClickListener(this);
		btnMusic.setOnClickListener(this);
		btnHelp.setOnClickListener(this);		
		
		cursor.close();
		
		ImageButton[] arrImgB = {btnPlay,btnOption,btnHighScore,btnCredit,btnMusic,btnHelp};
		soundEfc = new SoundEffects(this,arrImgB);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_screen, menu);
		return true;
	}
	
	/**
	 * Cleared after the first navigation click, so a second click cannot start another screen
	 * before this one finishes.
	 */
	private boolean btnEnabled = true;
	
	public boolean onKeyDown (int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			new AlertDialog.Builder(this)
	        .setTitle( "Fruit Matching" )
	        .setMessage("Are you sure want to exit?")
	        .setPositiveButton( "Yes", dialogListener)
	        .setNegativeButton( "No", dialogListener)
	        .show();
	        return true;	// the dialog decides; passed on, the key would close Home anyway
	    }else if(keyCode == KeyEvent.KEYCODE_HOME){
	    	// Stops the music service, then lets the key take its normal course.
	    	stopService(new Intent(helpContext.getContext(),SoundServices.class));	 
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if(which==DialogInterface.BUTTON_POSITIVE){
        		// Only Yes acts; on No nothing runs here and the dialog just closes.
        		Runtime.getRuntime().gc();
        		stopService(new Intent(helpContext.getContext(),SoundServices.class));
        		finish();
        	}
        }
    };
    
    @Override
	protected void onPause()
	{
		super.onPause();
		// Type 1 means no menu navigation is under way, so pausing stops the music.
		if(helpContext.getType()==1){
			stopService(new Intent(helpContext.getContext(),SoundServices.class));	
		}	
	}
	@Override
	protected void onResume(){
		super.onResume();	
		// Restarts the music after a pause only when the pause stopped it (type 1) and the setting
		// is on.
		if(helpContext.getType()==1){
			if(checkMusic.equals("1"))
			startService(new Intent(helpContext.getContext(),SoundServices.class));
		}			
	}
	
	private void setButton(ImageButton btn,int id,int resid,int leftMargin,int topMargin,int music){
		RelativeLayout.LayoutParams mParams;
		// music 1 uses the small help and music size; any other value uses the menu button size.
		if(music==1){
			 mParams = new RelativeLayout.LayoutParams(mWidth,mHeight);
		}else{
			 mParams = new RelativeLayout.LayoutParams(btnWidth,btnHeight);
		}
		mParams.leftMargin = leftMargin;
		mParams.topMargin = topMargin;
		btn.setId(id);
		btn.setBackgroundResource(resid);
		btn.setLayoutParams(mParams);
		rlHome.addView(btn);
	}
	
	private void setScaleButton(ImageButton btn,int type){
		// Enlarges by 5% and offsets by half the growth to stay centred: a 351-wide button becomes
		// 368 wide and moves 8 pixels left. Types 0 to 3 pick the menu row; type 4 uses the help
		// button's place and the small size.
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int)(btnWidth*1.05f),(int)(btnHeight*1.05f));
		mParams.leftMargin = tempLeft+(int)(btnWidth*-0.05f/2f);
		if(type==0){
			mParams.topMargin = tempTop+(int)(btnHeight*-0.05f/2f);
		}else if(type==1){
			mParams.topMargin = tempTop+(int)(btnHeight*-0.05f/2f)+tempTimes;
		}else if(type==2){
			mParams.topMargin = tempTop+(int)(btnHeight*-0.05f/2f)+2*tempTimes;
		}else if(type==3){
			mParams.topMargin = tempTop+(int)(btnHeight*-0.05f/2f)+3*tempTimes;
		}else if(type==4){
			mParams = new RelativeLayout.LayoutParams((int)(mWidth*1.05f),(int)(mHeight*1.05f));
			mParams.leftMargin = (int)(scWidth/12.0f)+(int)(mWidth*-0.05f/2f);
			mParams.topMargin = (int)(scHeight/1.35556f)+(int)(mHeight*-0.05f/2f);
		}
		btn.setLayoutParams(mParams);
	}
	
	private void setBgButton(ImageButton btn,int resid){
		btn.setBackgroundResource(resid);
	}
	
	@Override
	public void onClick(View v) {
		
		// After one navigation click, every later click is ignored.
		if(btnEnabled){
			if(v.getId()==homeResId[0]){
				setScaleButton(btnPlay,0);
				Intent pla = new Intent(Home.this,PlayActivity.class);
				startActivity(pla);
				// Type 0 keeps this screen's onPause from stopping the music, and the next screen's
				// onResume then leaves the running service alone.
				helpContext.setType(0);
				btnEnabled = false;
			}else if(v.getId()==homeResId[1]){
				setScaleButton(btnOption,1);
				Intent opt = new Intent(Home.this,Option.class);
				startActivity(opt);
				helpContext.setType(0);
				btnEnabled = false;
			}else if(v.getId()==homeResId[2]){
				setScaleButton(btnHighScore,2);
				Intent hig = new Intent(Home.this,HighScore.class);
				startActivity(hig);
				helpContext.setType(0);
				btnEnabled = false;
			}else if(v.getId()==homeResId[3]){
				setScaleButton(btnCredit,3);
				Intent cre = new Intent(Home.this,Credits.class);
				startActivity(cre);
				helpContext.setType(0);
				btnEnabled = false;
			}else if(v.getId()==homeResId[5]){
				setScaleButton(btnHelp,4);
				Intent help = new Intent(Home.this,Help.class);
				startActivity(help);
				helpContext.setType(0);
				btnEnabled = false;
			}else if(v.getId()==homeResId[4]){			
				// Updates the image, the static setting, the database row and the service
				// together, so all four stay in agreement.
				if(checkMusic.equals("0")){
					setBgButton(btnMusic,R.drawable.bgm_unmute);
					checkMusic = "1";
					db.execSQL("UPDATE music SET Current_Music = 1");
					startService(new Intent(helpContext.getContext(),SoundServices.class));
					helpContext.setType(1);	// as in onCreate, so onPause stops it when the app leaves
				}else{
					setBgButton(btnMusic,R.drawable.bgm_mute);
					checkMusic = "0";
					db.execSQL("UPDATE music SET Current_Music = 0");
					stopService(new Intent(helpContext.getContext(),SoundServices.class));
				}
			}	
			// Every click handled here except the music toggle closes this screen; returning
			// screens start Home again with a new intent, as HighScore does.
			if(!(v.getId()==homeResId[4]))
			finish();
		}
	}
	
}
