/*
 * Plain JUnit tests, without Robolectric, that build Home, Food, Bubbles, Lights and Background
 * directly and check their draws on a recording GL10. Sprites read the frustum from Aquarium's
 * static fields, so setPortrait fixes it at 6 by 10 before each test.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The first commit's rules of the scene's parts, drawn on the recording GL10. */
public class SpritesTest {
	private final RecordingGL10 mRecorder = new RecordingGL10();

	@Before
	public void setPortrait() {
		Aquarium.mFrustumWidth = 6f;
		Aquarium.mFrustumHeight = 10f;
	}

	private int homeDraws(Home home, int token) {
		// Turns off the token refresh so the value set next is the one drawn.
		Home.setNeedUpdateToken(false);
		Home.mTokenValue = token;
		mRecorder.mDraws.clear();
		home.draw(mRecorder.mGL, 0);
		return mRecorder.mDraws.size();
	}

	@Test
	public void homeDrawsTheTokenAndCoversIt() {
		Home home = new Home(null);
		// Home makes one draw plus one per digit: 345 has three digits, 10203 has five, and 0 has
		// one.
		assertEquals(1 + 3, homeDraws(home, 345));
		assertEquals(1 + 5, homeDraws(home, 10203));
		assertEquals(1 + 1, homeDraws(home, 0));

		assertTrue(home.contains(home.getPositionX() + 1.4f, home.getPositionY()));
		// The touch area reaches further right of the position than left: 1.4 to the right is
		// inside, 0.6 to the left is not.
		assertFalse(home.contains(home.getPositionX() - 0.6f, home.getPositionY()));
		float portraitY = home.getPositionY();
		home.setFrustumSize(10f, 6f);
		// A landscape frustum places Home lower.
		assertTrue(home.getPositionY() < portraitY);
	}

	@Test
	public void foodStopsAtItsLineAndRisesWhenEatenInDemoMode() {
		Food food = new Food(new Random(1));
		food.setPosition(1f, 0f);
		assertEquals(4.25f, food.getFuturePositionY(10), 0.001f);
		// Ten frames ahead the pellet is predicted at 4.25; far ahead it stays at its stop line of
		// 5.
		assertEquals(5f, food.getFuturePositionY(1000), 0.001f);
		// Being 0.2 off in x at the stop line is not enough to eat it.
		assertFalse(food.checkEaten(1.2f, 5f, true));

		for (int i = 0; i < 10; i++)
			food.animate(true);
		// After ten frames the pellet is at 4.25, and eating it there succeeds in demo mode.
		assertTrue(food.checkEaten(1f, 4.25f, true));
		// Once eaten, the pellet stays above 4.25 on each frame and is gone within ten.
		for (int i = 0; i < 10 && food.hasFood(); i++) {
			food.animate(true);
			assertTrue(food.getPositionY() > 4.25f);
		}
		assertFalse(food.hasFood());
	}

	@Test
	public void bubblesStayWithinThePoolAndRestBeforeANewStream() {
		Bubbles bubbles = new Bubbles(new Random(1));
		for (int i = 0; i < 40; i++)
			bubbles.startTouchBubbles(0, 0);
		bubbles.stopTouchBubbles();
		bubbles.draw(mRecorder.mGL, 0);
		// Forty touch requests still leave only 30 bubbles drawn.
		assertEquals(30, mRecorder.mDraws.size());

		bubbles = new Bubbles(new Random(1));
		mRecorder.mDraws.clear();
		bubbles.draw(mRecorder.mGL, 0);
		// The first bubble's x marks the first stream's place.
		float streamX = mRecorder.mDraws.get(0).mX;
		for (int frame = 2; frame < 400; frame++)
			bubbles.draw(mRecorder.mGL, 0);
		int count = Integer.MAX_VALUE;
		for (int frame = 400; frame < 550; frame++) {
			mRecorder.mDraws.clear();
			bubbles.draw(mRecorder.mGL, 0);
			// Over these frames the count never rises while the stream drains.
			assertTrue(mRecorder.mDraws.size() <= count);
			count = mRecorder.mDraws.size();
		}
		mRecorder.mDraws.clear();
		bubbles.draw(mRecorder.mGL, 0);
		// The next frame adds one bubble, the start of a new stream.
		assertEquals(count + 1, mRecorder.mDraws.size());
		for (RecordingGL10.Draw draw : mRecorder.mDraws) {
			if (draw.mY < 0)
				assertNotEquals(streamX, draw.mX, 0.1f);
		}
	}

	// x of the first light after each of the frames.
	private float[] sway(Lights lights, int frames) {
		float[] x = new float[frames];
		for (int i = 0; i < frames; i++) {
			mRecorder.mDraws.clear();
			lights.draw(mRecorder.mGL, 0);
			x[i] = mRecorder.mDraws.get(0).mX;
		}
		return x;
	}

	private static float range(float[] x) {
		float min = x[0];
		float max = x[0];
		for (float value : x) {
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		return max - min;
	}

	@Test
	public void lightsSwayBackWithThePeriodTheSpeedGives() {
		Lights lights = new Lights(new Random(1));
		// Speed 10 gives a period of 40 frames and a sway of 20 steps; speed 5 doubles both to 80
		// frames and 40 steps.
		float step = 6f / 11 / 10;
		lights.setAnimationSpeed(10);
		float[] fast = sway(lights, 41);
		assertEquals(fast[0], fast[40], 0.0001f);
		assertEquals(20 * step, range(fast), 0.0001f);

		lights.setAnimationSpeed(5);
		float[] slow = sway(lights, 81);
		assertEquals(slow[0], slow[80], 0.0001f);
		assertEquals(40 * step, range(slow), 0.0001f);
	}

	@Test
	public void landscapeBackgroundKeepsThePortraitQuad() {
		Background portrait = new Background();
		portrait.create(6f, 10f, 1024, 512, 0);
		Background landscape = new Background();
		landscape.create(10f, 6f, 1024, 512, 0);
		// The first 12 floats are the four corners' x, y and z, and they are the same in both
		// orientations.
		for (int i = 0; i < 12; i++)
			assertEquals(portrait.mVertexBuf.get(i), landscape.mVertexBuf.get(i), 0f);
	}
}
