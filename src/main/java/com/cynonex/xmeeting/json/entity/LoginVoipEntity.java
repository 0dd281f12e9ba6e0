package com.cynonex.xmeeting.json.entity;

/**
 * All fields are public, so they can change without these setters; the getters return whatever is
 * currently held.
 */
public class LoginVoipEntity {
	/**
	 * \brief sip注册状态
	 * 
	 * 0：未注册成功 1：已注册成功
	 */
	public int state;

	/**
	 * \brief 获取sip注册状态
	 * 
	 * @return 0：未注册成功 1：已注册成功
	 */
	public int getState() {
		return state;
	}

	/**
	 * \brief voip号码
	 */
	public String voipNum;

	/**
	 * \brief 获取voip号码
	 * 
	 * @return 返回String类型的voip号码
	 */
	public String getVoipNum() {
		return voipNum;
	}

	/**
	 * \brief voip域名
	 */
	public String sipDomain;

	/**
	 * \brief 获取voip域名
	 * 
	 * @return 返回String类型的voip域名
	 */
	public String getSipDomain() {
		return sipDomain;
	}

	/**
	 * \brief sip password
	 */
	public String password;

	/**
	 * \brief sip password
	 * 
	 * @return 返回String类型的sip password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * \brief sip user id
	 */
	public String userId;

	/**
	 * \brief sip user id
	 * 
	 * @return 返回String类型的sip user id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * \brief 设置sip注册状态
	 * 
	 * @param p_state
	 *            : 0：未注册成功 1：已注册成功
	 */
	public void setState(int p_state) {
		// Any int is stored as given; only 0 and 1 have a documented meaning.
		this.state = p_state;
	}

	/**
	 * \brief 设置voip号码
	 * 
	 * @param p_number
	 *            :voip号码
	 */
	public void setVoipNum(String p_number) {
		this.voipNum = p_number;
	}

	/**
	 * \brief 设置voip域名
	 * 
	 * @param p_domain
	 *            :voip域名
	 */
	public void setSipDomain(String p_domain) {
		this.sipDomain = p_domain;
	}

	/**
	 * \brief 设置sip password
	 * 
	 * @param p_pwd
	 *            :sip password
	 */
	public void setPassword(String p_pwd) {
		this.password = p_pwd;
	}

	/**
	 * \brief 设置sip user id
	 * 
	 * @param p_userid
	 *            :sip userid
	 */
	public void setUserId(String p_userid) {
		this.userId = p_userid;
	}

	@Override
	public String toString() {
		// The label reads VoipInfoEntity rather than the class name, so anything that matches this
		// text must expect that prefix; null fields print as "null".
		return "VoipInfoEntity [state=" + state + ", voipNum=" + voipNum + ", sipDomain=" + sipDomain + ", password="
				+ password + ", userId=" + userId + "]";
	}

}
