/*
 * Maps another conference-info XML root through XStream. Besides flat attributes, it carries a
 * nested action (Action), info (Info) and users list. Unlike AllUser, its getters return raw
 * values, so null and unparsed strings pass straight through. Only refresh has a converting
 * getter.
 */
package com.cynonex.xmeeting.xml.entity;

import android.text.TextUtils;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("conference-info")
public class ConfConfig {
	/**
	 * Raw text; getRefreshValue turns it into a number.
	 */
	@XStreamAlias("refresh")
	@XStreamAsAttribute
	private String refresh;

	@XStreamAlias("entity")
	@XStreamAsAttribute
	private String entity;

	@XStreamAlias("state")
	@XStreamAsAttribute
	private String state;

	@XStreamAlias("s")
	@XStreamAsAttribute
	private String s;

	@XStreamAlias("options")
	@XStreamAsAttribute
	private String options;

	@XStreamAlias("time")
	@XStreamAsAttribute
	private String time;

	@XStreamAlias("host")
	@XStreamAsAttribute
	private String host;

	@XStreamAlias("presenter")
	@XStreamAsAttribute
	private String presenter;

	@XStreamAlias("presenter_display")
	@XStreamAsAttribute
	private String presenter_display;

	@XStreamAlias("region")
	@XStreamAsAttribute
	private String region;

	@XStreamAlias("maxusercount")
	@XStreamAsAttribute
	private String maxusercount;

	@XStreamAlias("creator")
	@XStreamAsAttribute
	private String creator;

	@XStreamAlias("max_cam")
	@XStreamAsAttribute
	private String max_cam;

	@XStreamAlias("maxmic")
	@XStreamAsAttribute
	private String maxmic;

	@XStreamAlias("mic_count")
	@XStreamAsAttribute
	private String mic_count;

	@XStreamAlias("cur_cam_count")
	@XStreamAsAttribute
	private String cur_cam_count;

	@XStreamAlias("share_type")
	@XStreamAsAttribute
	private String share_type;

	/**
	 * Nested element mapped to Action.
	 */
	@XStreamAlias("action")
	private Action action;

	@XStreamAlias("users")
	private List<User> users;

	@XStreamAlias("info")
	private Info info;

	@XStreamAlias("white_board_display")
	@XStreamAsAttribute
	private String white_board_display;

	@XStreamAlias("white_board_user")
	@XStreamAsAttribute
	private String white_board_user;

	/**
	 * The only numeric attribute here; the other counts stay strings.
	 */
	@XStreamAlias("usercount")
	@XStreamAsAttribute
	private int usercount;

	public Action getAction() {
		return action;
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
		return host;
	}

	public Info getInfo() {
		return info;
	}

	public String getMax_cam() {
		return max_cam;
	}

	/**
	 * Returned as text, unlike AllUser.getMaxmic, which parses it.
	 */
	public String getMaxmic() {
		return maxmic;
	}

	/**
	 * max user count
	 */

	public String getMaxusercount() {
		return maxusercount;
	}

	public String getMic_count() {
		return mic_count;
	}

	public String getOptions() {
		return options;
	}

	public String getPresenter() {
		return presenter;
	}

	public String getPresenter_display() {
		return presenter_display;
	}

	public String getRefresh() {
		return refresh;
	}

	/**
	 * "30" gives 30; null, empty or unparsable text gives -3, so a refresh that is literally "-3"
	 * cannot be told apart from a missing one.
	 */
	public int getRefreshValue() {
		if (!TextUtils.isEmpty(refresh)) {
			try {
				return Integer.parseInt(refresh);

			} catch (Exception e) {
				e.printStackTrace();
				return -3;
			}
		}
		return -3;
	}


	public String getRegion() {
		return region;
	}

	public String getS() {
		return s;
	}

	public String getShare_type() {
		return share_type;
	}

	public String getState() {
		return state;
	}

	public String getTime() {
		return time;
	}

	public int getUsercount() {
		return usercount;
	}

	/**
	 * May return null when no users element was read, unlike AllUser.getUsers.
	 */
	public List<User> getUsers() {
		return users;
	}

	public String getWhite_board_display() {
		return white_board_display;
	}

	public String getWhite_board_user() {
		return white_board_user;
	}

	public void setAction(Action action) {
		this.action = action;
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

	public void setInfo(Info info) {
		this.info = info;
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

	public void setOptions(String options) {
		this.options = options;
	}

	public void setPresenter(String presenter) {
		this.presenter = presenter;
	}

	public void setPresenter_display(String presenter_display) {
		this.presenter_display = presenter_display;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setS(String s) {
		this.s = s;
	}

	public void setShare_type(String share_type) {
		this.share_type = share_type;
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
		// Prints every field, wrapping usercount in quotes even though it is an int.
		return "ConfConfig{" +
				"refresh='" + refresh + '\'' +
				", entity='" + entity + '\'' +
				", state='" + state + '\'' +
				", s='" + s + '\'' +
				", options='" + options + '\'' +
				", time='" + time + '\'' +
				", host='" + host + '\'' +
				", presenter='" + presenter + '\'' +
				", presenter_display='" + presenter_display + '\'' +
				", region='" + region + '\'' +
				", maxusercount='" + maxusercount + '\'' +
				", creator='" + creator + '\'' +
				", max_cam='" + max_cam + '\'' +
				", maxmic='" + maxmic + '\'' +
				", mic_count='" + mic_count + '\'' +
				", cur_cam_count='" + cur_cam_count + '\'' +
				", share_type='" + share_type + '\'' +
				", action=" + action +
				", users=" + users +
				", info=" + info +
				", white_board_display='" + white_board_display + '\'' +
				", white_board_user='" + white_board_user + '\'' +
				", usercount='" + usercount + '\'' +
				'}';
	}
}
