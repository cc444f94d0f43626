/*
 * Drives the game as a player would, under Robolectric. Each test builds the activity afresh and
 * taps its window through Launcher.tap. It then checks what is shown by drawing the game view into
 * a bitmap and comparing single pixels with the drawable resources. The game thread runs on its
 * own clock, so tests poll with await, which also runs the main looper. Private state such as the
 * sequence and the sound pool is read by reflection through field.
 */
package cymevel.benamati.it;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The game, tapped on its view as a player does, and the rules it rests on: the ring, inactive
 * buttons, the sequence and its scores, the sprite sheets' frames and their leaving the view.
 */
@RunWith(RobolectricTestRunner.class)
public class CymeVelActivityTest {
	/** A point in the ring of each quadrant, in GameLogic's order: red, green, blue, yellow. */
	static final int[][] QUADRANTS = { { 564, 372 }, { 204, 372 }, { 204, 732 }, { 564, 732 } };
	/**
	 * Indexed like QUADRANTS, so one sequence entry names both the point to tap and the sound that
	 * colour plays.
	 */
	static final int[] COLOUR_SOUNDS = { R.raw.red, R.raw.green, R.raw.blue, R.raw.yellow };

	ActivityController<CymeVelActivity> controller;
	CymeVelActivity activity;
	GameLogic game;

	@Before
	public void startApp() throws Exception {
		controller = Robolectric.buildActivity(CymeVelActivity.class).setup();
		activity = controller.get();
		game = activity.gameLogic;
		// setup() returns before the game thread has built its texts, and the tests read them, so
		// this waits until textScoreFinal exists.
		await(() -> game.textScoreFinal != null);
	}

