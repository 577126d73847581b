/*
 * Stores payment transactions in a local SQLite table keyed by appTranxID, so each one survives
 * until its final status is known and it is deleted. The helper creates the table on first open.
 * open sets the database handle that addTransaction, getTransaction and deleteTransaction need, so
 * calling them before open fails.
 */
package com.ralravel.zalo.zalosdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pending transactions, in the "transactions" table of zac_transaction.db. Call open before
 * and close after the other calls.
 */
public class TransactionDataSource {
	private static final String TABLE = "transactions";
	/**
	 * The order matters: getTransaction reads the cursor by index, from 0 for appTranxID through 6
	 * for amount.
	 */
	private static final String[] COLUMNS = { "appTranxID", "zacTranxID", "UDID", "src", "statusUrl", "status", "amount" };
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public TransactionDataSource(Context context) {
		helper = new SQLiteOpenHelper(context, "zac_transaction.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				// appTranxID is the primary key, so there is at most one row per id.
				database.execSQL("create table " + TABLE + "(appTranxID text primary key, zacTranxID text, "
						+ "UDID text, src text, statusUrl text, status integer, amount integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public void addTransaction(Transaction t) {
		ContentValues values = new ContentValues();
		values.put("appTranxID", t.appTranxID);
		values.put("zacTranxID", t.zacTranxID);
		values.put("UDID", t.UDID);
		// The from field is saved in the src column.
		values.put("src", t.from);
		values.put("statusUrl", t.statusUrl);
		values.put("status", t.status);
		values.put("amount", t.amount);
		// CONFLICT_REPLACE makes adding an existing appTranxID overwrite that row instead of
		// failing.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the stored transaction, or null when there is none with that id
	 */
	public Transaction getTransaction(String appTranxID) {
		Cursor c = db.query(TABLE, COLUMNS, "appTranxID = ?", new String[] { appTranxID }, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			Transaction t = new Transaction();
			t.appTranxID = c.getString(0);
			t.zacTranxID = c.getString(1);
			t.UDID = c.getString(2);
			t.from = c.getString(3);
			t.statusUrl = c.getString(4);
			t.status = c.getInt(5);
			t.amount = c.getLong(6);
			return t;
		} finally {
			// The finally block closes the cursor on every path, including the not-found return.
			c.close();
		}
	}

	public void deleteTransaction(String appTranxID) {
		db.delete(TABLE, "appTranxID = ?", new String[] { appTranxID });
	}
}
