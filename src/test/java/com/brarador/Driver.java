package com.brarador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: opens screens the way the app does, and plays rounds of PlayView. */
final class Driver {
	/** Home's button ids: Play, Option, High Score, Credits, Music, Help. */
	static final int PLAY = 4113, OPTION = 4114, HIGH_SCORE = 4115, CREDITS = 4116, MUSIC = 4117, HELP = 4118;

	private static final List<PlayView> rounds = new ArrayList<PlayView>();

	/** The screen that open() started last. */
	static ActivityController<?> opened;

	static Home home() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Taps one of Home's buttons and opens the screen that it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Home home, int button) throws Exception {
		home.findViewById(button).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		opened = controller;
		return controller.get();
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("fruit_matching", 0, null);
	}

	static List<String> rows(String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = db().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.append(i == 0 ? "" : " ").append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens PlayActivity from Home and draws the countdown until play begins. */
	static PlayView play() throws Exception {
		PlayActivity activity = open(home(), PLAY);
		PlayView view = (PlayView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		rounds.add(view);
		countdown(view);
		return view;
	}

	static void countdown(PlayView view) throws InterruptedException {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		while (view.getCountdown() != -2) {
			view.draw(canvas);
			Thread.sleep(5);
		}
	}

	/** A tap as the window delivers it: the up only reaches the view if it took the down. */
	static void tap(PlayView view, float x, float y) {
		Activity activity = (Activity) view.getContext();
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		if (activity.dispatchTouchEvent(down)) {
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		}
		idle();
	}

	/** Presses the back key as the window delivers it, down then up; returns the screens it started. */
	static List<String> back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		List<String> started = new ArrayList<String>();
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			started.add(next.getComponent().getClassName());
		}
		return started;
	}

	static Fruit[][] fruits(PlayView view) throws Exception {
		return (Fruit[][]) get(view, "fruits");
	}

	static void tapFruit(PlayView view, int row, int col) throws Exception {
		Fruit fruit = fruits(view)[row][col];
		tap(view, fruit.getX() + 2, fruit.getY() + 2);
	}

	/** Taps two cells and waits for the match animation, if any, to end. */
	static void match(PlayView view, int row1, int col1, int row2, int col2) throws Exception {
		tapFruit(view, row1, col1);
		tapFruit(view, row2, col2);
		Thread thread = (Thread) get(view, "matchThread");
		if (thread != null) {
			thread.join();
		}
	}

	/** Gives cell (row2, col2) the kind of cell (row1, col1), by swapping, so each kind keeps its count. */
	static void makePair(PlayView view, int row1, int col1, int row2, int col2) throws Exception {
		Fruit[][] fruits = fruits(view);
		int kind = fruits[row1][col1].getValue();
		for (Fruit[] row : fruits) {
			for (Fruit fruit : row) {
				if (fruit.getValue() == kind && fruit != fruits[row1][col1]) {
					fruit.setValue(fruits[row2][col2].getValue());
					fruits[row2][col2].setValue(kind);
					return;
				}
			}
		}
	}

	/** Runs the round's timer out and waits for its thread to end. */
	static void timeUp(PlayView view) throws Exception {
		if (view.isPause()) {
			view.resumeGame();
		}
		countdown(view);
		set(view, "time", 0);
		((Thread) get(view, "timer")).join(5000);
		idle();
	}

	/** Ends every round that a test started and left running. */
	static void endRounds() throws Exception {
		for (PlayView view : rounds) {
			if (view.isPlay() && ((Thread) get(view, "timer")).isAlive()) {
				timeUp(view);
			}
		}
		rounds.clear();
	}

	/** The header's buttons: 0 pause, 1 shuffle, 2 sound, 3 music. */
	static void tapHeader(PlayView view, int button) {
		int radius = view.getWidth() / 16;
		int[] left = {radius / 4, radius * 17 / 10, radius * 63 / 20, radius * 23 / 5};
		tap(view, left[button] + radius / 2, view.getHeight() / 24 * 4 / 5);
	}

	static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The texts of a screen's TextViews, in the order they were added. */
	static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	/** How many fruits of each kind the board holds. */
	static int[] counts(PlayView view) throws Exception {
		int[] counts = new int[12];
		for (Fruit[] row : fruits(view)) {
			for (Fruit fruit : row) {
				if (fruit.getValue() != -1) {
					counts[fruit.getValue()]++;
				}
			}
		}
		return counts;
	}
}
