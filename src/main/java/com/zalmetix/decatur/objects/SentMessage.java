/*
 * Wraps one entry of a sent-message result, addressed by a result handle and an index. populate
 * reads its caption, text, received and out-of counts and flags into fields; until then the
 * getters return null strings and zeros. Only the handle and index travel through a parcel, so a
 * copy rebuilt from one has to call populate again.
 */
package com.zalmetix.decatur.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreInterfaceObject;
import com.zalmetix.notify.service.NativeService;

public class SentMessage extends CoreInterfaceObject implements Parcelable {
    private int mIndex = -1;
    String mCaption;
    String mText;
    int mReceived;
    int mOutOf;
    int mFlags;
    int mPriority;

    public SentMessage(CoreInterfaceable core, int handle, int index) {
        super(core);
        mToken = handle;
        mIndex = index;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void destroy() {

    }

    public int getOutOf() {
        return mOutOf;
    }

    public int getReceived() {
        return mReceived;
    }

    public String getText() {
        return mText;
    }

    public String getCaption() {
        return mCaption;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Missing tags come back as "" for the strings and -1 for the numbers. The priority bits are
     * tested in a fixed order and the first match wins. Flags 0x840 carry both 0x800 and 0x40 and
     * give 0, while 0x30 gives 3; on a fresh object an unmatched value leaves 0.
     */
    public void populate() throws CoreMissingException {
        mCaption = getCoreMod().getTaggedStringAt(mToken, mIndex,44,"");
        mText = getCoreMod().getTaggedStringAt(mToken, mIndex,45,"");
        mReceived = getCoreMod().getTaggedIntAt(mToken, mIndex,194,-1);
        mOutOf = getCoreMod().getTaggedIntAt(mToken, mIndex,193,-1);
        mFlags = getCoreMod().getTaggedIntAt(mToken, mIndex,47,-1);

        // map the priority flag bits to a priority level; unmatched flags leave it unchanged
        if ((mFlags & 0x800) == 0x800) {
            mPriority = 0;
        } else if ((mFlags & 0x40) == 0x40 ){
            mPriority = 1;
        } else if ((mFlags & 0x400) == 0x400 ) {
            mPriority = 2;
        }  else if ((mFlags & 0x20) == 0x20) {
            mPriority = 3;
        }  else if ((mFlags & 0x10) == 0x10 ) {
            mPriority = 4;
        }


    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mToken);
        parcel.writeInt(mIndex);
    }

    public static final Parcelable.Creator<SentMessage> CREATOR
            = new Parcelable.Creator<SentMessage>() {
        public SentMessage createFromParcel(Parcel in) {
            try {
                // Java evaluates the arguments left to right, matching writeToParcel: handle
                // first, then index. If the core is missing, the result is null.
                return new SentMessage(NativeService.getCore(), in.readInt(), in.readInt());
            } catch (CoreMissingException e1) {
                Log.e(e1);
            }
            return null;
        }

        public SentMessage[] newArray(int size) {
            return new SentMessage[size];
        }

    };
}
