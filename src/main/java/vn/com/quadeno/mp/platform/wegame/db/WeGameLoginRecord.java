/*
 * Keeps one saved WeGame login record in a local database table and turns it back into a LoginRet.
 * Every public operation first runs CreateTable so the table exists, then reads or writes, and
 * most end with closeDb. closeDb drops the singleton, so the next getInstance builds a fresh
 * object that reopens the database. SaveLoginRecord clears old rows before inserting, so updates
 * and reads work on the whole table with no WHERE clause, or take its first row.
 */
package vn.com.quadeno.mp.platform.wegame.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.api.LoginRet;
import vn.com.quadeno.mp.platform.wegame.api.TokenRet;

public class WeGameLoginRecord extends WeGameBaseDb {

	public final String LOGINTABLE = "WeGameLogin";
	/**
	 * Marked volatile so the double-checked locking in getInstance publishes a fully built object;
	 * closeDb sets it back to null.
	 */
	private static volatile WeGameLoginRecord instance = null;

	/**
	 * Column names. CreateTable declares them in this order after ID, and loadLoginRecordFromDb
	 * reads them by position 1 to 14, relying on that order.
	 */
	public static final String PLATFORM_ID = "PLATFORMID";
	public static final String OPEN_ID = "OPENID";
	public static final String TOKEN_QQ_ACCESS = "TOKENQQACCESS";
	public static final String TOKEN_QQ_ACCESS_EXPIRE = "TOKENQQACCESSEXPIRE";
	public static final String TOKEN_QQ_PAY = "TOKENQQPAY";
	public static final String TOKEN_QQ_PAY_EXPIRE = "TOKENQQPAYEXPIRE";
	public static final String TOKEN_WX_ACCESS = "TOKENWXACCESS";
	public static final String TOKEN_WX_ACCESS_EXPIRE = "TOKENWXACCESSEXPIRE";
	public static final String TOKEN_WX_CODE = "TOKENWXCODE";
	public static final String TOKEN_WX_CODE_EXPIRE = "TOKENWXCODEEXPIRE";
	public static final String TOKEN_WX_REFRESH = "TOKENWXREFRESH";
	public static final String TOKEN_WX_REFRESH_EXPIRE = "TOKENWXREFRESHEXPIRE";
	public static final String USER_ID = "USERID";
	public static final String DESC = "DESC";

	public WeGameLoginRecord() {
		super();

		// Opening here means an object handed out by getInstance has already called OpenDataBase.
		this.OpenDataBase();
	}

	// 单例模式
	public static WeGameLoginRecord getInstance() {
		// Checked once without the lock and again inside it, so two threads racing here create
		// only one instance.
		if (instance == null) {
			synchronized (WeGameLoginRecord.class) {
				if (instance == null) {
					instance = new WeGameLoginRecord();
				}
			}
		}
		return instance;
	}

