/*
 * Drives the app under Robolectric from launch through each screen, checking what each screen
 * starts and finishes, what it writes to the fruit_matching database and what it shows. Screens
 * are opened the way the app chains them: a Home button is tapped and the next activity is built
 * from the intent Home started, with Driver doing the taps, the row reads and the rounds. Within a
 * test the database and the shadowed application carry over from step to step, so later assertions
 * see what earlier screens wrote. tearDown ends any round a test left running.
 */
package com.brarador;

import static com.brarador.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

/** One test for each job in JOBS.md, through the app as it joins its screens. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * Its shadow records the services the screens start and stop, which the music assertions read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		// Runs out the timer of every round play() began, joining each timer thread for up to 5 s.
		endRounds();
	}

	@Test
	public void splashFadesInThenOpensHome() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.brarador");
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		long start = SystemClock.uptimeMillis();
		// setup runs create, start and resume, so Splash's fade is already under way when the
		// activity is returned.
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();

		// the fade runs its 1.5 s on the looper's clock before Home is started
		assertTrue(SystemClock.uptimeMillis() - start >= 1500);
		assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeSeedsTheDatabaseOnceAndItsButtonsOpenTheScreens() throws Exception {
		home();
		// The first Home seeds five Admin rows from 5000 down to 1000, one music row and one
		// Player row.
		assertEquals(Arrays.asList("Admin 5000", "Admin 4000", "Admin 3000", "Admin 2000", "Admin 1000"),
				rows("SELECT Name, Score FROM high_score ORDER BY Score DESC"));
		// The two columns are the music and sound switches, both off at first.
		assertEquals(Arrays.asList("0 0"), rows("SELECT Current_Music, Current_Sound FROM music"));
		assertEquals(Arrays.asList(""), rows("SELECT PlayerName FROM Player"));

		int[] buttons = {PLAY, OPTION, HIGH_SCORE, CREDITS, HELP};
		Class<?>[] screens = {PlayActivity.class, Option.class, HighScore.class, Credits.class, Help.class};
		for (int i = 0; i < buttons.length; i++) {
			// A fresh Home each time runs its setup again; the row counts checked below stay the
			// same, which shows the seeding happens only once.
			Home home = home();
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertTrue(home.isFinishing());
		}
		assertEquals(5, rows("SELECT * FROM high_score").size());
		assertEquals(1, rows("SELECT * FROM music").size());
		assertEquals(1, rows("SELECT * FROM Player").size());

		Home home = home();
		// An empty list means the back key started no screen; it only opened the exit dialog.
		assertEquals(Arrays.asList(), back(home));
		assertFalse(home.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to exit?", shadowOf(dialog).getMessage());
		shadowOf(app).clearStartedServices();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
		// Confirming the exit finishes Home and stops SoundServices.
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void musicButtonPlaysTheLoopAndScreensHandItOn() throws Exception {
		// Registers the loop's resource with ShadowMediaPlayer, giving it a 2000 ms duration and
		// no preparation delay, so the service's player can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.brarador/" + R.raw.schnuffel),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<Home> homeController = Robolectric.buildActivity(Home.class).setup();
		ImageButton music = homeController.get().findViewById(MUSIC);
		// With music off, the tap turns it on: it shows the unmuted image, stores 1 and starts
		// SoundServices.
		music.performClick();
		assertEquals(R.drawable.bgm_unmute, shadowOf(music.getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("1"), rows("SELECT Current_Music FROM music"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SoundServices.class.getName(), started.getComponent().getClassName());

		// The service is built from the very intent Home started, then given one start command.
		SoundServices service = Robolectric.buildService(SoundServices.class, started).create().startCommand(0, 1).get();
		assertTrue(service.player.isPlaying());
		assertTrue(service.player.isLooping());
		assertEquals(R.raw.schnuffel, shadowOf(service.player).getSourceResId());

		// Leaving the app stops the music and coming back starts it; Home to Option keeps it.
		while (shadowOf(app).getNextStoppedService() != null) {
			// Home.onCreate stopped the music while it was off
		}
		// Pausing Home stops the music and resuming starts it again.
		homeController.pause();
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		homeController.resume();
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		homeController.get().findViewById(OPTION).performClick();
		Intent toOption = shadowOf(homeController.get()).getNextStartedActivity();
		// Only started services are cleared at the next step, so the null stop checked after
		// Option opens also covers Home's pause, stop and destroy after the Option tap: the move
		// from Home to Option neither stops nor starts the music.
		homeController.pause().stop().destroy();
		shadowOf(app).clearStartedServices();
		ActivityController<Option> option = Robolectric.buildActivity(Option.class, toOption).setup();
		assertNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(app).getNextStartedService());
		// Option stops and restarts the music on pause and resume, as Home does.
		option.pause();
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		option.resume();
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Home home = home();
		music = home.findViewById(MUSIC);
		// With music on, the tap turns it off: the muted image, and 0 stored.
		music.performClick();
		assertEquals(R.drawable.bgm_mute, shadowOf(music.getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("0"), rows("SELECT Current_Music FROM music"));
		service.onDestroy();
		// onDestroy releases the player, which leaves it in MediaPlayer's END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.player).getState());
	}

	@Test
	public void optionsSwitchesStoreTheirColumnsAndBackReturnsHome() throws Exception {
		Option option = open(home(), OPTION);
		ImageButton bgm = option.findViewById(4626), sound = option.findViewById(4627), back = option.findViewById(4628);
		// The Back button's click sound follows the stored sound switch, so it is off while
		// Current_Sound is 0 and on once the switch is tapped.
		assertFalse(back.isSoundEffectsEnabled());

		sound.performClick();
		assertEquals(R.drawable.sound_unmute, shadowOf(sound.getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("0 1"), rows("SELECT Current_Music, Current_Sound FROM music"));
		assertTrue(back.isSoundEffectsEnabled());

		bgm.performClick();
		assertEquals(R.drawable.bgm_unmute, shadowOf(bgm.getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("1 1"), rows("SELECT Current_Music, Current_Sound FROM music"));
		// Turning the music on from Option starts SoundServices at once.
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		back.performClick();
		assertEquals(Home.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
		assertTrue(option.isFinishing());

		option = open(home(), OPTION);
		// The back key does what the Back button does: it starts Home and finishes Option.
		assertEquals(Arrays.asList(Home.class.getName()), back(option));
		assertTrue(option.isFinishing());
	}

	@Test
	public void highScoresListTheStoredScoresHighestFirst() throws Exception {
		Home home = home();
		// 60000 is above every seeded score, so the new row ranks first.
		db().execSQL("INSERT INTO high_score(Name, Score) VALUES('Tester', 60000)");
		HighScore highScore = open(home, HIGH_SCORE);
		List<String> texts = texts(highScore.findViewById(R.id.rlHighScore));
		// The title comes first, then a rank and name text and a score text for each row, highest
		// score first; only the first score text carries a suffix here.
		assertEquals(Arrays.asList("High Score", "1.  Tester", "60000 - Kindness", "2.  Admin", "5000", "3.  Admin", "4000",
				"4.  Admin", "3000", "5.  Admin", "2000", "6.  Admin", "1000"), texts);

		// The button with id 5138 returns to Home and finishes the screen.
		highScore.findViewById(5138).performClick();
		assertEquals(Home.class.getName(), shadowOf(highScore).getNextStartedActivity().getComponent().getClassName());
		assertTrue(highScore.isFinishing());
		assertEquals(Arrays.asList(Home.class.getName()), back(open(home(), HIGH_SCORE)));
	}

	@Test
	public void aboutShowsTheFruitsAndTheirDescriptions() throws Exception {
		Credits credits = open(home(), CREDITS);
		GalleryFlow gallery = credits.findViewById(R.id.AboutGal);
		assertEquals(12, gallery.getAdapter().getCount());
		ImageView picture = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// Shape 1 means a square picture, so the whole bitmap is a third taller than it is wide.
		assertReflected(picture, 1);

		// Clicking position 3 opens a dialog with that fruit's name and description.
		gallery.performItemClick(null, 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Strawberry", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("One of the healthiest fruits"));

		View hand = (View) get(credits, "handLeft");
		idle();
		assertNotNull(hand.getParent());
		gallery.setSelection(2);
		idle();
		// The hand view is in the layout at first and gone once the selection is set to 2.
		assertNull(hand.getParent());

		credits.findViewById(5394).performClick();
		assertEquals(Home.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(Home.class.getName()), back(open(home(), CREDITS)));
	}

	@Test
	public void helpShowsTheHelpPages() throws Exception {
		Help help = open(home(), HELP);
		GalleryFlow gallery = help.findViewById(R.id.HelpGal);
		assertEquals(8, gallery.getAdapter().getCount());
		// The last of the 8 pages is a third taller than it is wide, before its reflection is
		// added.
		assertReflected((ImageView) gallery.getAdapter().getView(7, null, gallery), 4f / 3);

		help.findViewById(8209).performClick();
		assertEquals(Home.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(Home.class.getName()), back(open(home(), HELP)));
	}

	@Test
	public void aRoundMatchesTwoFruitsOfOneKindAndScores() throws Exception {
		home();
		// Turning the sound switch on makes the match play its sound effect, checked below.
		db().execSQL("UPDATE music SET Current_Sound = 1");
		PlayView view = play();
		int[] four = new int[12];
		Arrays.fill(four, 4);
		// A new board holds four fruits of each of the 12 kinds, 48 cells in all.
		assertArrayEquals(four, counts(view));

		int time = (Integer) get(view, "time");
		makePair(view, 0, 0, 0, 1);
		match(view, 0, 0, 0, 1);
		assertTrue(shadowOf((SoundPool) get(view, "sound")).wasResourcePlayed(R.raw.squeaky));

		Fruit[][] fruits = fruits(view);
		assertEquals(-1, fruits[0][0].getValue());
		assertEquals(-1, fruits[0][1].getValue());
		// Two neighbouring cells in stage 1 score 25.
		assertEquals(25, get(view, "score"));
		// The round's timer has counted down since play began.
		assertTrue((Integer) get(view, "time") < time);
	}

	@Test
	public void headerControlsShufflePauseAndSwitchSound() throws Exception {
		PlayView view = play();
		tapHeader(view, 1);
		// A new round allows three shuffles, and each tap uses one.
		assertEquals(2, get(view, "refresh"));

		tapHeader(view, 2);
		tapHeader(view, 3);
		// Sound and music were both off, so the two taps leave both columns at 1 and the music tap
		// starts the service.
		assertEquals(Arrays.asList("1 1"), rows("SELECT Current_Music, Current_Sound FROM music"));
		assertEquals(SoundServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		tapHeader(view, 0);
		assertTrue(view.isPause());
		int radiusY = view.getHeight() / 24;
		// The resume control sits one twenty-fourth of the height above the centre: for a
		// 480-pixel-high view that is y = 240 - 20 = 220.
		tap(view, view.getWidth() / 2, view.getHeight() / 2 - radiusY);
		assertFalse(view.isPause());
		// Resuming begins a new countdown from 3 before play goes on.
		assertEquals(3, view.getCountdown());

		countdown(view);
		PlayActivity activity = (PlayActivity) view.getContext();
		// Only the key's down event is sent; it pauses the round and opens the main-menu dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isPause());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want go to main menu?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// the system destroys the finished screen: the paused round's timer ends with it
		Thread timer = (Thread) get(view, "timer");
		// opened is the PlayActivity controller that play() built through open().
		opened.pause().stop().destroy();
		timer.join(5000);
		// The join is bounded to 5 s so a timer that never ends fails the test instead of hanging
		// it.
		assertFalse(timer.isAlive());
	}

	@Test
	public void timeUpShowsTheResultAndStoresANewHighScore() throws Exception {
		home();
		// the oldest row holds the top score
		db().execSQL("UPDATE high_score SET Score = 6 - Score / 1000");
		PlayView view = play();
		makePair(view, 0, 0, 0, 1);
		match(view, 0, 0, 0, 1);
		timeUp(view);

		assertFalse(view.isPlay());
		// A score above the lowest stored one ends the round with Congratulations.
		assertEquals("Congratulations!", get(view, "txtGameEnd"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter your name:", shadowOf(prompt).getMessage());
		((EditText) shadowOf(prompt).getView()).setText("Tester");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The new row takes the place of the lowest score, 1, so five rows remain.
		assertEquals(Arrays.asList("Tester 25", "Admin 5", "Admin 4", "Admin 3", "Admin 2"),
				rows("SELECT Name, Score FROM high_score ORDER BY Score DESC"));
		// The entered name is kept in the Player table.
		assertEquals(Arrays.asList("Tester"), rows("SELECT PlayerName FROM Player"));

		int radiusX = view.getWidth() / 16;
		// Example for a 320 by 480 view: radiusX is 20, the end screen's buttons sit at y = (480 +
		// 140) / 2 = 310, and the right one at x = 320 - 80 = 240 starts a new round.
		float buttonsY = (view.getHeight() + radiusX * 7) / 2;
		tap(view, view.getWidth() - radiusX * 4, buttonsY);
		assertTrue(view.isPlay());
		timeUp(view);
		// The second round scores 0, which beats no stored score, so it ends with Game Over.
		assertEquals("Game Over", get(view, "txtGameEnd"));

		// The left end-screen button, at x = 80 in the example, asks before going back to the main
		// menu.
		tap(view, radiusX * 4, buttonsY);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want go to main menu?", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		PlayActivity activity = (PlayActivity) view.getContext();
		assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publishPostsTheStoryForTheScore() throws Exception {
		PlayView view = play();
		timeUp(view);

		// a cancelled post, then a posted one: each asks to sign in again
		for (int i = 0; i < 2; i++) {
			// The middle end-screen button opens the sign-in prompt.
			tap(view, view.getWidth() / 2, (view.getHeight() + view.getHeight() / 24 * 3) / 2);
			AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(signIn).getView()).setText("Ann");
			signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();

			AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Ann played Fruit Matching for Android", shadowOf(feed).getTitle());
			assertTrue(shadowOf(feed).getMessage().toString().startsWith("Ann's high score is now: 0"));
			// The first pass cancels the story and the second posts it, each followed by its own
			// toast.
			feed.getButton(i == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(i == 0 ? "Post cancelled" : "Posted story", ShadowToast.getTextOfLatestToast());
		}
	}

	private static void assertReflected(ImageView picture, float shape) {
		BitmapDrawable drawable = (BitmapDrawable) picture.getDrawable();
		int width = drawable.getBitmap().getWidth();
		int height = drawable.getBitmap().getHeight();
		// The bitmap's height is the picture's height, width times shape, plus a third of it. For
		// width 240 and shape 4/3: 320 + 106 = 426 against 240 × 4/3 × 4/3 ≈ 427, which the delta
		// of 1 allows for integer division.
		assertEquals(Math.round(width * shape * 4 / 3), height, 1);
	}
}
