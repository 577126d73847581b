/*
 * Creates and versions the session.db SQLite file, which holds one events table of time, action
 * and data columns, all non-null. SQLiteOpenHelper calls onCreate when the file is first opened
 * and onUpgrade when DATABASE_VERSION exceeds the stored version.
 */
package com.ralravel.zalo.devicetrackingsdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventSQLiteHelper extends SQLiteOpenHelper {

  public static final String TABLE_EVENT = "events";
  public static final String COLUMN_TIME = "time";
  public static final String COLUMN_ACTION = "action";
  public static final String COLUMN_DATA = "data";

  private static final String DATABASE_NAME = "session.db";
  private static final int DATABASE_VERSION = 1;

  // Database creation sql statement
  private static final String DATABASE_CREATE =
      "create table "
          + TABLE_EVENT
          + "("
          + COLUMN_TIME
          + " integer not null, "
          + COLUMN_ACTION
          + " text not null, "
          + COLUMN_DATA
          + " text not null);";

  public EventSQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrading drops every stored event instead of migrating rows, so raising DATABASE_VERSION
    // empties the table.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
    this.onCreate(db);
  }
}
