/*
 * Runs one fruit-pairing game on a 6-by-8 grid and draws every frame into an off-screen bitmap,
 * which onDraw copies to the view. Three threads share that bitmap and the game fields: the UI
 * thread handles touches, a timer thread (run) ticks the time bar and ends the game, and a
 * short-lived match thread animates each cleared pair and adds its score. A first tap picks a
 * fruit. A second tap on the same kind asks AStarSearch for a route through empty cells and a
 * one-cell border ring, and a found route clears both fruits. High scores, the player name and
 * mute settings live in a local SQLite database, and a finished game can post its score through
 * the Facebook SDK.
 */
package com.brarador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements Runnable so the view itself is the timer thread's body: playGame starts a new Thread
 * on this for each game, and run leaves its loop when that game ends.
 */
public class PlayView extends SurfaceView implements Runnable {

	//Constants
	private final List<String> PERMISSIONS;
	private final int TEXT_COLOR;
	/**
	 * Request code handed to the publish-permission request in requestPublishPermissions.
	 */
	private final int REAUTH_ACTIVITY_CODE;
	
	/**
	 * Grid columns and rows. Their product, 48, is the fruit count that generateMap and refreshMap
	 * assume.
	 */
	private final int SIZE_X;
	private final int SIZE_Y;
	/**
	 * The index into this array is a fruit's value, 0 to 11, and Fruit uses -1 for an empty cell.
	 * fruitsImgs, lineColors and the per-kind counters use the same index.
	 */
	private final int[] FRUIT_RES;
	/**
	 * Indices 2 and 3 are the sound icons and 4 and 5 the music icons. 6 and 7 are the game-over
	 * back and play-again buttons, and 8 and 9 are the pause screen's exit and resume buttons.
	 */
	private final int[] BUTTON_RES;
	/**
	 * refBtns[refresh] is drawn as the refresh button, so the icon changes each time refresh
	 * counts down from 3.
	 */
	private final int[] REF_BTN_RES;
	private final int[] SOUND_RES;
	private final String DB_NAME;
	private final String TABLE_NAME;
	/**
	 * Line colour for a matched pair, indexed by the fruit's value; it needs one entry per
	 * FRUIT_RES entry.
	 */
	private final int[] lineColors;
	/**
	 * Timer ticks per second: run sleeps 1000 / divider ms per tick, which is 16 ms with 60.
	 */
	private int divider;	
	/**
	 * Best score, read from the first row of high_score sorted descending, or 0 for an empty
	 * table. gameOver raises it in memory.
	 */
	private int highscore;
	/**
	 * Smallest stored score, read from the last row of the same query. A final score above it
	 * opens the name dialog.
	 */
	private int lowestScore;
	/**
	 * Seconds per stage: time starts at timerDiv * divider ticks, and gainScore lowers timerDiv at
	 * set stages.
	 */
	private int timerDiv;
	
	//Device screen size
	private DisplayMetrics screenSize;
	
	//Size of an item
	private final int RADIUS_X;
	private final int RADIUS_Y;
	private final int DIAMETER_X;
	private final int DIAMETER_Y;
	private final int SPACE_X;
	private final int SPACE_Y;
	/**
	 * Offset of the grid's top-left cell from the screen corner. Touch handling subtracts it
	 * before dividing by the cell pitch.
	 */
	private final int OUTER_X;
	private final int OUTER_Y;
	
	/**
	 * Off-screen canvas over bitmap. The UI, timer and match threads all draw here, and onDraw
	 * copies the result to the screen.
	 */
	private Canvas canvas;
	
	private Activity activity;
	private Bitmap bitmap;
	private Bitmap[] fruitsImgs;
	private Bitmap[] buttons;
	private Bitmap[] refBtns;
	private Bitmap btnPublish;
	private Bitmap btnPublishPressed;
	
	private int[] soundId;
	private SoundPool sound;
	
	//SQLite Database
	private SQLiteDatabase db;
	private Cursor cursor;
	private String playerName;
	
	//2D array of the fruits on the map
	private Fruit[][] fruits;
	
	//Using to find a path of found match fruits
	private AStarNode[][] aStarNodes;
	private AStarSearch aStarSearch;
	/**
	 * Route from the last search. matchRunnable draws through it and gainScore scales the score by
	 * its size, so it must not be replaced while a match thread runs.
	 */
	private LinkedList<AStarNode> path;
	
	//Drawing tools
	private Paint paint;
	private Paint selector;
	
	/**
	 * Colour for the next match line, picked before the match thread starts.
	 */
	private int lineColor;
	
	private Paint line;
	private Paint fillEraser;
	private Paint strokeEraser;
	
	private Paint text;
	private Paint wrapper;
	
	private Paint timerBar;
	private Paint roundStrokeEraser;
	
	//Thread
	private Runnable matchRunnable;
	/**
	 * Thread running this view's run loop; playGame makes a new one for each game.
	 */
	private Thread timer;	
	/**
	 * Animates one cleared pair. Touch handling, setPause and run's game end all spin until it is
	 * no longer alive.
	 */
	private Thread matchThread;
	private CountdownAnimation countdownAnim;
	
	//Control variables
	private Condition condition;
	/**
	 * Guards the pause wait: pauseGame awaits condition while holding lock, and resumeGame signals
	 * it while holding the same lock.
	 */
	private ReentrantLock lock;
	private int score;
	private int stage;
	private int totalFruits; //divisible by FRUIT_RES.length, 48 by default
	private int time;
	/**
	 * Tap counter: an even value means the next fruit tap is a first pick, and an odd value means
	 * it completes a pair.
	 */
	private int clicked;
	/**
	 * Value of the first pick, compared with the second pick; -1 when there is none.
	 */
	private int prevFruit;
	/**
	 * Refreshes left this stage; generateMap resets it to 3.
	 */
	private int refresh;
	/**
	 * Becomes false once time runs out, and touch handling then serves the game-over panel.
	 */
	private boolean isPlay;
	private boolean isPause;
	private boolean isSoundMute;
	private boolean isMusicMute;
	/**
	 * Set by gameOver at the end of every game, which makes touches use the layout with the
	 * publish button.
	 */
	private boolean isHighscore;
	
	//Header content
	private String txtScore;
	private String txtStage;
	private String txtGameEnd;
	private String txtHS;
	
	private Point goalLocation;
	private Point startLocation;
	
