/*
 * Tests the fish's clock through Aquarium, and FishKeeping's setup of its rows. grow writes a
 * full-energy, size-1 fish with an update time some hours back. It then reloads and advances the
 * fish, reads the stored row back, and records Home's draw calls on a fresh list.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evtatro.anipet.aquarium.engine.DatabaseHelper.Account;
import com.evtatro.anipet.aquarium.engine.DatabaseHelper.FishRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FishKeepingTest {
	private static final long HOUR = 60 * 60 * 1000L;
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Collects draw calls, so a test can see what a layer drew.
	 */
	private final RecordingGL10 mRecorder = new RecordingGL10();

	// Writes a full fish last updated some hours ago, reloads it, lets its time pass and draws Home.
	private FishRecord grow(Aquarium aquarium, long hoursAgo) {
		FishRecord fish = new FishRecord();
		DatabaseHelper.getRecord(mContext, fish, FishKeeping.FISH_ID);
		fish.energy = 1.0f;
		fish.size = 1.0f;
		fish.updateTime = System.currentTimeMillis() - hoursAgo * HOUR;
		DatabaseHelper.setRecord(mContext, fish);
		Aquarium.updateFromDatabase();
		aquarium.updateFishGrowth();
		DatabaseHelper.getRecord(mContext, fish, FishKeeping.FISH_ID);
		mRecorder.mDraws.clear();
		aquarium.drawHome(mRecorder.mGL, 0);
		return fish;
	}

	@Test
	public void energyDrainsWhileTheFishGrowsAndHungerShowsHome() {
		Aquarium aquarium = new Aquarium(mContext);
		// With the token hidden, Home draws nothing while the fish is fed and draws something once
		// it needs feeding, as the two grow calls check.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("token_hide", true).commit();
		aquarium.updatePreference(mContext);

		FishRecord fish = grow(aquarium, 6);
		assertEquals(0.75f, fish.energy, 0.001f);
		// 6 hours is 0.25 day: energy is 1 - 0.25 = 0.75, and fed days are min(0.25, 0.5) = 0.25,
		// so size grows by 0.025.
		assertEquals(1.025f, fish.size, 0.001f);
		assertFalse(Aquarium.mFish.mbNeedFeeding);
		assertTrue(mRecorder.mDraws.isEmpty());

		// Above the feeding line for 12 of the 30 hours, then empty.
		fish = grow(aquarium, 30);
		assertEquals(0f, fish.energy, 0f);
		// 30 hours is 1.25 days: energy is max(0, 1 - 1.25) = 0, and fed days are min(1.25, 0.5) =
		// 0.5, so size grows by 0.05.
		assertEquals(1.05f, fish.size, 0.001f);
		assertTrue(Aquarium.mFish.mbNeedFeeding);
		assertFalse(mRecorder.mDraws.isEmpty());
		// A new Aquarium reads the stored row, so the hunger survives it.
		new Aquarium(mContext);
		assertTrue(Aquarium.mFish.mbNeedFeeding);
	}

	@Test
	public void initializeDatabaseKeepsRowsAndTokenIsRead() {
		FishKeeping.initializeDatabase(mContext);
		FishRecord fish = new FishRecord();
		assertTrue(DatabaseHelper.getRecord(mContext, fish, FishKeeping.FISH_ID));
		// A fresh fish row is stamped with the current time, checked to within an hour.
		assertEquals(System.currentTimeMillis(), fish.updateTime, HOUR);
		fish.food = 4;
		DatabaseHelper.setRecord(mContext, fish);
		Account account = new Account();
		DatabaseHelper.getRecord(mContext, account, FishKeeping.ACCOUNT_ID);
		account.money = 120;
		DatabaseHelper.setRecord(mContext, account);

		// The second call finds both rows and writes nothing, so the food count of 4 and the money
		// of 120 remain.
		FishKeeping.initializeDatabase(mContext);
		DatabaseHelper.getRecord(mContext, fish, FishKeeping.FISH_ID);
		assertEquals(4, fish.food);
		assertEquals(120, FishKeeping.getAccountToken(mContext));
	}
}
