/*
 * Holds a reason as a text and a numeric cause, which XStream reads from the "text" and "cause"
 * attributes of the reason element.
 */
package com.cynonex.xmeeting.xml.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

public class Reason implements Serializable {
    @XStreamAlias("text")
    @XStreamAsAttribute
    private String text;
    /**
     * Stays 0 when the attribute is absent.
     */
    @XStreamAlias("cause")
    @XStreamAsAttribute
    private int cause;

    public int getCause() {
        return cause;
    }

    public String getText() {
        return text;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Reason [cause=" + cause + ", text=" + text + "]";
    }

}
