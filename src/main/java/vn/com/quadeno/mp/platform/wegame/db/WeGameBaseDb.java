/*
 * Base for classes that keep data in the SQLite database WEGAMEDB. OpenDataBase builds a helper
 * from WeGame's current activity and stores a writable database in m_db for subclasses.
 * CloseDataBase releases both. Both methods are synchronized on the instance, so open and close on
 * one object never interleave.
 */
package vn.com.quadeno.mp.platform.wegame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vn.com.quadeno.mp.platform.wegame.WeGame;

public class WeGameBaseDb {
	protected SQLiteDatabase m_db = null;
	private WGSQLiteHelper m_WGSQLiteHelper;
	private static final String DBNAME = "WEGAMEDB";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing databases go through onUpgrade.
	 */
	private final  int DBVERSION = 2;
	
	public WeGameBaseDb()
	{
		
	}
	/**
	 * A new helper replaces the old one on every call. Returns false if the writable database
	 * cannot be opened, and m_db is then left as it was.
	 */
	protected synchronized boolean OpenDataBase()
	{
		boolean bRet;
		m_WGSQLiteHelper = new WGSQLiteHelper(WeGame.getInstance().getActivity(), DBNAME, null, DBVERSION);
		try
		{
			m_db = m_WGSQLiteHelper.getWritableDatabase();
			bRet = true;
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}
	/**
	 * Nulls both references, so a second call does nothing.
	 */
	protected synchronized void CloseDataBase(){
		if (m_WGSQLiteHelper != null)
		{
			m_WGSQLiteHelper.close();
			m_WGSQLiteHelper = null;
		}
		if (m_db != null)
		{
			m_db.close();
			m_db = null;
		}
	}
	class WGSQLiteHelper extends SQLiteOpenHelper {

		public WGSQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
		
	};
	
}
