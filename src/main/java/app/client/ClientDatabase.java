/*
 * Stores and looks up client records (id, conference number, client id, email, user name,
 * timestamp) in a "client" SQLite table through one shared instance per process. Each data method
 * takes the class lock, calls openDatabase, works on the table, then calls release. That keeps
 * openCount rising and falling in pairs, so the writable database is fetched on the first open and
 * closed when the count returns to zero. Insert and update stamp rows in seconds from
 * getUtcTimeSeconds, and deleteExpired removes rows older than thirty days by that same clock.
 */
package app.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynonex.xmeeting.message.db.ClientIdHelper;

import app.common.Logger;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientDatabase {

	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Number of openDatabase calls not yet matched by release; the database field is in use only
	 * while this is above zero.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private static ClientDatabase instance;

	private ClientDatabase(Context context) {
		dbHelper = new ClientIdHelper(context);
	}

	private long getUtcTimeSeconds() {
		Calendar now = Calendar.getInstance();
		// Moves the current instant back by the zone and daylight offsets before reading it; with
		// a total offset of +8 hours the returned value is 28800 seconds less than the plain epoch
		// seconds.
		now.add(Calendar.MILLISECOND, -(now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)));
		long utcMillisec = now.getTimeInMillis();
		return utcMillisec / 1000L;
	}

	public synchronized static ClientDatabase getInstance(Context context) {
		if (instance == null)
			instance = new ClientDatabase(context.getApplicationContext());
		return instance;
	}

    public synchronized void release() {
        // Each call must follow an openDatabase call; the database is closed only when the last
        // outstanding open is released.
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

	public void deleteExpired() {
		// 30 * 24 * 3600 = 2592000 seconds, so rows whose time is more than thirty days before now
		// are removed.
		long expired = getUtcTimeSeconds() - 30 * 24 * 3600;
		synchronized (getClass()) {
			openDatabase();
			database.delete("client", "time<" + expired, null);
			release();
		}
	}

	/**
	 * query client info by email
	 * 
	 * @param email
	 *            email address
	 * @return client info OR null if it does not exist
	 */
	public ClientInfo getClientByEmail(String email) {
		// Locks on the class object, the same lock the other data methods take, so reads, inserts,
		// updates and deletes on this table run one at a time.
		synchronized (getClass()) {
			ClientInfo clientInfo = null;
			openDatabase();
			Cursor cursor = null;
			try {
				// Only the first matching row is read; any exception is logged and leaves
				// clientInfo null.
				cursor = database.rawQuery("SELECT * from client where email=? limit 0,1", new String[] { email });
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
					String confNumber = cursor.getString(cursor.getColumnIndexOrThrow("conf_number"));
					String clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"));
					String userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
					clientInfo = new ClientInfo(id, confNumber, clientId, email, userName, time);
				}
			} catch (Exception e) {
				Logger.e("ClientDB", "getClientInfoId :" + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
				// Runs on success and failure alike, so the openDatabase above is always matched.
				release();
			}
			return clientInfo;
		}
	}
	/**
	 * query client info by userName
	 * 
	 * @param userName
	 *            user name
	 * @return client info OR null if it does not exist
	 */
	public ClientInfo getClientByUserName(String userName) {
		synchronized (getClass()) {
			ClientInfo clientInfo = null;
			openDatabase();
			Cursor cursor = null;
			try {
				// Same flow as getClientByEmail, keyed on the userName column, with the email read
				// from the row instead.
				cursor = database.rawQuery("SELECT * from client where userName=? limit 0,1", new String[] { userName });
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
					String confNumber = cursor.getString(cursor.getColumnIndexOrThrow("conf_number"));
					String clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"));
					String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
					clientInfo = new ClientInfo(id, confNumber, clientId, email, userName, time);
				}
			} catch (Exception e) {
				Logger.e("ClientDB", "getClientInfoId :" + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
				release();
			}
			return clientInfo;
		}
	}
	public boolean insertClient(ClientInfo clientInfo) {
		synchronized (getClass()) {
			openDatabase();
			ContentValues values = new ContentValues();
			values.put("client_id", clientInfo.getClientId());
			values.put("conf_number", clientInfo.getConfNumber());
			// The stored time is always the current clock value; clientInfo has no getter for its
			// own time.
			values.put("time", getUtcTimeSeconds());
			values.put("email", clientInfo.getEmail());
			values.put("userName", clientInfo.getUserName());
			long rowid = database.insert("client", null, values);
			release();
			// SQLiteDatabase.insert returns -1 on failure, so a positive row id means the row was
			// added.
			return rowid > 0;
		}
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The writable database is fetched only when no caller holds it open; later callers share
		// the same handle.
		if (openCount.get() == 0) {
			database = dbHelper.getWritableDatabase();
		}
		openCount.incrementAndGet();
		return database;
	}

	/**
	 * update the stored client info with the same id
	 * 
	 * @param clientInfo
	 * @return true if a row was updated
	 */
	public boolean updateClient(ClientInfo clientInfo) {

		synchronized (getClass()) {
			openDatabase();
			String where = "_id = ?";
			ContentValues values = new ContentValues();
			values.put("client_id", clientInfo.getClientId());
			values.put("conf_number", clientInfo.getConfNumber());
			values.put("time", getUtcTimeSeconds());
			values.put("email", clientInfo.getEmail());
			values.put("userName", clientInfo.getUserName());

			// Matches the row by clientInfo's id, overwrites all columns and refreshes the time;
			// zero changed rows yields false.
			int row = database.update("client", values, where, new String[] { String.valueOf(clientInfo.getId()) });
			release();
			return row > 0;
		}
	}

}
