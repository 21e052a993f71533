/*
 * Carries one server token and the departments chosen on it between Android components.
 * NotifyMessage turns each instance into broadcast queries and treats an empty department list as
 * the whole server. The parcel holds the token, then the department count, then the names as a
 * string array. The reading constructor uses the count to size its array, so writeToParcel and
 * that constructor must keep the same order.
 */
package com.zalmetix.decatur.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotifyRecipient implements Parcelable {
    private int mNodeToken = -1;

    private List<String> departments = new ArrayList<String>();

    private NotifyRecipient(Parcel parcel) {
        mNodeToken = parcel.readInt();
        String[] deptStringArray = new String[parcel.readInt()];
        parcel.readStringArray(deptStringArray);
        departments = Arrays.asList(deptStringArray);
    }

    public NotifyRecipient(NotifyServer server) {
        this.mNodeToken = server.getToken();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mNodeToken);
        out.writeInt(departments.size());
        out.writeStringArray(departments.toArray(new String[departments.size()]));
    }

    public static final Parcelable.Creator<NotifyRecipient> CREATOR
            = new Parcelable.Creator<NotifyRecipient>() {
        public NotifyRecipient createFromParcel(Parcel in) {
            return new NotifyRecipient(in);
        }

        public NotifyRecipient[] newArray(int size) {
            return new NotifyRecipient[size];
        }
    };

    public int getToken() {
        return mNodeToken;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public void addDepartment(String department) {
        departments.add(department);
    }
}
