package com.driver.model.request_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.driver.appbase.AppBaseRequestModel;

/**
 * Asks for a password-reset OTP for a mobile number (type "F" when resending). data holds the OTP
 * the server answered with; the model travels to the new-password screen as a Parcelable.
 */
public class ForgotPasswordRequestModel extends AppBaseRequestModel implements Parcelable {

    public String mobile_code;
    public String mobileno;
    public String type;
    public String data;

    public ForgotPasswordRequestModel() {
    }

    /**
     * Reads in the order writeToParcel writes; a new field must go at the same position in both.
     */
    protected ForgotPasswordRequestModel(Parcel in) {
        mobile_code = in.readString();
        mobileno = in.readString();
        type = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(mobile_code);
        dest.writeString(mobileno);
        dest.writeString(type);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Required by Parcelable; Android finds it by the name CREATOR to rebuild the model on the
     * next screen.
     */
    public static final Parcelable.Creator<ForgotPasswordRequestModel> CREATOR = new Parcelable.Creator<ForgotPasswordRequestModel>() {
        @Override
        public ForgotPasswordRequestModel createFromParcel(Parcel in) {
            return new ForgotPasswordRequestModel(in);
        }

        @Override
        public ForgotPasswordRequestModel[] newArray(int size) {
            return new ForgotPasswordRequestModel[size];
        }
    };
}
