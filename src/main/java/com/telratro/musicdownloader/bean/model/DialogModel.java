/*
 * Holds a package name and an integer dialog state with getters and setters, and can be rebuilt
 * from a Parcel.
 */
package com.telratro.musicdownloader.bean.model;

import android.os.Parcel;

import com.telratro.musicdownloader.bean.BaseResponse;

/**
 * Dialog流量
 */

public class DialogModel extends BaseResponse {

    private String package_name;
    private int dialog_state;

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getDialog_state() {
        return dialog_state;
    }

    public void setDialog_state(int dialog_state) {
        this.dialog_state = dialog_state;
    }

    /**
     * Reads the string first and the int second, so the Parcel must have been written in that same
     * order.
     */
    protected DialogModel(Parcel in) {
        package_name = in.readString();
        dialog_state = in.readInt();
    }

}
