/*
 * Holds one account's connection settings, credentials and per-account options, and lets the
 * object cross Android component boundaries as a Parcel. CREATOR rebuilds an instance through the
 * Parcel constructor, which must read fields in exactly the order writeToParcel writes them, so
 * the two methods change together. Booleans travel as single bytes, 1 for true and 0 for false.
 * getName and getRingtone fill in a missing value when read and store it, so later reads and
 * parcels carry the filled value.
 */
package com.cynonex.xmeeting.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

public class Account implements Parcelable {

    public static final Parcelable.Creator<Account> CREATOR
            = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    private int type;
    private String name;
    // account setting
    private String server;
    private String password;
    private String username;
    private String domain;
    private String proxy;
    private String email;
    private String pin;

    private boolean autoLogin;
    private boolean notifications;
    private boolean keepAlive;

    private String ringtone;

    // selected
    private boolean enabled;

    private boolean defaultAccount;

    /**
     * Starts false, so both the no-argument and the type-and-name constructors leave video off
     * until setVideoEnabled is called.
     */
    private boolean videoEnabled = false;

    public Account() {
    }

    public Account(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Read order must mirror writeToParcel: type, name, the seven strings, four flag bytes,
     * ringtone, then the default-account byte. A new field has to go in at the same position in
     * both methods, or every later field is read from the wrong slot.
     */
    public Account(Parcel in) {
        type = in.readInt();
        name = in.readString();

        server = in.readString();
        password = in.readString();
        username = in.readString();
        domain = in.readString();
        proxy = in.readString();
        this.email = in.readString();
        pin = in.readString();

        autoLogin = in.readByte() == 1;
        notifications = in.readByte() == 1;
        keepAlive = in.readByte() == 1;
        videoEnabled = in.readByte() == 1;
        ringtone = in.readString();

        defaultAccount = in.readByte() == 1;
    }

    /**
     * When name is null or empty, username is copied into name and kept: name "" with username
     * "user1" returns "user1" and leaves name as "user1" from then on. If both are empty the
     * result is username as is, which may be null.
     */
    public String getName() {
        if (TextUtils.isEmpty(name))
            name = username;
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoMode) {
        this.videoEnabled = videoMode;
    }

    public void setDefaultAccount(boolean isDefault) {
        defaultAccount = isDefault;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Shows the display name, so it shares getName's fallback and its side effect of storing
     * username into name.
     */
    @Override
    public String toString() {
        return getName();
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    /**
     * A null ringtone is replaced by the system default ringtone URI as a string and stored; an
     * empty string is kept as is.
     */
    public String getRingtone() {
        if (ringtone == null) {
            ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
        }
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(server);
        dest.writeString(password);
        dest.writeString(username);
        dest.writeString(domain);
        dest.writeString(proxy);
        dest.writeString(this.email);
        dest.writeString(pin);
        dest.writeByte((byte) (autoLogin ? 1 : 0));
        dest.writeByte((byte) (notifications ? 1 : 0));
        dest.writeByte((byte) (keepAlive ? 1 : 0));
        dest.writeByte((byte) (videoEnabled ? 1 : 0));
        dest.writeString(ringtone);

        dest.writeByte((byte) (defaultAccount ? 1 : 0));
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getProxy() {
        return proxy;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(int type) {
        this.type = type;
    }
}
