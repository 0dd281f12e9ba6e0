/*
 * Maps a conference-info XML root through XStream: attributes become fields, and the users element
 * becomes a list of User. Most feature checks read one character at a fixed position of the s
 * string. Each s check tests the length first, so a short, empty or null s gives false instead of
 * throwing. Number getters parse on demand with a 0 fallback, and host and presenter getters
 * replace null with "".
 */
package com.cynonex.xmeeting.xml.entity;

import android.text.TextUtils;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import app.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same conference-info root alias as ConfConfig.
 */
@XStreamAlias("conference-info")
public class AllUser {
	@XStreamAlias("entity")
	@XStreamAsAttribute
	private String entity;

	@XStreamAlias("state")
	@XStreamAsAttribute
	private String state;

	/**
	 * Flag string read by position: indexes 2, 3, 6, 7, 8, 10, 11, 12, 15, 23, 25, 26 and 27 are
	 * used below.
	 */
	@XStreamAlias("s")
	@XStreamAsAttribute
	private String s;

	@XStreamAlias("region")
	@XStreamAsAttribute
	private String region;

	/**
	 * Only its first character is read, by canMeetingChat.
	 */
	@XStreamAlias("options")
	@XStreamAsAttribute
	private String options;

	@XStreamAlias("maxusercount")
	@XStreamAsAttribute
	private String maxusercount;

	/**
	 * Mapped straight to int, whereas maxusercount stays a string and is parsed only in its
	 * getter.
	 */
	@XStreamAlias("usercount")
	@XStreamAsAttribute
	private int usercount;

	@XStreamAlias("maxmic")
	@XStreamAsAttribute
	private String maxmic;

	@XStreamAlias("max_cam")
	@XStreamAsAttribute
	private String max_cam;

	@XStreamAlias("active")
	@XStreamAsAttribute
	private int active;

	@XStreamAlias("creator")
	@XStreamAsAttribute
	private String creator;

	@XStreamAlias("host")
	@XStreamAsAttribute
	private String host;

	@XStreamAlias("presenter")
	@XStreamAsAttribute
	private String presenter;

	@XStreamAlias("presenter_display")
	@XStreamAsAttribute
	private String presenter_display;

	@XStreamAlias("mic_count")
	@XStreamAsAttribute
	private String mic_count;

	@XStreamAlias("cur_cam_count")
	@XStreamAsAttribute
	private String cur_cam_count;

	@XStreamAlias("now_time")
	@XStreamAsAttribute
	private String now_time;

	@XStreamAlias("start_time")
	@XStreamAsAttribute
	private String start_time;

	@XStreamAlias("time")
	@XStreamAsAttribute
	private String time;

	@XStreamAlias("users")
	private List<User> users;

	@XStreamAlias("white_board_display")
	@XStreamAsAttribute
	private String white_board_display;

	@XStreamAlias("white_board_user")
	@XStreamAsAttribute
	private String white_board_user;


	/**
	 * Needs at least 16 characters; for example, a 12-character s gives false whatever it holds.
	 */
	public boolean allowRecord() {
		return !TextUtils.isEmpty(s) && s.length() > 15 && s.charAt(15) == '1';
	}

	/**
	 * can open chat
	 */
	public boolean canMeetingChat() {
		// The emptiness test alone guards charAt(0), because a non-empty string has at least one
		// character.
		return !TextUtils.isEmpty(options) && options.charAt(0) == '1';
	}

	/**
	 * can open participants list
	 */
	public boolean canMeetingViewList() {
		return !TextUtils.isEmpty(s) && s.length() > 8 && s.charAt(8) == '1';
	}

	public int getActive() {
		return active;
	}

	public String getCreator() {
		return creator;
	}


	public String getCur_cam_count() {
		return cur_cam_count;
	}

	public String getEntity() {
		return entity;
	}

	public String getHost() {
		if (host == null) {
			return "";
		}
		return host;
	}

	public String getMax_cam() {
		return max_cam;
	}

