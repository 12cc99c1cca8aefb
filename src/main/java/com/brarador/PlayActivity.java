/*
 * Hosts the game view full screen and guards leaving it: a back press pauses a running game and
 * asks for confirmation, and only the Yes answer returns to Home. It shares Home.helpContext's
 * type flag with the options screen to stop background music on pause and restart it on resume
 * when the stored music setting is "1". Results from other activities are passed to the active
 * Facebook session.
 */
package com.brarador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageButton;

import com.facebook.Session;

// Juego
public class PlayActivity extends Activity {
	
	/**
	 * Replaced with a new HelperContext on every onCreate; because it is static, it outlives this
	 * instance.
	 */
	public static HelperContext helpContext;
	
	private PlayView playView;
	
	// aclara sound
	protected SoundEffects soundEfc;
	
	// on create
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playView = new PlayView(this);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		helpContext = new HelperContext(this);
		this.setContentView(playView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	// al cerrar
	private void closingActivity() {
		// Acts only when the view's countdown is -2; at any other countdown value, back presses do
		// nothing.
		if (playView.getCountdown() == -2) {
			if (playView.isPlay()) {
				if (!playView.isPause()) {
					playView.setPause(true);
				}
			}
			// The game stays paused whatever the answer; No only dismisses the dialog.
			new AlertDialog.Builder(this)
			.setTitle("Fruit Matching")
			.setMessage("Are you sure want go to main menu?")
			.setPositiveButton("Yes", dialogListener)
			.setNegativeButton("No", dialogListener)
			.show();
		}		
	}
	
	// on back
	public void onBackPressed() {
		closingActivity();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closingActivity();
			// Returns false without calling super after the check above.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// on activity result
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the active Facebook session.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	// on pause
	protected void onPause() {
		super.onPause();
		// stop service
		if (Home.helpContext.getType() == 0) {
			stopService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			Home.helpContext.setType(1);
		}
		// Also pauses the game while play is underway, so a resumed activity comes back to a
		// paused game.
		if (playView.isPlay()) {
			playView.setPause(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Built with no buttons; here it is only used to read the music setting.
		soundEfc = new SoundEffects(this, new ImageButton[]{});
		if (Home.helpContext.getType() == 1) {
			// sonido de fondo
			if(soundEfc.getMusic().equals("1")) {
				startService(new Intent(Home.helpContext.getContext(),SoundServices.class));
			}
			Home.helpContext.setType(0);
		}
	}
	
	// AlertDialog listener
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only BUTTON_POSITIVE is handled; the No answer falls through and does nothing.
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:		            	 
				Runtime.getRuntime().gc();
				Intent backHome = new Intent(PlayActivity.this, Home.class);
				startActivity(backHome);
				// Setting type 1 before finish keeps this activity's onPause from stopping the
				// music service.
				Home.helpContext.setType(1);
				finish();
				break;
			}
		}
	};	
}
