/*
 * Serializable holder for an app version record: a version string, an integer force value and a
 * url, filled through setters and read through getters with no checks on any value.
 */
package com.cynonex.xmeeting.json.entity;

import java.io.Serializable;

public class AppVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	/**
	 * Plain int with no range check, so whatever the setter receives is stored as is.
	 */
	private int force;
	private String url;
	
	public int getForce() {
		return force;
	}
	public String getUrl() {
		return url;
	}
	public String getVersion() {
		return version;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public String toString() {
		return "Version [version=" + version + ", force=" + force + ", url="
				+ url + "]";
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