	/**
	 * Loads resources scaled to the screen, reads stored scores and settings, builds the grid and
	 * paints, and then starts the first game.
	 */
	public PlayView(Context context) {		
		super(context);
		
		// Permission checked, and requested if absent, before a score is posted.
		PERMISSIONS = Arrays.asList("publish_actions");
		TEXT_COLOR = Color.rgb(7, 77, 177);
		REAUTH_ACTIVITY_CODE = 100;
		
		SIZE_X = 6;
		SIZE_Y = 8;
		
		//Fruit resources
		FRUIT_RES = new int[]{		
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
		
		//Button resources
		BUTTON_RES = new int[]{
				R.drawable.pause_icon, 
				R.drawable.ref_icon3, 
				R.drawable.sound_mute, 
				R.drawable.sound_unmute, 
				R.drawable.bgm_mute, 
				R.drawable.bgm_unmute, 
				R.drawable.notif_exit,
				R.drawable.notif_continue,
				R.drawable.notif_ex, 
				R.drawable.notif_con
		};
		
		//Refresh button resources
		REF_BTN_RES = new int[]{
				R.drawable.ref_icon, 
				R.drawable.ref_icon1, 
				R.drawable.ref_icon2, 
				R.drawable.ref_icon3
		};
		
		//Sound resources
		SOUND_RES = new int[]{
				R.raw.squeaky, 
				R.raw.twinkle
		};
		
		DB_NAME = "fruit_matching";
		TABLE_NAME = "high_score";
		
		lineColors = new int[]{
				Color.rgb(132, 199, 16), 	//Green
				Color.rgb(132, 199, 16), 	//Green
				Color.rgb(132, 199, 16), 	//Green
				Color.rgb(242, 65, 65),		//Red
				Color.rgb(255, 232, 0),		//Yellow
				Color.rgb(255, 232, 0),		//Yellow
				Color.rgb(247, 148, 30), 	//Bright orange
				Color.rgb(242, 65, 65), 	//Watermelon red
				Color.rgb(175, 94, 156),	//Dark purple
				Color.rgb(242, 65, 65), 	//Forbidden red / Promegranite red
				Color.rgb(255, 232, 0),		//Luscious yellow
				Color.rgb(247, 148, 30) 	//Bright orange				
		};
		
		divider = 60;
		
		highscore = 0;
		lowestScore = 0;
		timerDiv = 60;
		
		activity = (Activity) context;		
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Create a new lock to lock the thread
		lock = new ReentrantLock();
		condition = lock.newCondition();
		
		screenSize = new DisplayMetrics();
		
		soundId = new int[SOUND_RES.length];
		// Allows up to 10 overlapping streams on the music stream, which is also the stream the
		// volume keys control from this activity.
		sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		
		//Load some short sounds
		for (int i = 0; i < SOUND_RES.length; ++i) {			
			soundId[i] = sound.load(activity, SOUND_RES[i], 1);
		}
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(screenSize);
		
		// Sizes derive from the screen. On a 480×800 display RADIUS_X is 30 and RADIUS_Y is 33, so
		// a fruit is 60×66 px, with gaps of 7 and 8 px.
		RADIUS_X = screenSize.widthPixels / 16;
		RADIUS_Y = screenSize.heightPixels / 24;
		DIAMETER_X = RADIUS_X * 2;
		DIAMETER_Y = RADIUS_Y * 2;
		
		SPACE_X = RADIUS_X / 4;
		SPACE_Y = RADIUS_Y / 4;		
		
		// Grid margin: 480 * 7 / 80 = 42 and 800 * 11 / 96 = 91 on that display, which gives a
		// cell pitch of 67 px across and 74 px down.
		OUTER_X = screenSize.widthPixels * 7 / 80;
		OUTER_Y = screenSize.heightPixels * 11 / 96;
		
		fruitsImgs = new Bitmap[FRUIT_RES.length];
		
		for (int i = 0; i < FRUIT_RES.length; ++i) {
			//Resize to fit with the rectangle
			fruitsImgs[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), FRUIT_RES[i]), DIAMETER_X, DIAMETER_Y, false);
		}
		
