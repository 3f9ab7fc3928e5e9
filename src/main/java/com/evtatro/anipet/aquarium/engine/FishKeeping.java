package com.evtatro.anipet.aquarium.engine;

import android.content.Context;

import com.evtatro.anipet.aquarium.engine.DatabaseHelper.Account;
import com.evtatro.anipet.aquarium.engine.DatabaseHelper.FishRecord;

/**
 * Keeps the one account row and the one fish row of the database.
 */
public class FishKeeping {
	public static final int ACCOUNT_ID = 1;
	public static final int FISH_ID = 1;

	/**
	 * Writes missing rows from cleared records, so a new fish starts healthy with its clock at
	 * now; rows that exist keep what they hold.
	 */
	public static void initializeDatabase(Context context) {
		Account account = new Account();
		// A failed getRecord still leaves the record cleared under the asked id, so setRecord
		// writes row ACCOUNT_ID.
		if (!DatabaseHelper.getRecord(context, account, ACCOUNT_ID))
			DatabaseHelper.setRecord(context, account);
		FishRecord fish = new FishRecord();
		if (!DatabaseHelper.getRecord(context, fish, FISH_ID))
			DatabaseHelper.setRecord(context, fish);
	}

	public static int getAccountToken(Context context) {
		Account account = new Account();
		// A missing row is not reported; the cleared record's money is returned.
		DatabaseHelper.getRecord(context, account, ACCOUNT_ID);
		return account.money;
	}
}
