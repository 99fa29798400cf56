package com.nhn.mgc.sdk.auth.listener;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a LoginEventListener through an intent to AuthActivity. The listener itself stays in
 * this process; the parcel holds only its place in LISTENERS, so the same listener comes back.
 */
public class LoginEventListenerBridge implements Parcelable {

    /** Each listener is kept once, however often it logs in. */
    private static final List<LoginEventListener> LISTENERS = new ArrayList<LoginEventListener>();

    private final int index;

    public LoginEventListenerBridge(LoginEventListener loginEventListener) {
        synchronized (LISTENERS) {
            int found = LISTENERS.indexOf(loginEventListener);
            if (found < 0) {
                LISTENERS.add(loginEventListener);
                found = LISTENERS.size() - 1;
            }
            index = found;
        }
    }

    private LoginEventListenerBridge(Parcel in) {
        index = in.readInt();
    }

    public LoginEventListener getLoginEventListener() {
        synchronized (LISTENERS) {
            return LISTENERS.get(index);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
    }

    public static final Parcelable.Creator<LoginEventListenerBridge> CREATOR = new Parcelable.Creator<LoginEventListenerBridge>() {
        @Override
        public LoginEventListenerBridge createFromParcel(Parcel in) {
            return new LoginEventListenerBridge(in);
        }

        @Override
        public LoginEventListenerBridge[] newArray(int size) {
            return new LoginEventListenerBridge[size];
        }
    };
}
