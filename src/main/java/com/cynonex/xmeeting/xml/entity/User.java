/*
 * Maps a "user" XML element onto a bean through XStream attribute aliases; reason is the only
 * nested element. The strings behind s (mediaStatus), sx (participantStatus) and options are flag
 * strings: each is/can method checks whether one character position holds '1'. A null, empty or
 * too-short string reads as false. setHandUpTime turns the hand flag into a monotonic timestamp,
 * so it has to be called again after each sx change.
 */
package com.cynonex.xmeeting.xml.entity;

import android.os.SystemClock;
import android.text.TextUtils;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("user")
public class User implements Serializable {
    @XStreamAlias("entity")
    @XStreamAsAttribute
    private String entity;

    @XStreamAlias("state")
    @XStreamAsAttribute
    private String state;

    /**
     * Read from a child element, not an attribute, because it carries no XStreamAsAttribute.
     */
    @XStreamAlias("reason")
    private Reason reason;

    @XStreamAlias("display")
    @XStreamAsAttribute
    private String display;
    @XStreamAlias("role")
    @XStreamAsAttribute
    private String role;

    @XStreamAlias("type")
    @XStreamAsAttribute
    private int type;

    @XStreamAlias("s")
    @XStreamAsAttribute
    private String mediaStatus;

    @XStreamAlias("options")
    @XStreamAsAttribute
    private String options;

    @XStreamAlias("region")
    @XStreamAsAttribute
    private String region;

    @XStreamAlias("callid")
    @XStreamAsAttribute
    private String callid;

    @XStreamAlias("sx")
    @XStreamAsAttribute
    private String participantStatus;

    @XStreamAlias("conf_p")
    @XStreamAsAttribute
    private String conf_p;

    @XStreamAlias(value = "ua")
    @XStreamAsAttribute
    private String ua;

    /**
     * Carries no XStream alias; it is set only through setNumber.
     */
    private int mNumber = 0;
    
    /**
     * -1 means no hand-raise time is recorded.
     */
    private long mHandUpTime = -1;

    /**
     * The constant-first equals returns false for a null role instead of throwing.
     */
    public boolean isHost() {
        return "host".equals(role);
    }

    public boolean isWebinarRegular() {
        return !TextUtils.isEmpty(role) && role.equals("webinar_regular");
    }
    
    public boolean isPanelist() {
        return "webinar_panelist".equals(role);
    }

    /**
     * Reads position 1 of sx; position 0 is the hand flag and position 2 is the waiting flag.
     */
    public boolean isPresenter() {
        return !TextUtils.isEmpty(participantStatus) && participantStatus.length() > 1
                && participantStatus.charAt(1) == '1';
    }

    public boolean canShareCamera() {
        // options "110110" gives camera (1) true, white board/screen (2) false, hand-up (3) true,
        // unmute (4) true, view list (5) false.
        return !TextUtils.isEmpty(options) && options.length() > 1 && options.charAt(1) == '1';
    }

    public boolean canShareWhiteAndScreen() {
        return !TextUtils.isEmpty(options) && options.length() > 2 && options.charAt(2) == '1';
    }
    
    public boolean canShareDemo() {
        // Reads the same position 2 as canShareWhiteAndScreen, so the two always agree.
        return !TextUtils.isEmpty(options) && options.length() > 2 && options.charAt(2) == '1';
    }

    public boolean canUnMute() {
        return !TextUtils.isEmpty(options) && options.length() > 4 && options.charAt(4) == '1';
    }

    public boolean canViewList() {
        return !TextUtils.isEmpty(options) && options.length() > 5 && options.charAt(5) == '1';
    }

    public boolean canHandup() {
        return !TextUtils.isEmpty(options) && options.length() > 3 && options.charAt(3) == '1';
    }

    public boolean isHand() {
        // A non-empty string always has index 0, so no length check is needed.
        return !TextUtils.isEmpty(participantStatus) && participantStatus.charAt(0) == '1';
    }

    public boolean isWaiting() {
        return !TextUtils.isEmpty(participantStatus) && participantStatus.length() > 2
                && participantStatus.charAt(2) == '1';
    }

    public boolean isMuteByHost() {
        return !TextUtils.isEmpty(mediaStatus) && mediaStatus.length() > 1
                && mediaStatus.charAt(1) == '1';
    }

    public boolean isMuteBySelf() {
        return !TextUtils.isEmpty(mediaStatus) && mediaStatus.charAt(0) == '1';
    }

    public boolean hasMic() {
        return !TextUtils.isEmpty(mediaStatus) && mediaStatus.length() > 2
                && mediaStatus.charAt(2) == '1';
    }

    public boolean isCameraOpenOfHost() {
        return !TextUtils.isEmpty(mediaStatus) && mediaStatus.length() > 5
                && mediaStatus.charAt(5) == '1';
    }

    public boolean isCameraOpenOfSelf() {
        return !TextUtils.isEmpty(mediaStatus) && mediaStatus.length() > 4
                && mediaStatus.charAt(4) == '1';
    }

    public boolean isCameraShare() {
        // Needs both position 4 (self) and position 5 (host): "000011" is true, "000010" is false.
        return !TextUtils.isEmpty(mediaStatus) && mediaStatus.length() > 5
                && mediaStatus.charAt(4) == '1' && mediaStatus.charAt(5) == '1';
    }

    public String getConf_p() {
        return conf_p;
    }

    public String getCallid() {
        return callid;
    }

    public String getDisplay() {
        // Falls back to the entity attribute when display is null or empty.
        if (TextUtils.isEmpty(display))
            return entity;
        return display;
    }

    public String getEntity() {
        return entity;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getOptions() {
        return options;
    }

    public Reason getReason() {
        return reason;
    }

    public String getRegion() {
        return region;
    }

    public String getRole() {
        return role;
    }

    /**
     * Named after the XML attribute "s"; returns the raw mediaStatus flag string.
     */
    public String getS() {
        return mediaStatus;
    }

    public String getState() {
        return state;
    }

    public String getSx() {
        return participantStatus;
    }

    public int getType() {
        return type;
    }

    public String getUa() {
        return ua;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setConf_p(String conf_p) {
        this.conf_p = conf_p;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setS(String mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSx(String participantStatus) {
        this.participantStatus = participantStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    @Override
    public String toString() {
        // Includes the derived isPresenter value next to the raw sx string.
        return "User [entity=" + entity + ", state=" + state + ", display=" + display + ", ua="
                + ua + ", type=" + type + ", s=" + mediaStatus + ", options=" + options + ", region="
                + region + ", callid=" + callid + ", sx=" + participantStatus + ", conf_p=" + conf_p
                + ", role=" + role + ", presenter=" + isPresenter() + ", mNumber=" + mNumber
                + ",reason=" + reason + "]";
    }

    public long getHandUpTime() {
        return mHandUpTime;
    }
    
    /**
     * Keeps the first timestamp while the hand stays raised and resets to -1 once it drops.
     * elapsedRealtime counts from boot, so later differences ignore wall-clock changes. Only this
     * call updates the value, so it reflects sx as of the last call.
     */
    public void setHandUpTime() {
        if (isHand()) {
            if (mHandUpTime == -1) {
                mHandUpTime = SystemClock.elapsedRealtime();
            }
        } else {
            mHandUpTime = -1;
        }
    }

}
