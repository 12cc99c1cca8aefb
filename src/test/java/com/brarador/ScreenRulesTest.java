/*
 * Drives the app under Robolectric through the Driver helpers to check three screen rules: the
 * title a high score earns on each side of a tier edge, which stored sound settings turn button
 * click sounds off, and how many help pages a large screen gets.
 */
package com.brarador;

import static com.brarador.Driver.*;
import static org.junit.Assert.*;

import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules beneath the menu screens: score titles, sound effects settings, help page sets. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

	@Test
	public void highScoreTitlesChangeAtTheirTiersEdges() throws Exception {
		Home home = home();
		db().execSQL("DELETE FROM high_score");
		// Each pair brackets one tier edge, so the expected list shows the title changing between
		// 9999 and 10000, 49999 and 50000, and so on, with 9999 earning no title.
		for (int score : new int[] {9999, 10000, 49999, 50000, 149999, 150000, 499999, 500000, 999999, 1000000}) {
			db().execSQL("INSERT INTO high_score(Name, Score) VALUES('P', ?)", new Object[] {score});
		}
		HighScore highScore = open(home, HIGH_SCORE);
		List<String> scores = new ArrayList<String>();
		for (String text : texts(highScore.findViewById(R.id.rlHighScore))) {
			// Keeps only score rows, a number with an optional " - " and one word, and drops
			// headings and other text in the layout.
			if (text.matches("\\d+( - \\w+)?")) {
				scores.add(text);
			}
		}
		// Rows are expected highest score first.
		assertEquals(Arrays.asList("1000000 - Love", "999999 - Joy", "500000 - Joy", "499999 - Peace", "150000 - Peace",
				"149999 - Kindness", "50000 - Kindness", "49999 - Goodness", "10000 - Goodness", "9999"), scores);
	}

	@Test
	public void onlyAStoredZeroTurnsSoundEffectsOff() {
		ImageButton button = new ImageButton(RuntimeEnvironment.getApplication());
		new SoundEffects(RuntimeEnvironment.getApplication(), new ImageButton[] {button});
		assertTrue(button.isSoundEffectsEnabled());

		Home home = home();
		// With the database as home() leaves it, Home's own PLAY button already has click sounds
		// off.
		assertFalse(home.findViewById(PLAY).isSoundEffectsEnabled());
		new SoundEffects(home, new ImageButton[] {button});
		assertFalse(button.isSoundEffectsEnabled());

		// A stored 2 must leave sound effects on, since only a zero turns them off.
		db().execSQL("UPDATE music SET Current_Sound = 2");
		new SoundEffects(home, new ImageButton[] {button});
		assertTrue(button.isSoundEffectsEnabled());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void helpOnAScreenOver700By1000ShowsTheLargePages() throws Exception {
		Help help = open(home(), HELP);
		// At this 720 x 1280 dp configuration the large set is expected to hold 5 pages.
		assertEquals(5, ((GalleryFlow) help.findViewById(R.id.HelpGal)).getAdapter().getCount());
	}
}
