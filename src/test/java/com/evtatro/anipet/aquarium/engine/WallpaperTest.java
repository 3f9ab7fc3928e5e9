/*
 * Robolectric tests that run the real engine through WallpaperHost on a 480 by 800 surface, as the
 * touch maths here assume. The host records GL draws and maps each one to its texture name. Tests
 * tap, drag, scroll, resize and change settings, then check draws, database rows, vibration and
 * started activities.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.evtatro.anipet.aquarium.engine.DatabaseHelper.FishRecord;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final Application mApplication = RuntimeEnvironment.getApplication();
	private final WallpaperHost mHost = new WallpaperHost().start();
	private final Aquarium mAquarium = mHost.mEngine.mAquarium;

	/**
	 * Returns the first draw made with that texture, or null if there is none.
	 */
	private RecordingGL10.Draw drawOf(String texture) {
		for (RecordingGL10.Draw draw : mHost.mRecorder.mDraws) {
			if (mHost.textureName(draw).equals(texture))
				return draw;
		}
		return null;
	}

	// Moves the fish out of the way of a tap on the water.
	private void moveFish(float x, float y) {
		Aquarium.mFish.mPositionX = x;
		Aquarium.mFish.mPositionY = y;
	}

	@Test
	public void frameDrawsEveryLayerWithItsOwnTexture() {
		moveFish(2, -3);
		// The tap maps to world (0, 1.25), open water away from the moved fish.
		mHost.tap(240, 300);
		mHost.frames(1);
		Set<String> layers = new HashSet<>();
		for (RecordingGL10.Draw draw : mHost.mRecorder.mDraws)
			layers.add(mHost.textureName(draw));
		assertEquals(Set.of("background", "lights", "bubbles", "food", "fish", "home"), layers);
	}

	@Test
	public void fishEatsThePelletDroppedByATap() {
		FishRecord fish = new FishRecord();
		DatabaseHelper.getRecord(mApplication, fish, FishKeeping.FISH_ID);
		// 0.3 is below the feeding line of 0.5, so the reload marks the fish hungry.
		fish.energy = 0.3f;
		DatabaseHelper.setRecord(mApplication, fish);
		Aquarium.updateFromDatabase();
		assertTrue(Aquarium.mFish.mbNeedFeeding);
		moveFish(2, -3);
		mHost.tap(240, 300);
		assertEquals(0f, mAquarium.mFood.getPositionX(), 0.001f);
		// Draws up to 500 frames, or stops as soon as the pellet is gone.
		for (int i = 0; i < 500 && mAquarium.hasFood(); i++)
			mHost.frames(1);
		assertFalse(mAquarium.hasFood());
		assertNull(Aquarium.mFish.mFood);
		assertFalse(Aquarium.mFish.mbNeedFeeding);
		DatabaseHelper.getRecord(mApplication, fish, FishKeeping.FISH_ID);
		assertEquals(1, fish.food);
		// One pellet adds 0.25 to the 0.3 energy.
		assertEquals(0.55f, fish.energy, 0.001f);
	}

	@Test
	public void tapOnFishVibratesOnlyWithTheSetting() {
		moveFish(1.5f, -2.5f);
		float x = (1.5f / Aquarium.mFrustumWidth + 0.5f) * 480;
		// This inverts the engine's mapping, giving pixel (360, 600), which is the fish's centre.
		float y = (0.5f + 2.5f / Aquarium.mFrustumHeight) * 800;
		Vibrator vibrator = (Vibrator)mApplication.getSystemService(Context.VIBRATOR_SERVICE);
		mHost.tap(x, y);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A tap that hits the fish drops no food.
		assertFalse(mAquarium.hasFood());

		mHost.set("fish_touch_vibration", "false");
		org.robolectric.shadows.ShadowVibrator.reset();
		mHost.tap(x, y);
		assertFalse(shadowOf(vibrator).isVibrating());
		FishRecord fish = new FishRecord();
		DatabaseHelper.getRecord(mApplication, fish, FishKeeping.FISH_ID);
		// Both taps count as touches, even though the second one did not vibrate.
		assertEquals(2, fish.touchCount);
	}

	@Test
	public void tapOnHomeOpensSettingsOnlyWithTheSetting() {
		moveFish(2, -3);
		// The tap maps to world (-2.25, 4), where Home sits, so it opens the settings.
		mHost.tap(60, 80);
		assertEquals(WallpaperSettings.class.getName(),
				shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());
		assertFalse(mAquarium.hasFood());

		mHost.set("launch_settings", "false");
		mHost.tap(60, 80);
		assertNull(shadowOf(mApplication).getNextStartedActivity());
		// With the launch setting off, the same tap drops food at its x instead.
		assertEquals(-2.25f, mAquarium.mFood.getPositionX(), 0.001f);
	}

	@Test
	public void dragMakesBubblesUnderTheFinger() {
		// The drag ends at pixel (140, 500), which maps to world (-1.25, -1.25); the test looks
		// for a bubble near (-1.25, -1.19).
		mHost.drag(100, 600, 140, 500);
		mHost.frames(1);
		boolean underFinger = false;
		for (RecordingGL10.Draw draw : mHost.mRecorder.mDraws)
			underFinger |= Math.abs(draw.mX + 1.25f) < 0.05f && Math.abs(draw.mY + 1.19f) < 0.05f;
		assertTrue(underFinger);
		// Each bubble's quad is centred on the place it is drawn at.
		Bubbles bubbles = mAquarium.mBubbles;
		// Opposite corners' coordinates sum to zero.
		assertEquals(0f, bubbles.mVertexBuf.get(0) + bubbles.mVertexBuf.get(6), 0.0001f);
		assertEquals(0f, bubbles.mVertexBuf.get(1) + bubbles.mVertexBuf.get(4), 0.0001f);
	}

	@Test
	public void offsetMovesTheBackgroundOnlyWhenMovable() {
		mHost.offset(1);
		mHost.frames(1);
		// An xOffset of 1 in portrait gives a world offset of 3, so the background is translated
		// to -3; Home is at -2.4 either way.
		assertEquals(-3f, drawOf("background").mX, 0.001f);
		assertEquals(-2.4f, drawOf("home").mX, 0.001f);

		mHost.set("background_movable", "false");
		mHost.frames(1);
		// With a fixed background the world offset is 0.
		assertEquals(0f, drawOf("background").mX, 0f);
		assertEquals(-2.4f, drawOf("home").mX, 0.001f);
	}

	@Test
	public void landscapeGivesTheWideFrustumAndMapsTouches() {
		mHost.size(800, 480);
		// At 800 by 480 the width is the long side: 6 * 800 / 480 = 10.
		assertEquals(10f, Aquarium.mFrustumWidth, 0.001f);
		assertEquals(6f, Aquarium.mFrustumHeight, 0.001f);
		mHost.offset(1);
		mHost.frames(1);
		// In landscape, xOffset 1 gives (6 - 5) = 1.
		assertEquals(-1f, drawOf("background").mX, 0.001f);
		// The tap maps to world (-4, 1.8), where Home sits in landscape.
		mHost.tap(80, 96);
		assertEquals(WallpaperSettings.class.getName(),
				shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsReachTheRunningWallpaper() {
		mHost.set("light_animation_speed", "9");
		mHost.set("battery_save_mode", "true");
		// Stored values reach the running engine's static fields through the preference listener.
		assertEquals(9, Lights.mAnimationSpeed);
		assertTrue(Wallpaper.mbBatterySaveMode);
	}
}
