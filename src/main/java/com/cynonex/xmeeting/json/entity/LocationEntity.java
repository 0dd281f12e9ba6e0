/*
 * Serializable bean holding six string settings for a location: a kserver value, web and webrtc
 * values and three support switches. Each field is set and read only through its own setter and
 * getter. Nothing is parsed or checked, so the support switches stay raw strings and may be null.
 */
package com.cynonex.xmeeting.json.entity;

import java.io.Serializable;

public class LocationEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String kserver;
	private String web;
	private String webrtc;
	private String supportWap;
	private String supportShareScreen;
	private String supportWhiteBoard;
	

	public String getKserver() {
		return kserver;
	}
	public String getSupportShareScreen() {
		return supportShareScreen;
	}
	public String getSupportWap() {
		return supportWap;
	}
	public String getSupportWhiteBoard() {
		return supportWhiteBoard;
	}
	public String getWeb() {
		return web;
	}
	public String getWebrtc() {
		return webrtc;
	}
	public void setKserver(String kserver) {
		this.kserver = kserver;
	}
	public void setSupportShareScreen(String supportShareScreen) {
		this.supportShareScreen = supportShareScreen;
	}
	public void setSupportWap(String supportWap) {
		this.supportWap = supportWap;
	}
	public void setSupportWhiteBoard(String supportWhiteBoard) {
		this.supportWhiteBoard = supportWhiteBoard;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public void setWebrtc(String webrtc) {
		this.webrtc = webrtc;
	}
	/**
	 * Prints only kserver, web, webrtc and supportWap, so the share-screen and whiteboard values
	 * never appear in this output.
	 */
	@Override
	public String toString() {
		return "LocationEntity [kserver=" + kserver + ", web=" + web
				+ ", webrtc=" + webrtc + ", supportWap=" + supportWap + "]";
	}
	
	
	
}