	/**
	 * "8" gives 8; null, empty or unparsable text such as "abc" gives 0, the last after printing
	 * the stack trace, so 0 cannot tell unset from invalid.
	 */
	public int getMaxmic() {
		if (!TextUtils.isEmpty(maxmic)) {
			try {
				return Integer.parseInt(maxmic);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * max user count
	 */

	public int getMaxusercount() {
		if (!TextUtils.isEmpty(maxusercount)) {
			try {
				return Integer.parseInt(maxusercount);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public String getMic_count() {
		return mic_count;
	}

	public String getNow_time() {
		return now_time;
	}

	public String getOptions() {
		return options;
	}

	public String getPresenter() {
		if (presenter == null) {
			return "";
		}
		return presenter;
	}

	public String getPresenter_display() {
		if (presenter_display == null) {
			return "";
		}
		return presenter_display;
	}

	public String getRegion() {
		return region;
	}

	public String getS() {
		return s;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getState() {
		return state;
	}

	public String getTime() {
		return time;
	}

	/**
	 * cur user count
	 */

	public int getUsercount() {
		return usercount;
	}

	/**
	 * When no users were read, it returns a new empty list that is not stored, so adding to it
	 * changes nothing here.
	 */
	public List<User> getUsers() {
		return users == null ? new ArrayList<User>() : users;
	}



	public String getWhite_board_display() {
		return white_board_display;
	}

	public String getWhite_board_user() {
		return white_board_user;
	}

	public boolean hasRemoteVideo() {
		return !TextUtils.isEmpty(s) && s.length() > 3 && s.charAt(3) == '1';
	}

	/**
	 * allow participant number for all participants
	 */
	public boolean isAllowParticipantsNumber(){
		// Index 27 needs s to be at least 28 characters long.
		return  !TextUtils.isEmpty(s) && s.length() > 27 && s.charAt(27) == '1';
	}

	/**
	 * allow participant to share
	 */
	public boolean isAllowShare() {
		return !TextUtils.isEmpty(s) && s.length() > 26 && s.charAt(26) == '1';
	}

	public boolean isConfStart() {
		return !TextUtils.isEmpty(s) && s.length() > 10 && s.charAt(10) == '1';
	}

	/**
	 * document share open
	 */
	public boolean isDocumentOpen() {
		// Only '2' counts here, yet isWhiteBoardOpen accepts '2' too, so a document-open s also
		// reports the whiteboard open.
		return !TextUtils.isEmpty(s) && s.length() > 23 && s.charAt(23) == '2';
	}

	public boolean isMaxCamera() {
		Logger.debug("asmith", "isMaxCamera max_cam = " + max_cam + ",cur_cam_count =" + cur_cam_count);
		// Compares the raw strings, so "4" and "04" do not match; a null or empty max_cam gives
		// false.
		return !TextUtils.isEmpty(max_cam) && max_cam.equals(cur_cam_count);
	}

	public boolean isMeetingLock() {
		return !TextUtils.isEmpty(s) && s.length() > 7 && s.charAt(7) == '1';
	}

	public boolean isMeetingMute() {
		return !TextUtils.isEmpty(s) && s.length() > 6 && s.charAt(6) == '1';
	}

	public boolean isMeetingRecord() {
		return !TextUtils.isEmpty(s) && s.length() > 2 && s.charAt(2) == '1';
	}

	public boolean isOpenQA() {
		return !TextUtils.isEmpty(s) && s.length() > 25 && s.charAt(25) == '1';
	}

	public boolean isPresentON() {
		return !TextUtils.isEmpty(s) && s.length() > 12 && s.charAt(12) == '1';
	}

	public boolean isVideoON() {
		return !TextUtils.isEmpty(s) && s.length() > 11 && s.charAt(11) == '1';
	}

	public boolean isWhiteBoardOpen() {
		// Accepts either '1' or '2' at index 23.
		return !TextUtils.isEmpty(s) && s.length() > 23 && (s.charAt(23) == '1' || s.charAt(23) == '2');
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setCur_cam_count(String cur_cam_count) {
		this.cur_cam_count = cur_cam_count;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setMax_cam(String max_cam) {
		this.max_cam = max_cam;
	}

	public void setMaxmic(String maxmic) {
		this.maxmic = maxmic;
	}

	public void setMaxusercount(String maxusercount) {
		this.maxusercount = maxusercount;
	}

	public void setMic_count(String mic_count) {
		this.mic_count = mic_count;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public void setPresenter(String presenter) {
		this.presenter = presenter;
	}

	public void setPresenter_display(String presenter_display) {
		this.presenter_display = presenter_display;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setS(String s) {
		this.s = s;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public void setWhite_board_display(String white_board_display) {
		this.white_board_display = white_board_display;
	}

	public void setWhite_board_user(String white_board_user) {
		this.white_board_user = white_board_user;
	}

	@Override
	public String toString() {
		// Leaves out region and both white board fields.
		return "AllUser [entity=" + entity + ", state=" + state + ", s="
				+ s + ", options=" + options + ", maxusercount="
				+ maxusercount + ", usercount=" + usercount + ", maxmic="
				+ maxmic + ", max_cam=" + max_cam + ", active=" + active
				+ ", creater=" + creator + ", host=" + host
				+ ", presenter=" + presenter + ", presenter_display="
				+ presenter_display + ", cur_cam_count=" + cur_cam_count
				+ ", mic_count=" + mic_count + ", now_time=" + now_time
				+ ", start_time=" + start_time + ", time=" + time
				+ ", users=" + users + "]";
	}
}
