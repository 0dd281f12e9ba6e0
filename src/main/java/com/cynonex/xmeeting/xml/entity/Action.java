/*
 * Holds an XML action element read through XStream: the type comes from an attribute and the
 * reason from a nested reason element; toString prints both.
 */
package com.cynonex.xmeeting.xml.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class Action {
	@XStreamAlias("type")
	@XStreamAsAttribute
	private String type;

	@XStreamAlias("reason")
	private Reason reason;

	public Reason getReason() {
		return reason;
	}

	public String getType() {
		return type;
	}

	public void setReason(Reason reason) {
		this.reason = reason;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Action{" + "type='" + type + '\'' + ", reason=" + reason + '}';
	}
}