	// 建表
	public boolean CreateTable() {
		// IF NOT EXISTS lets every operation run this first without failing once the table exists.
		// The declared column order fixes the cursor indexes used in loadLoginRecordFromDb.
		String sqlstr = "CREATE TABLE IF NOT EXISTS "
				+ LOGINTABLE
				+ " ("
				+ "ID INTEGER PRIMARY KEY"
				+ ", " + OPEN_ID + " INTEGER" + ", " + PLATFORM_ID + " INTEGER"
				+ ", " + TOKEN_QQ_ACCESS + " STRING" + ", "
				+ TOKEN_QQ_ACCESS_EXPIRE + " INTEGER" + ", " + TOKEN_QQ_PAY
				+ " STRING" + ", " + TOKEN_QQ_PAY_EXPIRE + " INTEGER" + ", "
				+ TOKEN_WX_ACCESS + " STRING" + ", " + TOKEN_WX_ACCESS_EXPIRE
				+ " INTEGER" + ", " + TOKEN_WX_CODE + " STRING" + ", "
				+ TOKEN_WX_CODE_EXPIRE + " INTEGER" + ", " + TOKEN_WX_REFRESH
				+ " STRING" + ", " + TOKEN_WX_REFRESH_EXPIRE + " INTEGER"
				+ ", " + USER_ID + " STRING" + ", " + DESC + " STRING"
				+ ")";

		try {
			m_db.execSQL(sqlstr);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 删除
	 * 
	 * @return
	 */
	public boolean DeleteLoginRecord() {
		if (!CreateTable()) {
			closeDb();
			return false;
		}

		try {
			// A null where clause removes every row. A failure here is only printed, so the method
			// still returns true.
			m_db.delete(LOGINTABLE, null, null);
			
		} catch (Exception e) {
			e.printStackTrace();			
		} 

		return true;
	}
	
	public int loadLoginRecord(LoginRet loginRet){
		
		if (!CreateTable()) {
			closeDb();
			return 0;
		}
		
		Cursor c = null;
		try {
			c = m_db.query(LOGINTABLE, null, null,
					null, null, null, null);
			
			// This returns null when the table is empty or reading fails, leaving loginRet
			// untouched and the result 0. Values come back as strings, and the JSON getters
			// convert them, e.g. "3" to 3.
			JSONObject obj = this.loadLoginRecordFromDb();
			if(null != obj){
				loginRet.open_id = obj.getString(OPEN_ID);
				loginRet.platform = obj.getInt(PLATFORM_ID);
				
				TokenRet tokenRet = new TokenRet();
				// Only the three ZALO tokens are filled, taken from the WX-named columns; the QQ
				// token columns are not copied into loginRet.
				tokenRet.type = WeGame.eToken_ZALO_Access;
				tokenRet.value = obj.getString(TOKEN_WX_ACCESS);
				tokenRet.expiration = obj.getLong(TOKEN_WX_ACCESS_EXPIRE);
				loginRet.token.add(tokenRet);
				
				tokenRet = new TokenRet();
				tokenRet.type = WeGame.eToken_ZALO_Code;
				tokenRet.value = obj.getString(TOKEN_WX_CODE);
				tokenRet.expiration = obj.getLong(TOKEN_WX_CODE_EXPIRE);
				loginRet.token.add(tokenRet);
				
				tokenRet = new TokenRet();
				tokenRet.type = WeGame.eToken_ZALO_Refresh;
				tokenRet.value = obj.getString(TOKEN_WX_REFRESH);
				tokenRet.expiration = obj.getLong(TOKEN_WX_REFRESH_EXPIRE);
				loginRet.token.add(tokenRet);
				
				loginRet.user_id = obj.getString(OPEN_ID); // user_id 目前与open_id是同一个
				loginRet.desc = obj.getString(DESC);
				
				// Callers get the stored platform id here and 0 on every failure path.
				return obj.getInt(PLATFORM_ID);
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			if(c != null){
				c.close();
			}
			closeDb();
		}

		return 0;
	}
	
	public boolean isRecordExpire(JSONObject obj) {
		
		// Expiries are compared in whole seconds since the epoch, so stored values must use
		// seconds too.
		long curTime = System.currentTimeMillis() / 1000L;
		//任一token过期即视为过期；"0" 表示不过期
		boolean bExpire = true;
		try {
			String expireTime = obj.getString(TOKEN_QQ_ACCESS_EXPIRE);
			// Example: with curTime 1000, "1500" and "0" pass to the next token, while "900" or
			// "1000" stop the chain and the record counts as expired.
			if( "0".equals(expireTime) || Long.parseLong(expireTime) > curTime ) {
				expireTime = obj.getString(TOKEN_QQ_PAY_EXPIRE);
				if( "0".equals(expireTime) || Long.parseLong(expireTime) > curTime ) {
					expireTime = obj.getString(TOKEN_WX_ACCESS_EXPIRE);
					if( "0".equals(expireTime) || Long.parseLong(expireTime) > curTime ) {
						expireTime = obj.getString(TOKEN_WX_CODE_EXPIRE);
						if( "0".equals(expireTime) || Long.parseLong(expireTime) > curTime ) {
							expireTime = obj.getString(TOKEN_WX_REFRESH_EXPIRE);
							if( "0".equals(expireTime) || Long.parseLong(expireTime) > curTime )
								bExpire = false;
						}
					}
				}
			}
			
		} catch (Exception e) {
			// A missing key or a non-numeric value lands here and leaves bExpire true, so an
			// unreadable record counts as expired.
			e.printStackTrace();			
		} 
		
		return bExpire;
	}

	/**
	 * Returns false when the table is empty or the query fails, and true after removing all rows.
	 * It does not call closeDb once the table exists, leaving the database open for the insert
	 * that SaveLoginRecord runs next.
	 */
	public boolean DeleteOldRecord()
	{
		if(!CreateTable()){
			closeDb();
			return false;
		}
		
		Cursor c = null;
		try {
			c = m_db.query(LOGINTABLE, null, null, null, null,
						null, null);
			if(c.getCount() <= 0){
				return false;
			}
			
			m_db.delete(LOGINTABLE, null, null);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(c != null){
				c.close();
			}
		}
		
		return false;
	}

	public boolean SaveLoginRecord(String open_id, int platform_id,
			String token_qq_access, int token_qq_access_expire,
			String token_qq_pay, int token_qq_pay_expire,
			String token_wx_access, int token_wx_access_expire,
			String token_wx_code, int token_wx_code_expire,
			String token_wx_refresh, int token_wx_refresh_expire,
			String user_id, String desc) {
		Log.d("WeGame", "WeGameLoginRecord SaveLoginRecord");
		// Clearing first makes the new row replace the previous one rather than sit beside it.
		this.DeleteOldRecord();
		
		if (!CreateTable()) {
			closeDb();
			return false;
		}

		try {
			String sqlstr = "insert into "
					+ LOGINTABLE
					+ "("
					+ OPEN_ID + "," + PLATFORM_ID + "," + TOKEN_QQ_ACCESS + ","
					+ TOKEN_QQ_ACCESS_EXPIRE + "," + TOKEN_QQ_PAY + ","
					+ TOKEN_QQ_PAY_EXPIRE + "," + TOKEN_WX_ACCESS + ","
					+ TOKEN_WX_ACCESS_EXPIRE + ", " +TOKEN_WX_CODE+ ", "
					+ TOKEN_WX_CODE_EXPIRE + ", " +TOKEN_WX_REFRESH+ ", "
					+ TOKEN_WX_REFRESH_EXPIRE + ", " + USER_ID + "," + DESC
					+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			
			// Values bind to the ? placeholders by position, so the array must keep the column
			// list's order: 14 columns, 14 values.
			m_db.execSQL(
					sqlstr,
					new Object[] { open_id, platform_id, token_qq_access,
							token_qq_access_expire, token_qq_pay,
							token_qq_pay_expire, token_wx_access,
							token_wx_access_expire, token_wx_code,
							token_wx_code_expire, token_wx_refresh,
							token_wx_refresh_expire, user_id, desc });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDb();
		}

		return true;

	}

	public boolean updateOpenId(String open_id) {

		if (!CreateTable()) {
			closeDb();
			return false;
		}

		try {

			ContentValues values = new ContentValues();
			values.put(OPEN_ID, open_id);

			// No where clause, so every row gets the new open id. This relies on SaveLoginRecord
			// leaving a single row.
			m_db.update(LOGINTABLE, values, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("WeGame Exception", "Exception WeGameLoginRecord updateOpenId");
		} finally {
			closeDb();
		}

		return false;

	}

	public boolean updateToken(String open_id, int type, String token_str,
			int token_expire) {

		if (!CreateTable()) {
			closeDb();
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			// The open id is written with every token update, so an unknown type updates only the
			// open id.
			values.put(OPEN_ID, open_id);
			switch (type) {
			case WeGame.eToken_ZALO_Access: {
				values.put(TOKEN_WX_ACCESS, token_str);
				values.put(TOKEN_WX_ACCESS_EXPIRE, token_expire);
				break;
			}
			case WeGame.eToken_ZALO_Code: {
				values.put(TOKEN_WX_CODE, token_str);
				values.put(TOKEN_WX_CODE_EXPIRE, token_expire);
				break;
			}
			case WeGame.eToken_ZALO_Refresh: {
				values.put(TOKEN_WX_REFRESH, token_str);
				values.put(TOKEN_WX_REFRESH_EXPIRE, token_expire);
				break;
			}
			default:
				break;
			}

			m_db.update(LOGINTABLE, values, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb();
		}
		return false;

	}

	
	public JSONObject loadLoginRecordFromDb()
	{		
		if (!CreateTable()) {
			closeDb();
			return null;
		}
		
		Cursor c = null;
		try {
			c = m_db.query(LOGINTABLE, null, null,
					null, null, null, null);
			if(c.getCount() > 0){
				JSONObject obj = new JSONObject();
				c.moveToFirst();
				// Index 0 is the ID column, so indexes 1 to 14 match the column order in
				// CreateTable. Reordering columns there would shift every read here.
				obj.put(OPEN_ID, c.getString(1));
				
				obj.put(PLATFORM_ID, c.getString(2));
				
				obj.put(TOKEN_QQ_ACCESS, c.getString(3));
				
				obj.put(TOKEN_QQ_ACCESS_EXPIRE, c.getString(4));
				
				obj.put(TOKEN_QQ_PAY, c.getString(5));
				
				obj.put(TOKEN_QQ_PAY_EXPIRE, c.getString(6));
				
				obj.put(TOKEN_WX_ACCESS, c.getString(7));
				
				obj.put(TOKEN_WX_ACCESS_EXPIRE, c.getString(8));
				
				obj.put(TOKEN_WX_CODE, c.getString(9));
				
				obj.put(TOKEN_WX_CODE_EXPIRE, c.getString(10));
				
				obj.put(TOKEN_WX_REFRESH, c.getString(11));
				
				obj.put(TOKEN_WX_REFRESH_EXPIRE, c.getString(12));
				
				obj.put(USER_ID, c.getString(13));
				
				obj.put(DESC, c.getString(14));
				
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			closeDb();
			if(c != null){
				c.close();
			}
		}

		return null;
	}

	
	public void closeDb()
	{
		this.CloseDataBase();
		// The next getInstance then creates a new object whose constructor reopens the database.
		// References kept from before still point at this object.
		instance = null;
	}
	
	

}
