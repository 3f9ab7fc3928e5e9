/*
 * Robolectric tests of DatabaseHelper's static record calls. setRecord inserts or replaces a row
 * and getRecord reads it back. A bare inserted row reads with the column defaults, and a missing
 * row gives false along with cleared fields. Writes and reads also work under a locale with
 * non-ASCII digits. An upgrade from version 1 keeps rows, while the upgrade from 2 to 3 empties
 * the tables.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Locale;

import com.evtatro.anipet.aquarium.engine.DatabaseHelper.Account;
import com.evtatro.anipet.aquarium.engine.DatabaseHelper.FishRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void recordsAreSetOnInsertAndReplaceAndReadBack() {
		Account account = new Account();
		account.id = 1;
		account.money = 5;
		assertTrue(DatabaseHelper.setRecord(mContext, account));
		account.money = 7;
		// A second write to the same id replaces the row instead of failing, and it also returns
		// true.
		assertTrue(DatabaseHelper.setRecord(mContext, account));
		Account readAccount = new Account();
		assertTrue(DatabaseHelper.getRecord(mContext, readAccount, 1));
		assertEquals(7, readAccount.money);

		FishRecord fish = new FishRecord();
		fish.id = 2;
		fish.size = 1.5f;
		fish.updateTime = 1234L;
		assertTrue(DatabaseHelper.setRecord(mContext, fish));
		fish.touchCount = 3;
		assertTrue(DatabaseHelper.setRecord(mContext, fish));
		FishRecord readFish = new FishRecord();
		assertTrue(DatabaseHelper.getRecord(mContext, readFish, 2));
		assertEquals(1.5f, readFish.size, 0f);
		assertEquals(1234L, readFish.updateTime);
		assertEquals(3, readFish.touchCount);
	}

	@Test
	public void missingAndDeletedRowsGiveDefaults() {
		// The row holds only its id, so getRecord fills the rest from the column defaults: energy
		// 1.0 and update time 0.
		DatabaseHelper.insertRecord(mContext, DatabaseHelper.TABLE_FISH_ID, 3);
		FishRecord fish = new FishRecord();
		assertTrue(DatabaseHelper.getRecord(mContext, fish, 3));
		assertEquals(1.0f, fish.energy, 0f);
		assertEquals(0L, fish.updateTime);

		DatabaseHelper.deleteRecord(mContext, DatabaseHelper.TABLE_FISH_ID, 3);
		fish.size = 2.0f;
		// After the delete, getRecord returns false but still resets the record: its id is the
		// asked-for 3, size goes back to 1.0 from 2.0, and energy is 0.97, which differs from a
		// bare row's 1.0.
		assertFalse(DatabaseHelper.getRecord(mContext, fish, 3));
		assertEquals(3, fish.id);
		assertEquals(1.0f, fish.size, 0f);
		assertEquals(0.97f, fish.energy, 0f);
	}

	@Test
	public void recordsAreSavedReadAndDeletedUnderALocaleWithOtherDigits() {
		Locale locale = Locale.getDefault();
		// Under the Persian locale, default number formatting uses non-ASCII digits; the row must
		// still be found by its id.
		Locale.setDefault(Locale.forLanguageTag("fa"));
		try {
			FishRecord fish = new FishRecord();
			fish.id = 4;
			fish.touchCount = 8;
			assertTrue(DatabaseHelper.setRecord(mContext, fish));
			FishRecord readFish = new FishRecord();
			assertTrue(DatabaseHelper.getRecord(mContext, readFish, 4));
			assertEquals(8, readFish.touchCount);
			DatabaseHelper.deleteRecord(mContext, DatabaseHelper.TABLE_FISH_ID, 4);
			assertFalse(DatabaseHelper.getRecord(mContext, readFish, 4));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void upgradeFromVersionOneKeepsRowsAndOthersEmptyTables() {
		DatabaseHelper.insertRecord(mContext, DatabaseHelper.TABLE_ACCOUNT_ID, 1);
		DatabaseHelper helper = new DatabaseHelper(mContext);
		// onUpgrade is called directly on the open database; the step from 1 to 2 keeps the
		// account row.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		assertTrue(DatabaseHelper.getRecord(mContext, new Account(), 1));

		helper = new DatabaseHelper(mContext);
		// The step from 2 to 3 leaves the account table empty.
		helper.onUpgrade(helper.getWritableDatabase(), 2, 3);
		helper.close();
		assertFalse(DatabaseHelper.getRecord(mContext, new Account(), 1));
	}
}