	@Test
	public void startShowsTheMainScreen() throws Exception {
		assertTrue(shows(R.drawable.schermata_iniziale));
		assertEquals("[buttonCredits, buttonHelp, buttonPlay, buttonQuit]", active());
		controller.destroy();
		// Destroying the activity interrupts the game thread; join waits at most 5 s, after which
		// the thread must have ended.
		game.mainThread.join(5000);
		assertFalse(game.mainThread.isAlive());
		// A touch before the game thread has measured the view is ignored.
		CymeVelActivity early = Robolectric.buildActivity(CymeVelActivity.class).create().get();
		long now = SystemClock.uptimeMillis();
		assertFalse(early.findViewById(R.id.anim_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 950, 0)));
	}

	@Test
	public void helpShowsTheHelpScreen() {
		// Screen points used throughout: 60,380 is help, 650,440 credits, 100,950 play or play
		// again, 690,950 back, 690,960 quit and 384,552 start.
		tap(60, 380);
		assertTrue(shows(R.drawable.help));
		assertEquals("[buttonBack, buttonPlay]", active());
	}

	@Test
	public void creditsShowsTheCreditsScreen() {
		tap(650, 440);
		assertTrue(shows(R.drawable.credits));
		assertEquals("[buttonBack, buttonPlay]", active());
	}

	@Test
	public void backReturnsToTheMainScreen() {
		tap(60, 380);
		tap(690, 950);
		assertTrue(shows(R.drawable.schermata_iniziale));
		tap(650, 440);
		tap(690, 950);
		assertTrue(shows(R.drawable.schermata_iniziale));
		assertEquals("[buttonCredits, buttonHelp, buttonPlay, buttonQuit]", active());
	}

	@Test
	public void playShowsTheBoardWithTheStartButton() {
		tap(100, 950);
		assertTrue(shows(R.drawable.main_board));
		// The button art is expected at offset 256,424 on the board, so its pixel 128,28 lands at
		// 384,452.
		assertEquals(art(R.drawable.start_button_still, 128, 28), screen().getPixel(384, 452));
		assertEquals("[buttonQuit, buttonStart]", active());
	}

	@Test
	public void startButtonStartsTheGame() throws Exception {
		tap(100, 950);
		tap(384, 552);
		assertEquals(art(R.drawable.start_button_still_animation, 128, 28), screen().getPixel(384, 452));
		assertTrue(sounds().wasResourcePlayed(R.raw.start_click));
		// Pressing start has already put one colour in the sequence; its playback follows on the
		// game thread.
		int first = sequence().get(0);
		await(() -> flashing(first));
		assertTrue(sounds().wasResourcePlayed(COLOUR_SOUNDS[first]));
		await(() -> game.buttonRed.isActive);
		assertEquals("[buttonBlue, buttonGreen, buttonQuit, buttonRed, buttonYellow]", active());
		// textRunning starts at 1, one tap left in this round, and the score reads --- until a
		// round is won.
		await(() -> game.textRunning.renderText.equals("1"));
		assertEquals("---", game.textScore.renderText);
	}

	@Test
	public void matchingTheSequenceAddsAColourAndScoresTheRound() throws Exception {
		startGame();
		Vector<Integer> sequence = sequence();
		int first = sequence.get(0);
		tap(QUADRANTS[first]);
		tap(QUADRANTS[first]);	// once more before the game thread's next tick: ignored
		assertTrue(flashing(first));
		assertTrue(sounds().wasResourcePlayed(COLOUR_SOUNDS[first]));
		sounds().clearPlayed();
		// One correct tap ends the first round: the sequence grows by one colour, and that colour
		// has been played by the time the count shows 2.
		await(() -> game.textRunning.renderText.equals("2"));
		assertEquals(2, sequence.size());
		assertEquals(first, (int) sequence.get(0));
		assertTrue(sounds().wasResourcePlayed(COLOUR_SOUNDS[sequence.get(1)]));
		assertEquals("1", game.textScore.renderText);

		// textRunning counts the taps left in a round: a round of two shows 2, one correct tap
		// brings it to 1, and finishing it starts a round of three, shown as 3.
		tap(QUADRANTS[sequence.get(0)]);
		await(() -> game.textRunning.renderText.equals("1"));
		tap(QUADRANTS[sequence.get(1)]);
		await(() -> game.textRunning.renderText.equals("3"));
		assertEquals("2", game.textScore.renderText);
		// (c + 1) % 4 is always a colour other than c (3 gives 0, for example), so this tap is
		// wrong.
		tap(QUADRANTS[(sequence.get(0) + 1) % 4]);
		assertEquals("2", game.textScoreFinal.renderText);
	}

	@Test
	public void wrongColourEndsTheGame() throws Exception {
		startGame();
		// The mistake comes at the very first tap, so no round has been won and the final score is
		// 0.
		tap(QUADRANTS[(sequence().get(0) + 1) % 4]);
		assertTrue(sounds().wasResourcePlayed(R.raw.failure));
		assertTrue(shows(R.drawable.end_of_game));
		assertTrue(game.textScoreFinal.isVisible);
		assertEquals("0", game.textScoreFinal.renderText);
		assertEquals("[buttonPlayAgain, buttonQuit]", active());
	}

	@Test
	public void playAgainStartsANewGameAtOnce() throws Exception {
		startGame();
		tap(QUADRANTS[(sequence().get(0) + 1) % 4]);
		tap(100, 950);
		assertTrue(shows(R.drawable.main_board));
		assertFalse(game.textScoreFinal.isVisible);
		assertEquals(1, sequence().size());
		await(() -> game.buttonRed.isActive && game.textRunning.renderText.equals("1"));
	}

	@Test
	public void quitAsksAndNoGoesOn() {
		tap(690, 960);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		tap(60, 380);
		assertTrue(shows(R.drawable.help));
	}

	@Test
	public void onlyTapsInTheRingCount() throws Exception {
		startGame();
		sounds().clearPlayed();
		tap(750, 190);	// red's square, outside the ring
		tap(450, 500);	// red's square, inside the start button's circle
		assertFalse(sounds().wasResourcePlayed(R.raw.red));
		// sequenceIndex stays 0 because neither tap counted.
		assertEquals(0, game.sequenceIndex);
		assertTrue(shows(R.drawable.main_board));
	}

	@Test
	public void colourTapsDuringPlaybackAreIgnored() throws Exception {
		tap(100, 950);
		tap(384, 552);
		// All four colours are tapped while the first colour is still playing, before the colour
		// buttons turn active.
		for (int[] quadrant : QUADRANTS)
			tap(quadrant);
		assertEquals(0, game.sequenceIndex);
		assertTrue(shows(R.drawable.main_board));
		await(() -> game.textRunning.renderText.equals("1"));
	}

	@Test
	public void inactiveButtonsDoNothing() throws Exception {
		tap(384, 552);	// start, on the main screen
		tap(60, 380);
		tap(60, 380);	// help again, on the help screen
		tap(650, 440);	// credits, on the help screen
		assertTrue(shows(R.drawable.help));
		assertFalse(sounds().wasResourcePlayed(R.raw.start_click));
		// Only the help tap on the main screen plays the click; the three taps on inactive buttons
		// play nothing.
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.button_click).size());
	}

	@Test
	public void sheetIsSlicedIntoFramesShownForTheirShareOfTheTime() {
		// A sheet of 4 by 2 frames played over 0.3 s; frameCount is their product, 8.
		MultimediaHolder holder = new MultimediaHolder(activity, -1, R.drawable.red_button_animation, 4, 2, 0.3);
		assertEquals(8, holder.frameCount);
		holder.Reset();
		Bitmap frame = holder.getFrame();
		assertEquals(370, frame.getWidth());
		assertEquals(370, frame.getHeight());
		// 0.3 s over 8 frames is 37.5 ms a frame, rounded to the nearest frame.
		holder.initialTimestamp = System.currentTimeMillis() - 270;
		assertNotNull(holder.getFrame());
		holder.initialTimestamp = System.currentTimeMillis() - 320;
		assertNull(holder.getFrame());
		// Built without frame counts, a still image returns a frame however long ago it started.
		MultimediaHolder still = new MultimediaHolder(activity, -1, R.drawable.help);
		still.initialTimestamp = -1000000;
		assertNotNull(still.getFrame());
	}

	@Test
	public void finishedAnimationLeavesTheView() {
		MultimediaView view = (MultimediaView) activity.findViewById(R.id.anim_view);
		ArrayList<?> holders = (ArrayList<?>) field(view, "holderList");
		MultimediaHolder holder = new MultimediaHolder(activity, -1, R.drawable.start_button_still_animation, 4, 2, 0.3);
		view.loadResource(holder);
		Canvas canvas = new Canvas(Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertTrue(holders.contains(holder));
		// Backdating the start by 400 ms puts the 0.3 s animation past its end, so the next draw
		// removes it.
		holder.initialTimestamp -= 400;
		view.draw(canvas);
		assertFalse(holders.contains(holder));
	}

	void startGame() throws Exception {
		tap(100, 950);
		tap(384, 552);
		// The colour buttons turn active once the first colour's playback ends, so the player's
		// turn has begun.
		await(() -> game.buttonRed.isActive);
	}

	void tap(int x, int y) {
		Launcher.tap(activity, x, y);
	}

	void tap(int[] point) {
		tap(point[0], point[1]);
	}

	/** Waits, with a deadline, for what the game thread does. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Sleeping gives the game thread time to move on; idling then runs the main looper's
			// queued work before the next check.
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	Bitmap screen() {
		// The tests' coordinates are pixels of this 768 by 1024 bitmap, which the game view is
		// drawn into.
		Bitmap screen = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
		activity.findViewById(R.id.anim_view).draw(new Canvas(screen));
		return screen;
	}

	int art(int drawable, int x, int y) {
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(x, y);
	}

	boolean shows(int background) {
		// Backgrounds are drawn at the origin, so the single pixel 384,100 tells which background
		// is shown.
		return screen().getPixel(384, 100) == art(background, 384, 100);
	}

	boolean flashing(int colour) {
		int[] point = QUADRANTS[colour];
		// A ring point that differs from the bare board means that quadrant is lit.
		return screen().getPixel(point[0], point[1]) != art(R.drawable.main_board, point[0], point[1]);
	}

	String active() {
		TreeSet<String> names = new TreeSet<String>();
		// Every SimpleButton field of GameLogic is checked; the TreeSet returns the names sorted,
		// and the expected strings rely on that order.
		for (Field field : GameLogic.class.getDeclaredFields())
			if (field.getType() == SimpleButton.class && ((SimpleButton) field(game, field.getName())).isActive)
				names.add(field.getName());
		return names.toString();
	}

	@SuppressWarnings("unchecked")
	Vector<Integer> sequence() {
		return (Vector<Integer>) field(game, "sequenceVector");
	}

	ShadowSoundPool sounds() {
		return shadowOf((SoundPool) field(game, "soundPool"));
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
