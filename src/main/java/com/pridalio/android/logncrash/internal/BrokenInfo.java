/*
 * Carries the crash dialog's resource ids, the thrown Throwable and the nelo-prefixed settings as
 * one Parcelable value, so they can be handed between Android components. Each field has a public
 * getter and setter and is also reachable directly. writeToParcel and CREATOR.createFromParcel
 * write and read the fields in one fixed order, and that order is all that ties the two together.
 */
package com.pridalio.android.logncrash.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhncorp.nelo2.android.NeloSendMode;

public class BrokenInfo implements Parcelable {
    /**
     * The three resource ids start at -1 and keep that value until a setter or unparcelling
     * assigns them. They are plain ints, so writeInt carries them.
     */
    public int resDialogIcon = -1;
    public int resDialogTitle = -1;
    public int resDialogText = -1;
    public Throwable throwable;
    public NeloSendMode neloSendMode;
    /**
     * Boxed Booleans start as null, so a setting never assigned stays distinct from false. They
     * are parcelled with writeSerializable, which keeps the null.
     */
    public Boolean neloEnable;
    public Boolean neloDebug;
    public Boolean sendInitLog;
    /**
     * Like the resource ids, this starts at -1 until it is set.
     */
    public int maxFileSize = -1;

    public int getResDialogIcon() {
        return this.resDialogIcon;
    }

    public void setResDialogIcon(int resDialogIcon) {
        this.resDialogIcon = resDialogIcon;
    }

    public int getResDialogTitle() {
        return this.resDialogTitle;
    }

    public void setResDialogTitle(int resDialogTitle) {
        this.resDialogTitle = resDialogTitle;
    }

    public int getResDialogText() {
        return this.resDialogText;
    }

    public void setResDialogText(int resDialogText) {
        this.resDialogText = resDialogText;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public NeloSendMode getNeloSendMode() {
        return this.neloSendMode;
    }

    public void setNeloSendMode(NeloSendMode neloSendMode) {
        this.neloSendMode = neloSendMode;
    }

    public Boolean getNeloEnable() {
        return this.neloEnable;
    }

    public void setNeloEnable(Boolean neloEnable) {
        this.neloEnable = neloEnable;
    }

    public Boolean getNeloDebug() {
        return this.neloDebug;
    }

    public void setNeloDebug(Boolean neloDebug) {
        this.neloDebug = neloDebug;
    }

    public int getMaxFileSize() {
        return this.maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public Boolean getSendInitLog() {
        return this.sendInitLog;
    }

    public void setSendInitLog(Boolean sendInitLog) {
        this.sendInitLog = sendInitLog;
    }

    /**
     * Returning 0 states that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel is read by position, so this write order must match createFromParcel exactly. Any
     * new field must go at the same place in both methods. Otherwise later reads pick up the wrong
     * bytes, for example an int read where a serialized Boolean was written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.throwable);
        dest.writeInt(this.resDialogIcon);
        dest.writeInt(this.resDialogTitle);
        dest.writeInt(this.resDialogText);
        dest.writeSerializable(this.neloSendMode);
        dest.writeSerializable(this.neloEnable);
        dest.writeSerializable(this.neloDebug);
        dest.writeInt(this.maxFileSize);
        dest.writeSerializable(this.sendInitLog);
    }

    /**
     * Android finds the creator for a Parcelable through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<BrokenInfo> CREATOR = new Parcelable.Creator<BrokenInfo>() {
        public BrokenInfo createFromParcel(Parcel in) {
            BrokenInfo brokenInfo = new BrokenInfo();
            // readSerializable returns a Serializable, so each value is cast back to its field
            // type. A null that was written comes back as null.
            brokenInfo.throwable = (Throwable)in.readSerializable();
            brokenInfo.resDialogIcon = in.readInt();
            brokenInfo.resDialogTitle = in.readInt();
            brokenInfo.resDialogText = in.readInt();
            brokenInfo.neloSendMode = (NeloSendMode) in.readSerializable();
            brokenInfo.neloEnable = (Boolean) in.readSerializable();
            brokenInfo.neloDebug = (Boolean) in.readSerializable();
            brokenInfo.maxFileSize = in.readInt();
            brokenInfo.sendInitLog = (Boolean) in.readSerializable();
            return brokenInfo;
        }

        // The new array's entries are all null.
        public BrokenInfo[] newArray(int size) {
            return new BrokenInfo[size];
        }
    };

    @Override
    public String toString() {
        // The order of fields here differs from the parcel order and has no effect on
        // unparcelling.
        return "BrokenInfo{" +
                "throwable=" + this.throwable +
                ", resDialogIcon=" + this.resDialogIcon +
                ", resDialogTitle=" + this.resDialogTitle +
                ", resDialogText=" + this.resDialogText +
                ", neloSendMode=" + this.neloSendMode +
                ", neloEnable=" + this.neloEnable +
                ", neloDebug=" + this.neloDebug +
                ", sendInitLog=" + this.sendInitLog +
                ", maxFileSize=" + this.maxFileSize +
                '}';
    }
}
