package app.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.message.db.MessageDBHelper;
import com.cynonex.xmeeting.xml.entity.MessageItem;

import chat.ChatType;
import app.common.Logger;
import app.meeting.MeetingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageDB {
	private static final String TAG = "MessageDB";
	private static MessageDB instance;
	private SQLiteDatabase database;
	private SQLiteOpenHelper dbHelper;
	// number of callers currently holding the database open
	private AtomicInteger openCount = new AtomicInteger();
	// row id of the last outgoing message, target of the send state updates
	private static long lastInsertId = -1;

	private Context context;

	private MessageDB(Context context) {
		dbHelper = new MessageDBHelper(context);
		this.context = context;
	}

	public static synchronized MessageDB getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDB(context.getApplicationContext());
		}
		return instance;
	}

	public void clearMsg(String num_id, ChatType type) {
		synchronized (this.getClass()) {
			openDatabase();

			String sql = "UPDATE ipvideotalk_msg"
					+ " SET isDelete = 1 where ";
			Object[] args = new Object[0];
			if (!type.equals(ChatType.TYPE_NORMAL)) {
				sql += "isToAll = " + type.getValue() + ";";
			} else {
				sql += "sip_number=?" + " AND " + "isToAll = "
						+ ChatType.TYPE_NORMAL.getValue() + ";";
				args = new Object[] { num_id };
			}

			try {
				database.execSQL(sql, args);
			} catch (Exception e) {
				Logger.debug(TAG, "clearMsg error: " + e.getMessage());
			} finally {
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.count.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.delete"));
			}
		}
	}

	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0)
			database.close();
	}

	public void deleteDB() {
		synchronized (this.getClass()) {
			try {
				openDatabase();
				String sql = "delete from ipvideotalk_msg ;";
				database.execSQL(sql);
				closeDatabase();
			} catch (Exception e) {
				Logger.debug(TAG, "deleteDB error : " + e.getMessage());
			}
			lastInsertId = -1;
		}
	}

	public void deleteMsg(int id) {
		synchronized (this.getClass()) {
			openDatabase();

			String sql = "DELETE FROM ipvideotalk_msg"
					+ " where _id = " + id + ";";
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				Logger.debug(TAG, "deleteMsg error: " + e.getMessage());
			} finally {
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.count.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.delete"));
			}
		}
	}

	public List<MessageItem> getHistoryList() {
		openDatabase();
		List<MessageItem> list = new LinkedList<MessageItem>();
		List<String> hostIds = MeetingData.getInstance().getHostIds();
		// messages of the host ids first, the others appended after them
		List<MessageItem> allAttendeeMessages = new ArrayList<MessageItem>();
		
		Cursor c = null;

		String sql_txt = "SELECT * from ipvideotalk_msg"
				+ " where isToAll = 0 GROUP BY sip_number ORDER BY _id DESC";

		try {
			c = database.rawQuery(sql_txt, null);

			if (c != null && c.moveToFirst()) {
				do {
					String id = c.getString(c
							.getColumnIndexOrThrow("sip_number"));
					String name = c.getString(c
							.getColumnIndexOrThrow("name"));
					long time = c.getLong(c.getColumnIndexOrThrow("time"));
					int comflag = c.getInt(c
							.getColumnIndexOrThrow("iscome"));
					int isToAll = c.getInt(c
							.getColumnIndexOrThrow("isToAll"));
					String msg_content = c.getString(c
							.getColumnIndexOrThrow("message"));
					int isnew = c.getInt(c
							.getColumnIndexOrThrow("isnew"));
					int msgType = c.getInt(c.getColumnIndexOrThrow("msg_type"));
					String filePath = c.getString(c.getColumnIndexOrThrow("web_file_path"));
					
					int sendState = c.getInt(c.getColumnIndexOrThrow("send_success"));
					int isDelete = c.getInt(c.getColumnIndexOrThrow("isDelete"));
					int participantNumber = c.getInt(c.getColumnIndexOrThrow("participant_number"));
					int anonymousNumber = c.getInt(c.getColumnIndexOrThrow("anonymous_number"));

					boolean isComMeg = (comflag == 1);
					boolean isMsgDelete = (isDelete == 1);
					
					String localPath = c.getString(c.getColumnIndexOrThrow("file_path"));
					String fileSize = c.getString(c.getColumnIndexOrThrow("file_size"));
					String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));

					MessageItem item = new MessageItem(msgType, id, name, time, msg_content, isComMeg, ChatType.fromValue(isToAll), isnew, filePath,sendState,isMsgDelete, participantNumber, anonymousNumber, localPath, fileSize, fileName);

					if (hostIds.size() == 0) {
						list.add(item);
					} else if (hostIds.contains(id)) {
						allAttendeeMessages.add(item);
					} else {
						list.add(item);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(TAG, "getHistoryListMsg :" + e.toString());
		} finally {
			if (c != null) {
				c.close();
				allAttendeeMessages.addAll(list);
			}
			closeDatabase();
		}
		Logger.debug(TAG, "getHistoryListMsg========" + list);
		return allAttendeeMessages;
	}

	public int getLastSendSuccess(String id, ChatType chat_type) {
		openDatabase();
		String msg_data = "";
		String[] args = null;
		if (!chat_type.equals(ChatType.TYPE_NORMAL)) {
			msg_data += " where isToAll =  " + chat_type.getValue();
		} else {
			msg_data += " where sip_number = ?" + " AND " + "isToAll = "
					+ ChatType.TYPE_NORMAL.getValue();
			args = new String[] { id };
		}

		Cursor c = null;
		String sql_txt = "SELECT * from ipvideotalk_msg" + msg_data
				+ " AND isDelete = 0 ORDER BY _id DESC LIMIT 1";

		int lastSendSuccess = -1;
		try {
			c = database.rawQuery(sql_txt, args);

			if (c != null && c.moveToFirst()) {
				lastSendSuccess = c.getInt(c
						.getColumnIndexOrThrow("send_success"));
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase();
		}

		return lastSendSuccess;
	}
	
	public List<MessageItem> getMsgList(String id, ChatType chat_type) {
		Logger.debug(TAG, "getMsg");
		openDatabase();
		List<MessageItem> list = new LinkedList<MessageItem>();
		String msg_data = "";
		String[] args = null;
		if (!chat_type.equals(ChatType.TYPE_NORMAL)) {
			msg_data += " where isToAll =  " + chat_type.getValue() + " ";
		} else {
			msg_data += " where sip_number = ?" + " AND " + "isToAll = "
					+ ChatType.TYPE_NORMAL.getValue();
			args = new String[] { id };
		}

		Cursor c = null;
		String sql_txt = "SELECT * from ipvideotalk_msg" + msg_data
				+ " AND isDelete = 0 "
				+ " ORDER BY _id DESC ";

		try {
			c = database.rawQuery(sql_txt, args);

			if (c != null && c.moveToFirst()) {
				do {
					String userid = c.getString(c
							.getColumnIndexOrThrow("sip_number"));
					String name = c.getString(c
							.getColumnIndexOrThrow("name"));
					int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
					long time = c.getLong(c.getColumnIndexOrThrow("time"));
					int comflag = c.getInt(c
							.getColumnIndexOrThrow("iscome"));
					int isToAll = c.getInt(c
							.getColumnIndexOrThrow("isToAll"));
					String msg_content = c.getString(c
							.getColumnIndexOrThrow("message"));
					int isnew = c.getInt(c
							.getColumnIndexOrThrow("isnew"));

					int msgType = c.getInt(c.getColumnIndexOrThrow("msg_type"));
					String filePath = c.getString(c.getColumnIndexOrThrow("web_file_path"));

					int sendState = c.getInt(c.getColumnIndexOrThrow("send_success"));
					
					int participantNumber = c.getInt(c.getColumnIndexOrThrow("participant_number"));
					int anonymousNumber = c.getInt(c.getColumnIndexOrThrow("anonymous_number"));

					boolean isComMeg = (comflag == 1);

					String localPath = c.getString(c.getColumnIndexOrThrow("file_path"));
					String fileSize = c.getString(c.getColumnIndexOrThrow("file_size"));
					String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));

					MessageItem item = new MessageItem(_id, msgType, userid, name, time, msg_content, isComMeg, ChatType.fromValue(isToAll), isnew, filePath, sendState, false, participantNumber, anonymousNumber, localPath, fileSize, fileName);
					list.add(item);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(TAG, "getMsg :" + e.toString());
		} finally {
			if (c != null)
				c.close();
			closeDatabase();
		}

		Collections.reverse(list);

		return list;
	}

	public String getLastName(String id) {
		openDatabase();
		String msg_data = "";
		msg_data += " where sip_number = ?" + " AND " + "isToAll = 0  ";

		Cursor c = null;
		String sql_txt = "SELECT * from ipvideotalk_msg" + msg_data
				+ " ORDER BY _id DESC LIMIT 1";

		String lastName = "";

		try {
			c = database.rawQuery(sql_txt, new String[] { id });

			if (c != null && c.moveToFirst()) {
				lastName = c.getString(c
						.getColumnIndexOrThrow("name"));
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase();
		}

		return lastName;
	}

	public String getLastDisplayName(String id, boolean isOrigPanelist) {
		openDatabase();
		String msg_data = "";
		msg_data += " where sip_number = ?" + " AND " + "isToAll = 0  ";
		Cursor c = null;
		String sql_txt = "SELECT * from ipvideotalk_msg" + msg_data
				+ " ORDER BY _id DESC LIMIT 1";

		String lastName = "";

		try {
			c = database.rawQuery(sql_txt, new String[] { id });

			if (c != null && c.moveToFirst()) {
				if (isOrigPanelist
						|| MeetingData.getInstance().getHostAndPanelistIds()
								.contains(id)) {
					lastName = c.getString(c
							.getColumnIndexOrThrow("name"));
				} else {
					lastName = context.getString(R.string.attendee);
				}
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase();
		}

		return lastName;
	}

	public int getUnReadAllCount() {
		openDatabase();
		int unReadCount = 0;
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT * from ipvideotalk_msg"
					+ " where isnew = ? AND isDelete = ?", new String[] {"1", "0" });
			if (c == null)
				return unReadCount;
			if (c.moveToFirst()) {
				do {
					unReadCount++;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(TAG, "getUnReadAllCount :" + e.toString());
		} finally {
			if (c != null)
				c.close();
			closeDatabase();
		}

		return unReadCount;
	}

	public int getUnReadCount(String id, ChatType chat_type) {
		openDatabase();
		int unReadCount = 0;
		String msg_data = " where isnew = 1 AND ";

		if (!chat_type.equals(ChatType.TYPE_NORMAL)) {
			msg_data += ("isToAll" + " = ?" + " AND " + "isDelete" + " = ?");
		} else {
			msg_data += ("sip_number" + " = ? AND "
					+ "isToAll" + " = ?" + " AND " + "isDelete" + " = ?");
		}

		String[] args = null;
		if (!chat_type.equals(ChatType.TYPE_NORMAL)){
			args = new String[] { chat_type.getValue() + "", "0"};
		}
		else{
			args = new String[] { id, ChatType.TYPE_NORMAL.getValue() + "", "0"};
		}

		Cursor c = null;
		try {
			c = database.rawQuery("SELECT * from ipvideotalk_msg"
					+ msg_data, args);
			if (c == null)
				return unReadCount;
			if (c.moveToFirst()) {
				do {
					unReadCount++;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(TAG, "getUnReadCount :" + e.toString());
		} finally {
			if (c != null)
				c.close();
			closeDatabase();
		}

		return unReadCount;
	}

	public boolean insertMsg(MessageItem item) {
		synchronized (this.getClass()) {
			openDatabase();
			boolean res = false;
			int comMeet = 0;
			if (item.isComMeg()) {
				comMeet = 1;
			}
			ContentValues cv = new ContentValues();
			cv.put("msg_type", item.getMsgType());

			cv.put("sip_number", item.getSipNumber());
			cv.put("name", item.getName());
			cv.put("time", item.getDate());
			cv.put("iscome", comMeet);

			cv.put("isToAll", item.getChatType().getValue());
			cv.put("message", item.getMessage());
			cv.put("isnew", item.getIsNew());
			cv.put("web_file_path", item.getWebFilePath());

			cv.put("send_success", item.getSendState());
			cv.put("isDelete", item.isMsgDelete());
			
			cv.put("participant_number", item.getNumber());
			cv.put("anonymous_number", item.getAnonymous());

			cv.put("file_path", item.getLocalPath());
			cv.put("file_size", item.getFileSize());
			cv.put("file_name", item.getFileName());

			long rowId = database.insert("ipvideotalk_msg", null, cv);
			if (rowId > 0) {
				res = true;
				if (comMeet == 0) {
					lastInsertId = rowId;
				}
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
				return res;
			}

			closeDatabase();
			return res;
		}
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCount.get() == 0)
			database = dbHelper.getWritableDatabase();
		openCount.incrementAndGet();
		return database;
	}

	public void setRead(String id, ChatType chat_type) {
		synchronized (this.getClass()) {
			openDatabase();
			String msg_data = "";
			msg_data = "UPDATE ipvideotalk_msg" + " SET "
					+ "isnew" + " = 0 where "
					+ "iscome" + " = 1 AND ";

			Object[] args = new Object[0];
			if (!chat_type.equals(ChatType.TYPE_NORMAL)) {
				msg_data += "isToAll" + " = " + chat_type.getValue();
			} else {
				msg_data += "sip_number" + " = ?" + " AND "
						+ "isToAll" + " = "
						+ ChatType.TYPE_NORMAL.getValue();
				args = new Object[] { id };
			}
			String str = msg_data + ";";

			try {
				database.execSQL(str, args);
			} catch (Exception e) {
				Logger.debug(TAG, "setRead error: " + e.getMessage());
			} finally {
				Logger.debug(TAG, "setRead finally------- ");
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.count.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
			}
		}
	}

	public void updateMsgSendState(int mid, int sendState){
		synchronized (this.getClass()) {
			openDatabase();
			String sql = "UPDATE ipvideotalk_msg" + " SET "
					+ "send_success" + " = "+sendState+" where "
					+ "_id" + " = "
					+ mid + ";";
			try {
				database.execSQL(sql);
				lastInsertId = mid;
			} catch (Exception e) {
				Logger.debug(TAG, "updateMsg error: " + e.getMessage());
			} finally {
				Logger.debug(TAG, "updateMsg finally------- ");
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.count.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.delete"));
			}
		}
	}
	
	public void updateWebSendSuccess(int success, String msg, String webFilePath) {
		Logger.debug(TAG, "updateMsg send webserver success :" + success + "//" + msg);
		synchronized (this.getClass()) {
			openDatabase();
			String sql = "UPDATE ipvideotalk_msg" + " SET "
					+ "send_success" + " = "+success+ ","
					+ "message" + "=?,"
					+ "web_file_path" + "=?"
					+ " where " + "_id" + " = "+ lastInsertId + ";";
			try {
				database.execSQL(sql, new Object[] { msg, webFilePath });
			} catch (Exception e) {
				Logger.debug(TAG, "updateSendSuccess error: " + e.getMessage());
			} finally {
				Logger.debug(TAG, "updateSendSuccess finally------- ");
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.count.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.delete"));
			}
		}
	}
	
	public void updateSendSuccess(boolean success) {
		synchronized (this.getClass()) {
			openDatabase();
			String sql = "UPDATE ipvideotalk_msg" + " SET "
					+ "send_success" + " = "+(success?1:0)+" where "
					+ "_id" + " = "
					+ lastInsertId + ";";
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				Logger.debug(TAG, "updateSendSuccess error: " + e.getMessage());
			} finally {
				Logger.debug(TAG, "updateSendSuccess finally------- ");
				closeDatabase();
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.count.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.change"));
				context.sendBroadcast(new Intent(
						"com.action.xmeeting.message.delete"));
			}
		}
	}
}