		buttons = new Bitmap[BUTTON_RES.length];
		// Buttons 0 to 5 are square at 6/5 RADIUS_X (36 px on a 480-wide screen). Buttons 6 and 7
		// are 9/2 RADIUS_X by 3/2 RADIUS_Y, and 8 and 9 are 6 RADIUS_X by 2 RADIUS_Y.
		for (int i = 0; i < BUTTON_RES.length; ++i)
			if (i < 6)
				buttons[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), BUTTON_RES[i]), RADIUS_X * 6 / 5, RADIUS_X * 6 / 5, false);
			else
				buttons[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), BUTTON_RES[i]), i < 8 ? RADIUS_X * 9 / 2 : RADIUS_X * 6, i < 8 ? RADIUS_Y * 3 / 2 : RADIUS_Y * 2, false);
		
		refBtns = new Bitmap[REF_BTN_RES.length];
		for (int i = 0; i < REF_BTN_RES.length; ++i)
			refBtns[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), REF_BTN_RES[i]), RADIUS_X * 6 / 5, RADIUS_X * 6 / 5, false);
		
		// Publish button images are 6 RADIUS_X wide and 6/5 RADIUS_Y tall. The publish hit box in
		// onTouchEvent uses the same size.
		btnPublish = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_loginbutton_blue_normal), RADIUS_X * 6, RADIUS_Y * 6 / 5, false);
		btnPublishPressed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_loginbutton_blue_pressed), RADIUS_X * 6, RADIUS_Y * 6 / 5, false);
		
		setBackgroundResource(R.drawable.play_bg);
		
		//Open SQLite database
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		
		// Rows are sorted highest first, so the first row gives highscore and the last gives
		// lowestScore. With no rows both stay 0.
		cursor = db.rawQuery("SElECT * FROM " + TABLE_NAME + " ORDER BY Score DESC", null);
		if (cursor.moveToFirst()) {
			highscore = cursor.getInt(cursor.getColumnIndex("Score")); 
			if (cursor.moveToLast())
				lowestScore = cursor.getInt(cursor.getColumnIndex("Score"));
		}
					
		//Get current player's name
		cursor.close();
		// Only the first row of Player is read; it prefills the name dialog.
		cursor = db.rawQuery("SELECT * FROM Player", null);
		if (cursor.moveToFirst()) {
			playerName = cursor.getString(cursor.getColumnIndex("PlayerName"));
		}
		
		cursor.close();
		// A stored "0" means muted, both for the sound effects and for the background music.
		cursor = db.rawQuery("SELECT * FROM music", null);
		if (cursor != null && cursor.moveToFirst()) {			
			isSoundMute = cursor.getString(cursor.getColumnIndex("Current_Sound")).equals("0");
			isMusicMute = cursor.getString(cursor.getColumnIndex("Current_Music")).equals("0");
		}
		cursor.close();
		
		//The map
		aStarNodes = new AStarNode[SIZE_Y + 2][SIZE_X + 2];
		// The node grid is one cell larger than fruits on every side. Node (i+1, j+1) stands for
		// fruit (i, j), and a route may run around the outside of the board.
		fruits = new Fruit[SIZE_Y][SIZE_X];
		aStarSearch = new AStarSearch();
		
		// Full-screen ARGB bitmap, so erased areas become transparent and show the background set
		// above.
		bitmap = Bitmap.createBitmap(screenSize.widthPixels, screenSize.heightPixels, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		path = new LinkedList<AStarNode>();
		
		//Eraser for line
		fillEraser = new Paint();
		// CLEAR mode makes these erasers punch transparent holes in bitmap rather than paint a
		// colour.
		fillEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		fillEraser.setStyle(Paint.Style.FILL_AND_STROKE);
		
		roundStrokeEraser = new Paint();
		roundStrokeEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		roundStrokeEraser.setStyle(Paint.Style.STROKE);
		// Two pixels wider than line, so erasing along the same path also removes the line's
		// anti-aliased edges.
		roundStrokeEraser.setStrokeWidth(RADIUS_X / 10 + 2);
		roundStrokeEraser.setStrokeJoin(Paint.Join.ROUND);  
		roundStrokeEraser.setStrokeCap(Paint.Cap.ROUND);  
		roundStrokeEraser.setPathEffect(new CornerPathEffect(DIAMETER_X));
		roundStrokeEraser.setAntiAlias(true);
		
		strokeEraser = new Paint();
		strokeEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		strokeEraser.setStrokeWidth(RADIUS_X / 10);
		strokeEraser.setStyle(Paint.Style.STROKE);
		roundStrokeEraser.setAntiAlias(true);
		
		//Line tool
		line = new Paint();
		line.setColor(Color.WHITE);
		line.setStrokeWidth(RADIUS_X / 10);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeJoin(Paint.Join.BEVEL);
		line.setStrokeCap(Paint.Cap.ROUND);
		// The corner effect, with radius DIAMETER_X, rounds each bend of the route.
		line.setPathEffect(new CornerPathEffect(DIAMETER_X));
		line.setAntiAlias(true);
							
		timerBar = new Paint();

		paint = new Paint();		
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		
		selector = new Paint();
		selector.setColor(Color.WHITE);
		selector.setStyle(Paint.Style.STROKE);
		selector.setStrokeWidth(RADIUS_X / 10);
		
		text = new Paint();
		text.setAntiAlias(true);
		text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "BreeSerif.otf"));
		
		wrapper = new Paint();
		wrapper.setAntiAlias(true);
		wrapper.setColor(Color.BLACK);
		// Half-transparent black that dims the board under the pause and game-over panels.
		wrapper.setAlpha(127);
		
		// Each cell sits at the pitch times its index plus the margin; cell (1, 1) is at (109,
		// 165) on the 480×800 example.
		for (int i = 0; i < SIZE_Y; ++i) {
			for (int j = 0; j < SIZE_X; ++j) {			
				fruits[i][j] = new Fruit();
				fruits[i][j].setLocation(new Point((DIAMETER_X + SPACE_X) * j + OUTER_X, (DIAMETER_Y + SPACE_Y) * i + OUTER_Y));
			}
		}
		
		//Set dialog button listener
		dialogListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which){
		    	// Only the Yes button acts: it opens Home and finishes this activity. No just
		    	// closes the dialog.
		    	switch (which) {
	            case DialogInterface.BUTTON_POSITIVE: 
	            	Runtime.getRuntime().gc();
	            	activity.startActivity(new Intent(PlayActivity.helpContext.getContext(), Home.class));	            	
	            	Home.helpContext.setType(1);
	            	activity.finish();
	            	break;
		    	}
		    }
		};
		
		countdownAnim = new CountdownAnimation(screenSize, activity);
		
		//New Match Runnable
		matchRunnable = new Runnable() {			
			@Override
			public void run() {
				// Runs on matchThread after a route is found. It draws the line from the start
				// cell's centre through each route node to the goal's centre, 10 ms per step, and
				// holds it for 100 ms. It then erases the line and both fruits and scores the
				// match.
				if (isPlay) {
					
					// Start, goal and path are copied to locals, but path is still the same list
					// object. This is why callers wait for this thread before clearing it.
					Point tempStart = startLocation;
					Point tempGoal = goalLocation;
					Path linePath = new Path();
					LinkedList<AStarNode> tempPath = path;
					linePath.moveTo(tempStart.x + RADIUS_X, tempStart.y + RADIUS_Y);
					
					line.setColor(lineColor);
					
					try {							
						Thread.sleep(10);						
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					
					canvas.drawPath(linePath, line);
					
					for (int i = 0; i < tempPath.size(); ++i) {						
						linePath.lineTo(tempPath.get(i).getLocation().x + RADIUS_X, 
								tempPath.get(i).getLocation().y + RADIUS_Y);
						try {							
							Thread.sleep(10);						
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						
						canvas.drawPath(linePath, line);						
					}
					
					linePath.lineTo(tempGoal.x + RADIUS_X + 1, 
							tempGoal.y + RADIUS_Y + 1);
					
					try {							
						Thread.sleep(10);						
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					
					canvas.drawPath(linePath, line);
					
					try {							
						Thread.sleep(100);						
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					
					canvas.drawPath(linePath, roundStrokeEraser);
					
					// The -1 offset also clears the selector outline, which is drawn one pixel
					// outside the cell.
					canvas.drawRect(tempStart.x - 1, tempStart.y - 1, 
							tempStart.x + DIAMETER_X, tempStart.y + DIAMETER_Y, fillEraser);	
					canvas.drawRect(tempGoal.x - 1, tempGoal.y - 1, 
							tempGoal.x + DIAMETER_X, tempGoal.y + DIAMETER_Y, fillEraser);
					
					linePath.reset();		
					linePath.close();
					
					// gainScore runs on this thread, so a stage change and its new map are also
					// drawn from here.
					gainScore();	
					postInvalidate();					
				}
			}
		};
		
		//Let's play
		playGame();
	}	
	
	/**
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches are handled by state: the game-over panel, the pause screen, or live play once
		// the countdown has reached -2.
		float mouseX = event.getX();
		float mouseY = event.getY();
		
		if (!isPlay) {
			
			if (isHighscore) {
				// Publish hit box: on 480×800 it spans x 150 to 330 and y 433 to 472, matching
				// where drawButtonPublish draws.
				if ((mouseX > (screenSize.widthPixels - RADIUS_X * 6) / 2 && mouseX < (screenSize.widthPixels - RADIUS_X * 6) / 2 + RADIUS_X * 6) 
						&& (mouseY > (screenSize.heightPixels + RADIUS_Y * 2) / 2 && mouseY < (screenSize.heightPixels + RADIUS_Y * 2) / 2 + RADIUS_Y * 6 / 5)) {										

					if (event.getAction() == MotionEvent.ACTION_DOWN) {					
						paint.setColor(Color.WHITE);
						
						drawButtonPublish(btnPublishPressed, true);					
						invalidate((screenSize.widthPixels - RADIUS_X * 6) / 2, (screenSize.heightPixels + RADIUS_Y * 2) / 2, (screenSize.widthPixels - RADIUS_X * 6) / 2 + RADIUS_X * 6, (screenSize.heightPixels + RADIUS_Y * 2) / 2 + RADIUS_Y * 6 / 5);
						
						// Returning true on ACTION_DOWN is what makes Android deliver the rest of
						// this gesture, including the ACTION_UP that publishes. The other
						// game-over paths return false.
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {																		
						drawButtonPublish(btnPublish, false);					
						invalidate((screenSize.widthPixels - RADIUS_X * 6) / 2, (screenSize.heightPixels + RADIUS_Y * 2) / 2, (screenSize.widthPixels - RADIUS_X * 6) / 2 + RADIUS_X * 6, (screenSize.heightPixels + RADIUS_Y * 2) / 2 + RADIUS_Y * 6 / 5);				
						
						beginPublish();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					// Back and play-again row: y from (800 + 180) / 2 = 490 to (800 + 255) / 2 =
					// 527 on the example. Back spans x 54 to 186 and play again spans x 294 to
					// 426.
					if ((mouseY > (screenSize.heightPixels + RADIUS_X * 6) / 2 && mouseY < (screenSize.heightPixels + RADIUS_X * 17 / 2) / 2))
						if (mouseX > RADIUS_X * 9 / 5 && mouseX < RADIUS_X * 31 / 5) {
							new AlertDialog.Builder(PlayActivity.helpContext.getContext()).setTitle("Fruit Matching").setMessage("Are you sure want go to main menu?").setPositiveButton("Yes", dialogListener).setNegativeButton("No", dialogListener).show();
						} else if (mouseX > screenSize.widthPixels - RADIUS_X * 31 / 5 && mouseX < screenSize.widthPixels - RADIUS_X * 9 / 5) {
							playGame();
						}
				} else {
					//Moved away from the publish button, release it
					drawButtonPublish(btnPublish, false);
					invalidate((screenSize.widthPixels - RADIUS_X * 6) / 2, (screenSize.heightPixels + RADIUS_Y * 2) / 2, (screenSize.widthPixels - RADIUS_X * 6) / 2 + RADIUS_X * 6, (screenSize.heightPixels + RADIUS_Y * 2) / 2 + RADIUS_Y * 6 / 5);
				}
			} else if ((mouseY > (screenSize.heightPixels + RADIUS_X * 6) / 2 && mouseY < (screenSize.heightPixels + RADIUS_X * 17 / 2) / 2))
				if (mouseX > RADIUS_X * 9 / 5 && mouseX < RADIUS_X * 31 / 5) {
					new AlertDialog.Builder(PlayActivity.helpContext.getContext()).setTitle("Fruit Matching").setMessage("Are you sure want go to main menu?").setPositiveButton("Yes", dialogListener).setNegativeButton("No", dialogListener).show();
				} else if (mouseX > screenSize.widthPixels - RADIUS_X * 31 / 5 && mouseX < screenSize.widthPixels - RADIUS_X * 9 / 5) {
					playGame();
				}
		} else if (isPause) {			
			// The exit button sits RADIUS_Y below the screen centre and resume sits 3/2 RADIUS_Y
			// above it, as pauseGame draws them.
			if ((mouseY > screenSize.heightPixels / 2 + RADIUS_Y && mouseY < screenSize.heightPixels / 2 + RADIUS_Y + buttons[8].getHeight()) && 
					(mouseX > (screenSize.widthPixels - buttons[8].getWidth()) / 2 && mouseX < (screenSize.widthPixels + buttons[8].getWidth()) / 2)) {
				new AlertDialog.Builder(PlayActivity.helpContext.getContext()).setTitle("Fruit Matching").setMessage("Are you sure want go to main menu?").setPositiveButton("Yes", dialogListener).setNegativeButton("No", dialogListener).show();
			} else if ((mouseY > screenSize.heightPixels / 2 - RADIUS_Y * 3 / 2 && mouseY < screenSize.heightPixels / 2 - RADIUS_Y * 3 / 2 + buttons[9].getHeight()) && 
					(mouseX > (screenSize.widthPixels - buttons[9].getWidth()) / 2 && mouseX < (screenSize.widthPixels + buttons[9].getWidth()) / 2)) {
				resumeGame();
			}
		} else if (countdownAnim.getCountdown() == -2) {
			
			//Clicked on buttons
			if (mouseY > RADIUS_Y / 5 && mouseY < RADIUS_Y * 7 / 5) {
				// Header hit boxes from the left are pause, refresh, sound and music. On a
				// 480-wide screen they span x 7–43, 51–87, 94–130 and 138–174, all within y 6–46.
				if (mouseX > RADIUS_X / 4 && mouseX < RADIUS_X * 29 / 20) {

					// setPause may block until a running match animation ends. The run loop then
					// draws the pause screen.
					if (!isPause)
						setPause(true);
					
					return false;
				} else if (mouseX > RADIUS_X * 17 / 10 && mouseX < RADIUS_X * 29 / 10) {

					refreshMap();
					
					return false;
				} else if (mouseX > RADIUS_X * 63 / 20 && mouseX < RADIUS_X * 87 / 20) {
					// The toggle is drawn and stored at once, so the setting lasts into the next
					// game and the next launch.
					isSoundMute = !isSoundMute;
					canvas.drawBitmap(isSoundMute ? buttons[2] : buttons[3], RADIUS_X * 63 / 20, RADIUS_X / 5, null);
					
					db.execSQL("UPDATE music SET Current_Sound = " + (isSoundMute ? "0" : "1"));
					
					invalidate(RADIUS_X * 63 / 20, RADIUS_Y / 5, RADIUS_X * 87 / 20, RADIUS_Y * 7 / 5);
					return false;
				} else if (mouseX > RADIUS_X * 23 / 5 && mouseX < RADIUS_X * 29 / 5) {
					isMusicMute = !isMusicMute;
					// Background music runs as a separate service; this only starts or stops it.
					if (isMusicMute)
						activity.stopService(new Intent(Home.helpContext.getContext(), SoundServices.class));
				    else
				    	activity.startService(new Intent(Home.helpContext.getContext(), SoundServices.class));
					
					canvas.drawBitmap(isMusicMute ? buttons[4] : buttons[5], RADIUS_X * 23 / 5, RADIUS_X / 5, null);

					db.execSQL("UPDATE music SET Current_Music = " + (isMusicMute ? "0" : "1"));
					
					invalidate(RADIUS_X * 23 / 5, RADIUS_Y / 5, RADIUS_X * 29 / 5, RADIUS_Y * 7 / 5);					

					return false;
				}
				
				// Taps in the header row outside the four buttons do nothing.
				return false;
			}
									
			//Select fruits
			mouseX -= OUTER_X;
			mouseY -= OUTER_Y;
			
			// Cell index from the tap. On the example, a tap at (150, 200) becomes (108, 109)
			// after the margin, and 108 / 67 = 1 and 109 / 74 = 1 give cell (1, 1).
			int cY = (int) (mouseY / (DIAMETER_Y + SPACE_Y));
			int cX = (int) (mouseX / (DIAMETER_X + SPACE_X));			
			
			if (cY >= 0 && cY < SIZE_Y && cX >= 0 && cX < SIZE_X) {											
				// Empty cells (value -1) ignore taps. The bounds test below also ignores taps in
				// the gaps between fruits.
				if (fruits[cY][cX].getValue() != -1) {
					//Only detect mouse in the fruit itself
					if (mouseX > fruits[cY][cX].getX() - OUTER_X && 
							mouseX < fruits[cY][cX].getX() + DIAMETER_X - OUTER_X && 
							mouseY > fruits[cY][cX].getY() - OUTER_Y && 
							mouseY < fruits[cY][cX].getY() + DIAMETER_Y - OUTER_Y) {
						//Draw selector
						canvas.drawRect(fruits[cY][cX].getX() - 1, fruits[cY][cX].getY() - 1, 
								fruits[cY][cX].getX() + DIAMETER_X, fruits[cY][cX].getY() + DIAMETER_Y, 
								selector);
						
						//Record start fruit
						if (clicked % 2 == 0) {
							invalidate();
	
							// The first pick only stores its location and kind; the selector just
							// drawn marks it.
							startLocation = fruits[cY][cX].getLocation();
							prevFruit = fruits[cY][cX].getValue();
							
							if (!isSoundMute)
								sound.play(soundId[0], 1, 1, 1, 0, 1);						
							
						//Record end fruit and do find path algorithm
						} else if (clicked % 2 == 1) {							
							// The second tap removes both outlines before deciding anything.
							goalLocation = fruits[cY][cX].getLocation();
							clearSelection();
							
							// Different kinds end the attempt. clicked still advances, so the next
							// tap starts a new pair.
							if (prevFruit != fruits[cY][cX].getValue()) {
								prevFruit = -1;
								clicked++;
								return false;
							}							
							
							//Get Fruit coordinations for AStarNode conversion
							int cStartY = (startLocation.y - OUTER_Y) / (DIAMETER_Y + SPACE_Y);
							// Turns the stored start location back into a cell index: the example
							// cell at (109, 165) gives (165 - 91) / 74 = 1 and (109 - 42) / 67 =
							// 1.
							int cStartX = (startLocation.x - OUTER_X) / (DIAMETER_X + SPACE_X);								
							
							//Initialize the start and goal nodes, since they are not set when generate map 							
							aStarNodes[cStartY + 1][cStartX + 1] = new AStarNode();
							aStarNodes[cY + 1][cX + 1] = new AStarNode();
							aStarNodes[cStartY + 1][cStartX + 1].setLocation(startLocation);
							aStarNodes[cY + 1][cX + 1].setLocation(goalLocation);
							
							AStarNode.genNeighbors(aStarNodes);
							
							// A running match draws along this path and scores by it: let it finish first.
							while (matchThread != null && matchThread.isAlive()) {
								//Wait for match thread to stop
							}
							if (path != null)							
								path.clear();
							
							// The cast relies on findPath returning a LinkedList. The route's node
							// count later scales the score.
							path = (LinkedList<AStarNode>) aStarSearch.findPath(aStarNodes[cStartY + 1][cStartX + 1], aStarNodes[cY + 1][cX + 1]);							
							
							// No route: both temporary nodes are removed again, so those occupied
							// cells stay blocked for later searches.
							if (path == null || path.size() == 0) {
								//Remove neighbors of the 2 nodes above
								aStarNodes[cStartY + 1][cStartX + 1].getNeighbors().clear();
								aStarNodes[cY + 1][cX + 1].getNeighbors().clear();
								
								//Empty the 2 nodes above
								aStarNodes[cStartY + 1][cStartX + 1] = null;
								aStarNodes[cY + 1][cX + 1] = null;
								
								//Generate the neighbors of remaining nodes
								AStarNode.genNeighbors(aStarNodes);
							} else {
								// On success the nodes stay, so these cells are open to later
								// routes. Their values become -1 before the animation starts, so
								// they cannot be picked again meanwhile.
								lineColor = lineColors[fruits[cStartY][cStartX].getValue()];
								
								fruits[cStartY][cStartX].setValue(-1);
								fruits[cY][cX].setValue(-1);
								
								matchThread = new Thread(matchRunnable);
								matchThread.start();
							}													
						}				
						
						// Counts the tap for a first pick and for a second pick of the same kind;
						// the different-kind case counted itself above.
						clicked++;
					}
				}
			}
			
			return super.onTouchEvent(event);
		}
			
		return false;
	}
		
	/**
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Loops until the activity finishes or the game ends. Each pass either blocks in pauseGame
		// or makes one timer tick.
		while (!activity.isFinishing()) {
			
			// Pausing is acted on only during live play, when the countdown value is -2.
			if (isPause && countdownAnim.getCountdown() == -2) {
				pauseGame();									
			} else {			
								
				try {			
					Thread.sleep(1000 / divider);						
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}	
				
				timerBar.setColor(Color.rgb(80, 109, 2));
				// Dark green covers the elapsed part from the right. The left edge is 45 + time *
				// 390 / 3600 on a 480-wide screen at stage 1, so full time gives 435, the bar's
				// right end, and half time gives 240.
				canvas.drawRect(new Rect(RADIUS_X * 3 / 2 + time * (screenSize.widthPixels - RADIUS_X * 3) / (timerDiv * divider), screenSize.heightPixels * 23 / 24, 
						screenSize.widthPixels - RADIUS_X * 3 / 2, screenSize.heightPixels * 23 / 24 + RADIUS_X / 4), timerBar);
				
				postInvalidate();
				
				// time drops only after the countdown, so the countdown costs no play time. The
				// post-decrement ends the game on the tick that finds time at 0, which is the
				// 3601st tick at stage 1.
				if (countdownAnim.getCountdown() == -2 && time-- == 0) {	
					isPlay = false;
					
					// The match thread may still be adding score, so waiting first keeps the
					// stored and shown score complete.
					while (matchThread != null && matchThread.isAlive()) {
						//Wait for match thread to stop
					}
						
					if (score > lowestScore) {
						// Dialog work must run on the UI thread. This thread only schedules it and
						// goes on to draw the game-over panel.
						activity.runOnUiThread(new Runnable() {								
							@Override
							public void run() {
								//Get customize Dialog
								final EditText input = new EditText(activity);
								input.setText(playerName);
								input.selectAll();
								
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								// The OK button has no listener of its own. Its default dismiss
								// triggers the dismiss listener below, which does the validation.
								builder.setTitle("Player Name").setMessage("Enter your name:").setView(input).setPositiveButton("OK", null);
								final AlertDialog alertDialog = builder.create();									
								
								//Prevent Dialog dismiss
								alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Every dismissal, by OK or otherwise, passes through this
										// check, and a rejected name reopens the same dialog with
										// an error.
										playerName = input.getText().toString().trim();
										
										if (playerName.equals("")) {
											input.setError("Please enter a non-empty name");
											alertDialog.show();
										} else if (playerName.length() < 3 || playerName.length() > 25) {
											input.setError("Name must be between 3 - 25 characters");
											alertDialog.show();
										} else {
											// Both branches replace the lowest row with this
											// score; only the second also re-reads lowestScore.
											if (score > highscore) {
												// Removes the row with the lowest score before
												// inserting. On an empty table nothing is removed.
												db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Id = (SELECT Id FROM " + TABLE_NAME + " ORDER BY Score ASC LIMIT 1)");
												db.execSQL("INSERT INTO " + TABLE_NAME + "(Name, Score) VALUES(?, ?)", new Object[]{playerName, score});					
											} else {
												db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Id = (SELECT Id FROM " + TABLE_NAME + " ORDER BY Score ASC LIMIT 1)");
												db.execSQL("INSERT INTO " + TABLE_NAME + "(Name, Score) VALUES(?, ?)", new Object[]{playerName, score});
										
												// Ascending order puts the new smallest score in the
												// first row.
												cursor = db.rawQuery("SELECT * FROM high_score ORDER BY Score ASC", null);																
												
												if (cursor.moveToFirst())
													lowestScore = cursor.getInt(cursor.getColumnIndex("Score"));
												
												cursor.close();										
											}
									
											// Stores the accepted name to prefill the next game's
											// dialog.
											db.execSQL("UPDATE Player SET PlayerName = ?", new Object[]{playerName});												
										}
									}
								});
							
								alertDialog.show();
							}
						});
					} 
					
					// Drawn right after the dialog is scheduled. The loop then exits, which ends
					// this timer thread until playGame starts another.
					gameOver();
					postInvalidate();
					break;
				}
				
				// On -1 this thread waits 200 ms and then sets -2, the value that lets time run
				// and lets fruit taps through.
				if (countdownAnim.getCountdown() == -1) {
					//Wait for draw thread to refresh the countdown image
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					countdownAnim.setCountdown(-2);
				}
								
			}
		}
	}
	
    /**
     * Draws the off-screen bitmap first and the countdown on top, so the countdown is never
     * painted into bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	canvas.drawBitmap(bitmap, 0, 0, null);
    	countdownAnim.draw(canvas);
    }
        
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// The screen is gone: wake the timer thread, so that it ends, and close the database.
    	timer.interrupt();
    	db.close();
    }
    
    public boolean isPlay() {
    	return isPlay;
	}

	public boolean isPause() {
		return isPause;
	}

	public int getCountdown() {
		return countdownAnim.getCountdown();
	}

	/**
	 * Ignored while already paused. Otherwise it waits for any match animation, so the line and
	 * score are finished before the pause screen covers the board.
	 */
	public void setPause(boolean pause) {
		if (!isPause) {			
			while (matchThread != null && matchThread.isAlive()) {
				//Wait for match thread to stop
			}
			
			isPause = pause;
		}
	}
    
    /**
     * Called by run on the timer thread. It dims the board, draws the pause panel and blocks that
     * thread until resumeGame signals.
     */
    public void pauseGame() {
    	
    	/**
    	 * If you call lock.lock() twice or more, finally, you will have to call lock.unlock() twice or more.
    	 * Else, if you call lock.unlock more, the IllegalMonitorStateException will be thrown.
    	 */
    	lock.lock();
    	
    	try {														
			canvas.drawRect(0, 0, screenSize.widthPixels, screenSize.heightPixels, wrapper);
			
			text.setTextSize(RADIUS_X);
			// The title sits two text heights above the screen centre.
			canvas.drawText("Game Paused", (screenSize.widthPixels - text.measureText("Game Paused")) / 2, 
					screenSize.heightPixels / 2 - text.getTextSize() * 2, text);
			
			//Draw resume button
			canvas.drawBitmap(buttons[9], (screenSize.widthPixels - buttons[9].getWidth()) / 2, screenSize.heightPixels / 2 - RADIUS_Y * 3 / 2, null);
			
			//Draw exit button
			canvas.drawBitmap(buttons[8], (screenSize.widthPixels - buttons[9].getWidth()) / 2, screenSize.heightPixels / 2 + RADIUS_Y, null);
			
			postInvalidate();
			
			// Loop rather than await once, so a spurious wakeup does not resume the game.
			// resumeGame clears isPause under the same lock before signalling; a finishing activity
			// ends the wait, and run's loop with it.
			while (isPause && !activity.isFinishing()) 
				condition.await();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Runs on the UI thread from the resume button. It redraws the whole board from fruits,
	 * restarts the countdown from 3 and wakes the timer thread.
	 */
	public void resumeGame() {
		
		lock.lock();
		
		try {					
			isPause = false;
			// Resets pick state, since clearing the screen also removed any selector outline.
			clicked = 0;

			clearScreen();
			drawHeader();
			drawFruits();
			
			countdownAnim.setCountdown(3);						
			
			postInvalidate();
											
			condition.signalAll();			
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Draws the header icons at the same x positions that onTouchEvent tests.
	 */
	private void drawButtons() {
		
		paint.setColor(Color.rgb(200, 200, 100));
		
		//Draw pause button
		canvas.drawBitmap(buttons[0], RADIUS_X / 4, RADIUS_X / 5, null);
	
		//Draw reset button
		canvas.drawBitmap(refBtns[refresh], RADIUS_X * 17 / 10, RADIUS_X / 5, null);
		
		//Draw sound button
		canvas.drawBitmap(isSoundMute ? buttons[2] : buttons[3], RADIUS_X * 63 / 20, RADIUS_X / 5, null);
		
		//Draw music button
		canvas.drawBitmap(isMusicMute ? buttons[4] : buttons[5], RADIUS_X * 23 / 5, RADIUS_X / 5, null); 
	}
	
	/**
	 * First fills the button area with paint, 4/3 RADIUS_Y tall against the 6/5 image (44 px
	 * against 39 on the example). This way the pressed image, drawn one pixel lower, leaves no
	 * trace of the unpressed one.
	 */
	private void drawButtonPublish(Bitmap button, boolean isPressed) {
		//Draw bounding box at button position
		canvas.drawRect((screenSize.widthPixels - RADIUS_X * 6) / 2, (screenSize.heightPixels + RADIUS_Y * 2) / 2, 
				(screenSize.widthPixels - RADIUS_X * 6) / 2 + RADIUS_X * 6, (screenSize.heightPixels + RADIUS_Y * 2) / 2 + RADIUS_Y * 4 / 3, paint);
		
		//Draw publish button
		canvas.drawBitmap(button, (screenSize.widthPixels - RADIUS_X * 6) / 2, (screenSize.heightPixels + RADIUS_Y * 9 / 4) / 2 + (isPressed ? 1 : 0), null);
		
		//Draw text
		text.setColor(Color.WHITE);
		canvas.drawText("Publish", (screenSize.widthPixels - text.measureText("Publish") + RADIUS_X) / 2, 
				(screenSize.heightPixels + RADIUS_Y * 2) / 2 + text.getTextSize() * 4 / 3 + (isPressed ? 1 : 0), text);
	}
	
	/**
	 * Draws score, stage and a full timer bar. The stage label's area is cleared before the label
	 * is written.
	 */
	private void drawHeader() {				
		drawButtons();
		
		text.setColor(Color.WHITE);
		
		//Draw score placeholder
		text.setTextSize(RADIUS_X * 3 / 4);
		canvas.drawText(txtScore, screenSize.widthPixels - text.measureText(txtScore) - RADIUS_X / 4, text.getTextSize() * 3 / 2, text);	
		
		//Draw stage number
		txtStage = "Stage " + stage;
		canvas.drawRect((screenSize.widthPixels - text.measureText(txtStage)) / 2, RADIUS_X / 2, (screenSize.widthPixels + text.measureText(txtStage)) / 2, text.getTextSize() * 3 / 2 + text.getTextSize() / 4, fillEraser);
		canvas.drawText(txtStage, (screenSize.widthPixels - text.measureText(txtStage)) / 2, text.getTextSize() * 3 / 2, text);
		
		//Draw timer bar
		timerBar.setColor(Color.WHITE);
		// A white frame 2 px larger on every side, then the full bright bar. run later paints the
		// elapsed part darker.
		canvas.drawRect(RADIUS_X * 3 / 2 - 2, screenSize.heightPixels * 23 / 24 - 2, screenSize.widthPixels - RADIUS_X * 3 / 2 + 2, screenSize.heightPixels * 23 / 24 + RADIUS_X / 4 + 2, timerBar);
		
		timerBar.setColor(Color.rgb(154, 246, 24));
		canvas.drawRect(RADIUS_X * 3 / 2, screenSize.heightPixels * 23 / 24, screenSize.widthPixels - RADIUS_X * 3 / 2, screenSize.heightPixels * 23 / 24 + RADIUS_X / 4, timerBar);
		
	}
	
	//Draw fruits
	private void drawFruits() {
		
		// Redraws every occupied cell; it is used after the pause screen has covered the board.
		for (int i = 0; i < SIZE_Y; ++i)
			for (int j = 0; j < SIZE_X; ++j) {
				if (fruits[i][j].getValue() != -1) {
					canvas.drawBitmap(fruitsImgs[fruits[i][j].getValue()], fruits[i][j].getX(), fruits[i][j].getY(), null);
				}
			}
	}
	
	private void clearScreen() {
    	
		//Fill surface with eraser
		canvas.drawRect(0, 0, screenSize.widthPixels, screenSize.heightPixels, fillEraser);
	}
	
	/**
	 * Starts a game at stage 1 with score 0: a new map, a countdown from 3 and a new timer thread.
	 * It is called from the constructor and from the play-again button.
	 */
	private void playGame() {
		
		stage = 1;
		score = 0;
		isHighscore = false;
		prevFruit = -1;
		
		clicked = 0;
		// timerDiv must be reset before generateMap, which derives time from it.
		timerDiv = 60;
		
		clearScreen();		
		drawButtons();
		
		//Generate the map
		generateMap();
		
		countdownAnim.setCountdown(3);
		
		timer = new Thread(this);
		timer.start();
		
		isPlay = true;
		isPause = false;
	}
	
	//Construct data for Render Thread to draw
 		private void gameOver() {
 			// Runs on the timer thread when a game ends. It dims the board and draws a centred
 			// result panel 14 by 10 RADIUS_X in size.
 			canvas.drawRect(0, 0, screenSize.widthPixels, screenSize.heightPixels, wrapper);
 			
 			paint.setColor(Color.WHITE);
 			canvas.drawRoundRect(new RectF((screenSize.widthPixels - RADIUS_X * 14) / 2, (screenSize.heightPixels - RADIUS_X * 10) / 2, 
 					(screenSize.widthPixels + RADIUS_X * 14) / 2, (screenSize.heightPixels + RADIUS_X * 10) / 2), RADIUS_X / 2, RADIUS_X / 2, paint);
 			
 			// Switches touches to the panel with the publish button, for every finished game.
 			isHighscore = true;
 			drawButtonPublish(btnPublish, false);
 			
 			// highscore is raised only in memory here; the database row is written by the name
 			// dialog.
 			if (score > highscore) {
 				txtGameEnd = "Congratulations!";
 				txtHS = "New High Score!";
 				highscore = score;
 			} else {
 				txtGameEnd = "Game Over";
 				txtHS = "Your score is " + score;
 			}
 			
 			text.setColor(TEXT_COLOR);
 			text.setTextSize(RADIUS_X);
 			canvas.drawText(txtGameEnd, (screenSize.widthPixels - text.measureText(txtGameEnd)) / 2, (screenSize.heightPixels - RADIUS_X * 9) / 2 + text.getTextSize() * 3 / 2, text);
 			
 			text.setTextSize(RADIUS_X * 3 / 4);
 			canvas.drawText(txtHS, (screenSize.widthPixels - text.measureText(txtHS)) / 2, (screenSize.heightPixels - text.getTextSize() * 3) / 2, text);
 			canvas.drawText("High score: " + highscore, (screenSize.widthPixels - text.measureText("High score: " + highscore)) / 2, screenSize.heightPixels / 2, text);
 			
 			//Draw back button
 			canvas.drawBitmap(buttons[6], RADIUS_X * 9 / 5, (screenSize.heightPixels + RADIUS_X * 29 / 5) / 2, null);
 			
 			//Draw play again button
 			canvas.drawBitmap(buttons[7], screenSize.widthPixels - RADIUS_X * 31 / 5, (screenSize.heightPixels + RADIUS_X * 29 / 5) / 2, null);
 		}
 		
 		/**
 		 * Acts only when no open session exists. It opens one with login UI, and the callback then
 		 * either asks for publish_actions or fetches the user and posts. When a session is already
 		 * open, a tap does nothing.
 		 */
 		private void beginPublish() {
 			Session session = Session.getActiveSession();
 			if (session == null || !session.isOpened()) {

 				Session.StatusCallback statusCallback = new Session.StatusCallback() {
 					// callback when session changes state
 					@Override
 					public void call(Session session, SessionState state, Exception exception) {
 						if (session.isOpened()) {
 							
 							List<String> permissions = session.getPermissions();
 							if (!permissions.containsAll(PERMISSIONS)) {
 								requestPublishPermissions(session);
 							} else {
 								// Request user data and show the
 								// results
 								Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

 									@Override
 									public void onCompleted(GraphUser user, Response response) {
 										// A failed request, a network error say, has no user to post for.
 										if (user != null)
 											publishFeed(user);
 									}
 								});
 							}
 						}
 					}
 				};

 				Session.openActiveSession(activity, true, statusCallback);				
 			}

 		}

 		private void requestPublishPermissions(Session session) {
 			if (session != null) {
 				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS)
 						.setRequestCode(REAUTH_ACTIVITY_CODE);
 				session.requestNewPublishPermissions(newPermissionsRequest);				
 			}
 		}
 		
 		/**
 		 * Builds the feed story from the final score. Title and description both step through six
 		 * tiers with bounds at 10000, 50000, 150000, 500000 and 1000000, so 60000 falls in the
 		 * Fruit of Kindness tier.
 		 */
 		private void publishFeed(GraphUser user) {
 			if (Session.getActiveSession() != null) {
 				Bundle postParams = new Bundle();
 				postParams.putString("actions", "[{'name':'Beat " + user.getFirstName() + "','link':'https://app.example/game'}]");
 				
 				if (score < 10000)
 					postParams.putString("name", user.getFirstName() + " played Fruit Matching for Android");
 				else if (score < 50000)
 					postParams.putString("name", user.getFirstName() + " achieved \"The Fruit of Goodness\" on Fruit Matching");
 				else if (score < 150000)
 					postParams.putString("name", user.getFirstName() + " achieved \"The Fruit of Kindness\" on Fruit Matching");
 				else if (score < 500000)
 					postParams.putString("name", user.getFirstName() + " achieved \"The Fruit of Peace\" on Fruit Matching");
 				else if (score < 1000000)
 					postParams.putString("name", user.getFirstName() + " achieved \"The Fruit of Joy\" on Fruit Matching");
 				else 
 					postParams.putString("name", user.getFirstName() + " achieved \"The Fruit of Love\" on Fruit Matching");
 				
 					
 				postParams.putString("caption", user.getFirstName() + "'s high score is now: " + score);
 				
 				if (score < 10000) 				
 					postParams.putString("description", "\"Fruit Match\" is a simple but addictive family game. Match the same kind of adjacent fruits by tapping on them.");
 				else if (score < 50000)
 					postParams.putString("description", "The Fruit of Goodness, makes your spirit well every day.");
 				else if (score < 150000)
 					postParams.putString("description", "The Fruit of Kindness, fills our minds with kindness toward all living beings.");
 				else if (score < 500000)
 					postParams.putString("description", "The Fruit of Peace, forgets about the past and live in peace.");
 				else if (score < 1000000)
 					postParams.putString("description", "The Fruit of Joy, brings eternal joys with extremely entertaining as well.");
 				else
 					postParams.putString("description", "The Fruit of Love, gives powerful love, exceptionally wise, lives happily and brings great change to the world.");
 				postParams.putString("link", "https://app.example/game");
 				postParams.putString("picture", "http://img.example/logo.png");
 				
 				// The outcome is shown by toast: a post id means posted, no id or a cancel
 				// exception means cancelled, and anything else is an error.
 				WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), postParams)
 						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

 							@Override
 							public void onComplete(Bundle values, FacebookException error) {
 								if (error == null) {		
 									// When the story is posted, echo the success
 									final String postId = values.getString("post_id");
 									if (postId != null) {
 										Toast.makeText(activity, "Posted story", Toast.LENGTH_SHORT).show();
 									} else {
 										// User clicked the Cancel button
 										Toast.makeText(activity.getApplicationContext(), "Post cancelled", Toast.LENGTH_SHORT).show();
 									}
 								} else if (error instanceof FacebookOperationCanceledException) {
 									// User clicked the "x" button
 									Toast.makeText(activity.getApplicationContext(), "Post cancelled", Toast.LENGTH_SHORT).show();
 								} else {
 									// Generic, ex: network error
 									Toast.makeText(activity.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
 								}
 								// Posted or not, the session and its token are cleared, so the next
 								// publish asks to log in again.
 								Session.getActiveSession().closeAndClearTokenInformation();
 							}
 						}).build();
 				feedDialog.show();
 			}
 		}
 		
 		/**
 		 * Sets up a new stage. It resets counters, draws the header, rebuilds the node grid and
 		 * deals 4 of each of the 12 fruits into the 48 cells.
 		 */
 		private void generateMap() {
 			int[] counter = new int[FRUIT_RES.length];
 			
 			totalFruits = 48;
 			refresh = 3;
 			// 3600 ticks at stage 1 (60 * 60), and 3000 from stage 3, where timerDiv is 50.
 			time = timerDiv * divider;
 			
 			// Ten digits, zero-padded: a score of 150 shows as 0000000150.
 			txtScore = String.format("%010d", score);			
 			drawHeader();	
 			
 			//Generate fruits map, and dummy path finding nodes
			for (int i = 0; i < SIZE_Y + 2; ++i)
				for (int j = 0; j < SIZE_X + 2; ++j) 
					
					//Create the first and last row of dummy nodes
					if (i == 0 || i == SIZE_Y + 1) {								
						// Border nodes are made once and kept across stages, placed one pitch
						// outside the grid. Row 0, column 0 lies at (42 - 67, 91 - 74) = (-25, 17)
						// on the example.
						if (aStarNodes[i][j] == null) {
							aStarNodes[i][j] = new AStarNode();
							aStarNodes[i][j].setLocation(new Point((j - 1) * (DIAMETER_X + SPACE_X) + OUTER_X, (i - 1) * (DIAMETER_Y + SPACE_Y) + OUTER_Y));
						}
					//Create the first and last column of dummy nodes
					} else if (j == 0 || j == SIZE_X + 1) {
						
						if (aStarNodes[i][j] == null) {
							aStarNodes[i][j] = new AStarNode();
							aStarNodes[i][j].setLocation(new Point((j - 1) * (DIAMETER_X + SPACE_X) + OUTER_X, (i - 1) * (DIAMETER_Y + SPACE_Y) + OUTER_Y));
						}
					} else {
						
						//Just need to clear the root of the node, Garbage collection will clear the rest
						if (aStarNodes[i][j] != null) {
							// Every interior node is removed, so cells emptied in the last stage
							// are blocked again on the full new board.
							aStarNodes[i][j].getNeighbors().clear();
							aStarNodes[i][j] = null;
						}						
					}
			
			for (int i = 0; i < SIZE_Y; ++i) {
				for (int j = 0; j < SIZE_X; ++j) {					
					// Rejection sampling: a kind that already has 48 / 12 = 4 fruits is drawn
					// again by stepping j back. Its counter still grows past 4, which the >= test
					// allows. Since 12 kinds of 4 fill exactly 48 cells, every kind ends with
					// exactly 4.
					fruits[i][j].setValue((int) (Math.random() * FRUIT_RES.length));

					if (counter[fruits[i][j].getValue()]++ >= (48 / FRUIT_RES.length)) {
						--j;
					} else {
						canvas.drawBitmap(fruitsImgs[fruits[i][j].getValue()], fruits[i][j].getX(), fruits[i][j].getY(), null);
					}
				}
			}
			
			// Rebuilds neighbours for the new node grid, in which only the border ring has nodes.
			AStarNode.genNeighbors(aStarNodes);
		}
 		
 		/**
 		 * Shuffles the kinds among the occupied cells, up to 3 times a stage. Emptied cells stay
 		 * empty, so the node grid needs no change.
 		 */
 		private void refreshMap() {
 			
 			if (refresh == 0)
 				return;	
 			
 			//Clear selection
 			if (clicked % 2 != 0) {
 				// A pending first pick is dropped and its outline erased, since its cell may get
 				// another kind.
 				clicked = 0;
 				canvas.drawRect(startLocation.x - 1, startLocation.y - 1, 
 						startLocation.x + DIAMETER_X, startLocation.y + DIAMETER_Y, 
 						strokeEraser);
 			}
 			
 			int[] counter = new int[FRUIT_RES.length];	
 			// Four slots per kind are enough, because generateMap deals exactly 4 of each kind and
 			// matches only remove fruits.
 			int[][] iY = new int[FRUIT_RES.length][48 / FRUIT_RES.length];	
 			int[][] jX = new int[FRUIT_RES.length][48 / FRUIT_RES.length];
 			
 			//Re-arrange fruits map
 			for (int i = 0; i < SIZE_Y; ++i)
 				for (int j = 0; j < SIZE_X; ++j) {
 					if (fruits[i][j].getValue() != -1) {
 						// Records each occupied cell's row and column under its kind; counter ends
 						// as the number of each kind left.
 						iY[fruits[i][j].getValue()][counter[fruits[i][j].getValue()]] = i;
 						jX[fruits[i][j].getValue()][counter[fruits[i][j].getValue()]] = j;
 						counter[fruits[i][j].getValue()]++;
 					}
 				}
 			
 			//Swapping needs at least two kinds of fruits left on the map
 			int kinds = 0;
 			for (int i = 0; i < FRUIT_RES.length; ++i)
 				if (counter[i] != 0)
 					kinds++;
 			// With only one kind left there is no swap partner, and the retry loop below could not
 			// finish. In that case the refresh is not used up.
 			if (kinds < 2)
 				return;
 			
 			//Swap
 			for (int i = 0; i < FRUIT_RES.length; ++i)
 				for (int j = 0; j < counter[i]; ++j) {
 					// Each cell of kind i swaps with a random cell of another kind still on the
 					// board. Picking the same kind or an absent kind retries by stepping j back.
 					int r1 = (int) (Math.random() * FRUIT_RES.length);
 					if (i == r1 || counter[r1] == 0) {
 						--j;
 					} else {
 						int r2 = (int) (Math.random() * counter[r1]);
 						fruits[iY[i][j]][jX[i][j]].setValue(r1);
 						fruits[iY[r1][r2]][jX[r1][r2]].setValue(i);
 						
 						canvas.drawRect(fruits[iY[i][j]][jX[i][j]].getX() - 1, fruits[iY[i][j]][jX[i][j]].getY() - 1, fruits[iY[i][j]][jX[i][j]].getX() + DIAMETER_X, fruits[iY[i][j]][jX[i][j]].getY() + DIAMETER_Y, fillEraser);
 						canvas.drawBitmap(fruitsImgs[r1], fruits[iY[i][j]][jX[i][j]].getX(), fruits[iY[i][j]][jX[i][j]].getY(), null);
 					
 						canvas.drawRect(fruits[iY[r1][r2]][jX[r1][r2]].getX() - 1, fruits[iY[r1][r2]][jX[r1][r2]].getY() - 1, fruits[iY[r1][r2]][jX[r1][r2]].getX() + DIAMETER_X, fruits[iY[r1][r2]][jX[r1][r2]].getY() + DIAMETER_Y, fillEraser);
 						canvas.drawBitmap(fruitsImgs[i], fruits[iY[r1][r2]][jX[r1][r2]].getX(), fruits[iY[r1][r2]][jX[r1][r2]].getY(), null);
 						
 						// The position records swap too, so iY and jX keep listing each kind's
 						// current cells. Cell A goes from i to r1, and r1's slot r2 now points at
 						// A. i's slot j points at B, which now holds i.
 						int temp = iY[r1][r2];
 						iY[r1][r2] = iY[i][j];
 						iY[i][j] = temp;
 						
 						temp = jX[r1][r2];
 						jX[r1][r2] = jX[i][j];
 						jX[i][j] = temp;
 					}					
 				}
 			
 			// Decremented after the shuffle, and the icon is redrawn from the new count, so
 			// refBtns[2] shows after the first use.
 			--refresh;
 			canvas.drawBitmap(refBtns[refresh], RADIUS_X * 17 / 10, RADIUS_X / 5, null);
 		}

 		/**
 		 * Erases both selector outlines with strokeEraser, whose stroke width matches the
 		 * selector's.
 		 */
 		private void clearSelection() {
 			canvas.drawRect(startLocation.x - 1, startLocation.y - 1, 
 					startLocation.x + DIAMETER_X, startLocation.y + DIAMETER_Y, strokeEraser);
 			canvas.drawRect(goalLocation.x - 1, goalLocation.y - 1, 
 					goalLocation.x + DIAMETER_X, goalLocation.y + DIAMETER_Y, strokeEraser);
 		}
 		
 		private void gainScore() {			
 			// Runs on the match thread. Points are 25 per stage times the route's node count, with
 			// a minimum of 1: a 3-node route at stage 2 adds 2 * 25 * 3 = 150.
 			score += (stage * 25) * (path != null ? (path.size() != 0 ? path.size() : 1) : 1);
 			// Two fruits are gone, so after 24 matches the board is empty and the next stage
 			// begins.
 			totalFruits -= 2;
 			txtScore = String.format("%010d", score);
 			
 			
 			if (!isSoundMute)
 				sound.play(soundId[1], 1, 1, 1, 0, 1);
 			
 			//Draw score
 			canvas.drawRect(screenSize.widthPixels - text.measureText(txtScore) - RADIUS_X / 4, RADIUS_X / 2, 
 					screenSize.widthPixels - RADIUS_X / 4, text.getTextSize() * 3 / 2 + text.getTextSize() / 4, fillEraser);
 			canvas.drawText(txtScore, screenSize.widthPixels - text.measureText(txtScore) - RADIUS_X / 4, text.getTextSize() * 3 / 2, text);
 			
 			// timerDiv falls from 60 at stages 1 and 2 to 10 from stage 45. Stages between
 			// thresholds keep the last value.
 			if (totalFruits == 0) {
 				//Increase stage
 				stage++;
 				
 				//Adjust speed
 				if (stage == 3)
 					timerDiv = 50;
 				else if (stage == 5)
 					timerDiv = 45;
 				else if (stage == 7)
 					timerDiv = 40;
 				else if (stage == 10)
 					timerDiv = 35;
 				else if (stage == 15)
 					timerDiv = 30;
 				else if (stage == 20)
 					timerDiv = 25;
 				else if (stage == 27)
 					timerDiv = 20;
 				else if (stage == 35)
 					timerDiv = 15;
 				else if (stage == 45)
 					timerDiv = 10;
 				
 				// generateMap sets time from the same value again, so the new stage starts with a
 				// full bar.
 				time = timerDiv * divider;
 				
 				// Runs on the match thread, drawing the new board into the shared bitmap.
 				generateMap();
 			}
 		}
 		
 		/**
 		 * Shared by every go-to-main-menu confirmation; it is assigned in the constructor.
 		 */
 		DialogInterface.OnClickListener dialogListener;
}
