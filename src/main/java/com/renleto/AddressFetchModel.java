/*
 * Carries one location lookup and its answer between a caller and the lookup service as a
 * Parcelable. It holds up to two points, a place record, a travel distance and time, an address,
 * and a success flag with error text. The caller fills the inputs, the service fills the outputs
 * on the same object, and the text helpers format distance and time for display.
 */
package com.renleto;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.obvavo.retrofitwrapper.BaseModel;

public class AddressFetchModel extends BaseModel implements Parcelable {

    Location location;
    /**
     * Second point, read as the destination by the distance-matrix lookup; the geocoding and
     * place-detail lookups do not read it.
     */
    Location location1;
    /**
     * Filled from the distance-matrix response; getDistanceText shows values under 1000 with " m".
     */
    long distance_value;
    /**
     * getTimeText divides this by 60 to get minutes, so as far as this class formats it, it is
     * held in seconds.
     */
    long time_value;
    String address;
    String errorMessage;
    boolean success;
    LocationModelFull.LocationModel locationModel;

    public AddressFetchModel() {
    }

    /**
     * Returns null rather than throwing when the second point is unset, so map code must check
     * before use.
     */
    public LatLng getLatLng1() {
        if (location1 == null) {
            return null;
        }
        return new LatLng(location1.getLatitude(), location1.getLongitude());
    }

    public LatLng getLatLng() {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only misreads every later field. success travels as one byte, where any non-zero
     * value means true.
     */
    protected AddressFetchModel(Parcel in) {
        location = in.readParcelable(Location.class.getClassLoader());
        location1 = in.readParcelable(Location.class.getClassLoader());
        distance_value = in.readLong();
        time_value = in.readLong();
        address = in.readString();
        errorMessage = in.readString();
        success = in.readByte() != 0;
        locationModel = in.readParcelable(LocationModelFull.LocationModel.class.getClassLoader());
    }

    public void setLocationModel(LocationModelFull.LocationModel locationModel) {
        this.locationModel = locationModel;
    }

    public LocationModelFull.LocationModel getLocationModel() {
        return locationModel;
    }

    public long getDistance_value() {
        return distance_value;
    }

    public void setDistance_value(long distance_value) {
        this.distance_value = distance_value;
    }

    public long getTime_value() {
        return time_value;
    }

    public void setTime_value(long time_value) {
        this.time_value = time_value;
    }

    public Location getLocation() {
        return location;
    }

    public Location getLocation1() {
        return location1;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLocation1(Location location1) {
        this.location1 = location1;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeParcelable(location1, flags);
        dest.writeLong(distance_value);
        dest.writeLong(time_value);
        dest.writeString(address);
        dest.writeString(errorMessage);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeParcelable(locationModel, flags);
    }

    /**
     * Rounds seconds up to whole minutes: 3725 becomes ceil(62.08) = 63 minutes, shown as "01:03
     * Hr", and 45 becomes 1 minute, shown as "01 Min".
     */
    public String getTimeText() {
        return getValidTimeText((long) Math.ceil(getTime_value() / 60.0));
    }

    /**
     * Narrows to int, then splits into hours and remaining minutes. One hour or more gives
     * zero-padded hh:mm plus " Hr", otherwise padded minutes plus " Min": 59 gives "59 Min" and 60
     * gives "01:00 Hr".
     */
    public String getValidTimeText(long minutes) {
        int timeInMinutes = (int) minutes;
        int hour = timeInMinutes / 60; //since both are ints, you get an int
        int min = timeInMinutes % 60;
        return (hour >= 1) ? String.format("%02d:%02d", hour, min) + " Hr" : String.format("%02d", min) + " Min";
    }

    /**
     * Below 1000 the raw value is shown with " m". From 1000 up it is divided by 1000 and rounded
     * half up, so 1499 gives "1 KM" and 1500 gives "2 KM".
     */
    public String getDistanceText() {
        return (getDistance_value() < 1000) ? getDistance_value() + " m" : Math.round(getDistance_value() / 1000.0) + " KM";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AddressFetchModel> CREATOR = new Parcelable.Creator<AddressFetchModel>() {
        @Override
        public AddressFetchModel createFromParcel(Parcel in) {
            return new AddressFetchModel(in);
        }

        @Override
        public AddressFetchModel[] newArray(int size) {
            return new AddressFetchModel[size];
        }
    };
}
