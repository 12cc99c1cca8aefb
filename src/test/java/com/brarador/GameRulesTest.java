/*
 * Plays rounds through Driver and checks rules of a round: shuffling, scoring by stage and path
 * size, the move to the next stage, failed picks and the high-score name prompt. Each test starts
 * a round with play(), sets up its case by writing fruit values or private fields of the view,
 * then taps the board and reads the fields back.
 */
package com.brarador;

import static com.brarador.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The rules of a round beneath the jobs: shuffles, scoring, stages, failed picks and the name prompt. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	@After
	public void tearDown() throws Exception {
		// Ends any round still running so its timer thread does not outlive the test.
		endRounds();
	}

	private static int[] values(PlayView view) throws Exception {
		int[] values = new int[48];
		Fruit[][] fruits = fruits(view);
		for (int i = 0; i < 48; i++) {
			// Reads the board row by row, six cells to a row: index 13 is row 2, column 1.
			values[i] = fruits[i / 6][i % 6].getValue();
		}
		return values;
	}

	@Test
	public void shufflesKeepEachKindsCountAndStopAtZero() throws Exception {
		PlayView view = play();
		makePair(view, 0, 0, 0, 1);
		match(view, 0, 0, 0, 1);
		int[] counts = counts(view);
		// Three shuffles count refresh down from 2 to 0, and each keeps every kind's count and
		// leaves the emptied cell empty.
		for (int left = 2; left >= 0; left--) {
			tapHeader(view, 1);
			assertEquals(left, get(view, "refresh"));
			assertArrayEquals(counts, counts(view));
			assertEquals(-1, fruits(view)[0][0].getValue());
		}
		int[] board = values(view);
		tapHeader(view, 1);
		assertEquals(0, get(view, "refresh"));
		// With no shuffles left, the tap changes nothing on the board.
		assertArrayEquals(board, values(view));
	}

	@Test
	public void scoreIsStageTimes25TimesPathSizeAndAClearedBoardStartsTheNextStage() throws Exception {
		PlayView view = play();
		// (0, 1) stands between them, so the path runs over the board's top edge: two steps
		makePair(view, 0, 0, 0, 2);
		tapFruit(view, 0, 0);
		tapFruit(view, 0, 2);
		// a next pair, one step apart, matched while the first line is still being drawn
		makePair(view, 7, 0, 7, 1);
		match(view, 7, 0, 7, 1);
		// 75 is 25 × 2 for the two-step pair plus 25 × 1 for the neighbours, both in stage 1.
		assertEquals(75, get(view, "score"));

		set(view, "stage", 2);
		set(view, "totalFruits", 2);
		makePair(view, 7, 2, 7, 3);
		match(view, 7, 2, 7, 3);
		// Stage 2 and a one-step path add 50, so 75 + 50 = 125.
		assertEquals(125, get(view, "score"));
		// totalFruits of 2 makes this pair the last on the board, so clearing it starts stage 3.
		assertEquals(3, get(view, "stage"));
		assertEquals(50, get(view, "timerDiv"));
		int time = (Integer) get(view, "time");
		// The new stage resets the time to at most 3000, less whatever the timer has taken since.
		assertTrue(time <= 3000 && time > 2500);
		int[] four = new int[12];
		Arrays.fill(four, 4);
		assertArrayEquals(four, counts(view));
	}

	@Test
	public void anotherKindOrNoPathOnlyClearsTheSelection() throws Exception {
		PlayView view = play();
		Fruit[][] fruits = fruits(view);
		fruits[0][0].setValue(0);
		fruits[0][1].setValue(1);
		match(view, 0, 0, 0, 1);
		assertEquals(0, fruits[0][0].getValue());
		// Fruits of different kinds stay on the board.
		assertEquals(1, fruits[0][1].getValue());

		// two of a kind inside a full board: no path joins them
		fruits[3][2].setValue(5);
		fruits[5][3].setValue(5);
		match(view, 3, 2, 5, 3);
		assertEquals(5, fruits[3][2].getValue());
		assertEquals(5, fruits[5][3].getValue());
		// The cell between them has no search node, so the search has nothing to walk through.
		assertNull(((AStarNode[][]) get(view, "aStarNodes"))[4][3]);
		assertEquals(0, get(view, "score"));

		// the selection was cleared: the next two taps make a fresh pair
		makePair(view, 7, 4, 7, 5);
		match(view, 7, 4, 7, 5);
		assertEquals(25, get(view, "score"));
	}

	@Test
	public void theNamePromptComesOnlyAboveTheLowestScoreAndAsksAgainForABadName() throws Exception {
		home();
		// The scores become 5, 4, 3, 2 and 1, so a round scoring 0 gets no prompt, and one scoring
		// 25 does.
		db().execSQL("UPDATE high_score SET Score = Score / 1000");
		PlayView view = play();
		timeUp(view);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		int radiusX = view.getWidth() / 16;
		tap(view, view.getWidth() - radiusX * 4, (view.getHeight() + radiusX * 7) / 2);
		countdown(view);
		makePair(view, 0, 0, 0, 1);
		match(view, 0, 0, 0, 1);
		timeUp(view);

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(prompt).getView();
		// A blank name, one of two characters and one of 30 characters each fail the check.
		String[] names = {"  ", "Al", "A name longer than twenty-five"};
		String[] errors = {"Please enter a non-empty name", "Name must be between 3 - 25 characters",
				"Name must be between 3 - 25 characters"};
		for (int i = 0; i < names.length; i++) {
			input.setText(names[i]);
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// A bad name keeps the prompt open and marks the error on the field.
			assertTrue(prompt.isShowing());
			assertEquals(errors[i], input.getError().toString());
		}
		// No bad name was stored, so the table still holds its five rows.
		assertEquals(5, rows("SELECT * FROM high_score").size());
	}
}
