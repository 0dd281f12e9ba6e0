/*
 * Serializable holder for VoIP account settings: SIP domain, password, VoIP number and a client
 * id. Each is stored and returned unchanged through its setter and getter.
 */
package com.cynonex.xmeeting.json.entity;

import java.io.Serializable;

public class VoipEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sipDomain;
	private String password;
	private String voipNum;
	private String clientId;

	public String getClientId() {
		return clientId;
	}

	public String getPassword() {
		return password;
	}

	public String getSipDomain() {
		return sipDomain;
	}

	public String getVoipNum() {
		return voipNum;
	}

	public void setClientId(String mClientId) {
		this.clientId = mClientId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSipDomain(String sipDomain) {
		this.sipDomain = sipDomain;
	}

	public void setVoipNum(String voipNum) {
		this.voipNum = voipNum;
	}

	@Override
	public String toString() {
		// Lists sipDomain, password and voipNum but leaves out clientId.
		return "VoipEntity [sipDomain=" + sipDomain + ", password=" + password
				+ ", voipNum=" + voipNum + "]";
	}
	
}
