/*
 * Serializable pair of strings for one panelist: an IPVTID value and the text to show, both kept
 * exactly as the setters receive them.
 */
package com.cynonex.xmeeting.json.entity;

import java.io.Serializable;

/**
 * JSON解析出的实体
 */
public class ProPanelists implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String IPVTID;
	private String showContent;
	
	public String getIPVTID() {
		return IPVTID;
	}
	public String getShowContent() {
		return showContent;
	}
	public void setIPVTID(String iPVTID) {
		// Assigns without this., which works because the parameter iPVTID differs in case from the
		// field IPVTID.
		IPVTID = iPVTID;
	}
	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}
	@Override
	public String toString() {
		return "ProPanelists [IPVTID=" + IPVTID + ", showContent="
				+ showContent + "]";
	}
	
	
}
