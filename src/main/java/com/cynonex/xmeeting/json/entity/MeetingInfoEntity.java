/*
 * Serializable bean that carries one meeting's details as strings: theme, agenda, number, start
 * and end times with their display forms, limits, registration and dial-in data. Values go in
 * through setters and come out through getters unchanged, with no parsing or validation, so
 * callers must convert numbers, times and flags themselves. Only the Q&A flag has a typed
 * accessor, isOpenQA, which turns the raw string into a boolean. Panelists are held twice, as a
 * list of ProPanelists objects and as a single string, and the two are set independently, so
 * nothing keeps them in step.
 */
package com.cynonex.xmeeting.json.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MeetingInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String agenda;
	private String status;
	private String theme;
	/**
	 * Like micLimit and fileSizeLimit, this limit is stored as text, so any numeric use needs
	 * parsing by the caller, and that parsing can fail on non-numeric values.
	 */
	private String attendLimit;
	private String needPassword;
	private String meetingNum;
	/**
	 * endTime and showEndTime are separate fields, and setting one does not change the other;
	 * startTime and showStartTime behave the same way.
	 */
	private String endTime;
	private String showEndTime;
	private String url;
	private String master;
	private String pstnUrl;
	private String startTime;
	private String duration;
	private String meetingTimeZone;
	private String fileSizeLimit;
	private String showStartTime;
	private String micLimit;
	private String serialNum;
	private String invitesList;
	private String pstn;
	private String gmt;
	private String isRegister;
	private String registerUrl;
	private String type;
	/**
	 * Raw flag text read only through isOpenQA; no getter returns the string itself, though
	 * toString prints it.
	 */
	private String isOpenQA;
	private String hostEmail;
	private String showMeetingTime;
	private String registerCheckState;
	private String clazz;
	
	/**
	 * setMyProPanelists stores the caller's list by reference, so later changes to that list show
	 * here. For the whole entity to serialize, the list implementation and each ProPanelists
	 * element must be serializable.
	 */
	private List<ProPanelists> mProPanelists;
	
	private String proPanelists;//表示主讲人
	
	

	public String getAgenda() {
		return agenda;
	}


	public String getAttendLimit() {
		return attendLimit;
	}


	public String getClazz() {
		return clazz;
	}


	public String getDuration() {
		return duration;
	}


	public String getEndTime() {
		return endTime;
	}


	public String getFileSizeLimit() {
		return fileSizeLimit;
	}


	public String getGmt() {
		return gmt;
	}


	public String getHostEmail() {
		return hostEmail;
	}


	public String getInvitesList() {
		return invitesList;
	}


	public String getIsRegister() {
		return isRegister;
	}


	public String getMaster() {
		return master;
	}


	public String getMeetingNum() {
		return meetingNum;
	}


	public String getMeetingTimeZone() {
		return meetingTimeZone;
	}


	public String getMicLimit() {
		return micLimit;
	}


	/**
	 * The getter name differs from the field and from getProPanelists, which returns the string
	 * form instead of this list.
	 */
	public List<ProPanelists> getMyProPanelists() {
		return mProPanelists;
	}


	public String getNeedPassword() {
		return needPassword;
	}


	public String getProPanelists() {
		return proPanelists;
	}


	public String getPstn() {
		return pstn;
	}


	public String getPstnUrl() {
		return pstnUrl;
	}


	public String getRegisterCheckState() {
		return registerCheckState;
	}


	public String getRegisterUrl() {
		return registerUrl;
	}


	public String getSerialNum() {
		return serialNum;
	}


	public String getShowEndTime() {
		return showEndTime;
	}


	public String getShowMeetingTime() {
		return showMeetingTime;
	}


	public String getShowStartTime() {
		return showStartTime;
	}


	public String getStartTime() {
		return startTime;
	}


	public String getStatus() {
		return status;
	}


	public String getTheme() {
		return theme;
	}


	public String getType() {
		return type;
	}


	public String getUrl() {
		return url;
	}


	//-------------- boolean
	public boolean isOpenQA() {
		// Null and empty both give false before equals is reached. Otherwise only the exact text
		// "1" is true, so "true", " 1" or "01" all give false.
		if (TextUtils.isEmpty(isOpenQA))
			return false;
		else
			return isOpenQA.equals("1");
	}
	
	

	public void setAgenda(String agenda) {
		this.agenda = agenda;
	}


	public void setAttendLimit(String attendLimit) {
		this.attendLimit = attendLimit;
	}


	public void setClazz(String clazz) {
		this.clazz = clazz;
	}


	public void setDuration(String duration) {
		this.duration = duration;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public void setFileSizeLimit(String fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
	}


	public void setGmt(String gmt) {
		this.gmt = gmt;
	}


	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}


	public void setInvitesList(String invitesList) {
		this.invitesList = invitesList;
	}


	
	public void setIsOpenQA(String isOpenQA) {
		this.isOpenQA = isOpenQA;
	}

	public void setIsRegister(String isRegister) {
		this.isRegister = isRegister;
	}


	public void setMaster(String master) {
		this.master = master;
	}


	public void setMeetingNum(String meetingNum) {
		this.meetingNum = meetingNum;
	}


	public void setMeetingTimeZone(String meetingTimeZone) {
		this.meetingTimeZone = meetingTimeZone;
	}


	public void setMicLimit(String micLimit) {
		this.micLimit = micLimit;
	}


	/**
	 * Stores the given reference without a copy; null is accepted and is then what
	 * getMyProPanelists returns.
	 */
	public void setMyProPanelists(List<ProPanelists> mProPanelists) {
		this.mProPanelists = mProPanelists;
	}


	public void setNeedPassword(String needPassword) {
		this.needPassword = needPassword;
	}


	public void setProPanelists(String proPanelists) {
		this.proPanelists = proPanelists;
	}


	public void setPstn(String pstn) {
		this.pstn = pstn;
	}


	public void setPstnUrl(String pstnUrl) {
		this.pstnUrl = pstnUrl;
	}


	public void setRegisterCheckState(String registerCheckState) {
		this.registerCheckState = registerCheckState;
	}


	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}


	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}


	public void setShowEndTime(String showEndTime) {
		this.showEndTime = showEndTime;
	}


	public void setShowMeetingTime(String showMeetingTime) {
		this.showMeetingTime = showMeetingTime;
	}


	public void setShowStartTime(String showStartTime) {
		this.showStartTime = showStartTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public void setTheme(String theme) {
		this.theme = theme;
	}


	public void setType(String type) {
		this.type = type;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	@Override
	public String toString() {
		// Lists every field, including the raw isOpenQA string, and prints the panelist list
		// through its own toString, which for ProPanelists elements shows IPVTID and showContent.
		return "MeetingInfoEntity [agenda=" + agenda + ", status=" + status
				+ ", theme=" + theme + ", attendLimit=" + attendLimit
				+ ", needPassword=" + needPassword + ", meetingNum="
				+ meetingNum + ", endTime=" + endTime + ", showEndTime="
				+ showEndTime + ", url=" + url + ", master=" + master
				+ ", pstnUrl=" + pstnUrl + ", startTime=" + startTime
				+ ", duration=" + duration + ", meetingTimeZone="
				+ meetingTimeZone + ", fileSizeLimit=" + fileSizeLimit
				+ ", showStartTime=" + showStartTime + ", micLimit=" + micLimit
				+ ", serialNum=" + serialNum + ", invitesList=" + invitesList
				+ ", pstn=" + pstn + ", gmt=" + gmt + ", isRegister="
				+ isRegister + ", registerUrl=" + registerUrl + ", type="
				+ type + ", isOpenQA=" + isOpenQA + ", hostEmail=" + hostEmail
				+ ", showMeetingTime=" + showMeetingTime
				+ ", registerCheckState=" + registerCheckState + ", clazz="
				+ clazz + ", mProPanelists=" + mProPanelists
				+ ", proPanelists=" + proPanelists + "]";
	}


	/**
	 * Static accessor for the serialization version constant; it uses no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
