/*
 * Holds what a location lookup returns, in two layers: the outer object pairs an error flag, a
 * numeric code and a message with one LocationModel, and the nested LocationModel holds one
 * place's id, display texts, coordinates, address parts and UTC offset. Only LocationModel is
 * Parcelable, so it alone can travel inside a Bundle or Intent. Its Parcel constructor and
 * writeToParcel must stay in step field by field. getLatLng treats the point 0,0 as "no
 * coordinates", and toString gives the text that list widgets display.
 */
package com.renleto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Result of a geocoding or place-details lookup: the place found, or an error with its code and
 * message.
 */
public class LocationModelFull {

    /**
     * error and data are set independently, so nothing here stops an error result from also
     * carrying a place; callers decide by isError.
     */
    private boolean error;
    private int code;
    private String message;
    /**
     * Stays null until setData is called.
     */
    private LocationModel data;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LocationModel getData() {
        return data;
    }

    public void setData(LocationModel data) {
        this.data = data;
    }

    /**
     * A place: its coordinates, full address and address parts. state and country hold the short
     * names (e.g. "KA", "IN"), stateFull and countryFull the long ones. Autocomplete predictions
     * carry only the place id and texts until their details are fetched.
     */
    public static class LocationModel implements Parcelable {

        private String placeId;
        private String fulladdress;
        private String description;
        private String primaryText;
        private String secondaryText;
        private double latitude;
        private double longitude;
        private String building;
        private String street;
        private String township;
        private String city;
        private String state;
        private String stateFull;
        private String country;
        private String countryFull;
        private String postalCode;
        /**
         * Kept as a long and parcelled with writeLong; its unit is whatever the caller of
         * setUtc_offset supplies.
         */
        private long utc_offset;

        public LocationModel() {
        }

        /**
         * Used for predictions: only the id and text are set, so latitude and longitude stay 0 and
         * getLatLng returns null until the details are filled in.
         */
        public LocationModel(String placeId, String fullText) {
            this.placeId = placeId;
            this.fulladdress = fullText;
        }

        /**
         * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field
         * in one method without the other makes every later field read from the wrong position.
         * readString returns null for a null that was written, so absent address parts survive the
         * trip.
         */
        protected LocationModel(Parcel in) {
            placeId = in.readString();
            fulladdress = in.readString();
            description = in.readString();
            primaryText = in.readString();
            secondaryText = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
            building = in.readString();
            street = in.readString();
            township = in.readString();
            city = in.readString();
            state = in.readString();
            stateFull = in.readString();
            country = in.readString();
            countryFull = in.readString();
            postalCode = in.readString();
            utc_offset = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads.
            dest.writeString(placeId);
            dest.writeString(fulladdress);
            dest.writeString(description);
            dest.writeString(primaryText);
            dest.writeString(secondaryText);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(building);
            dest.writeString(street);
            dest.writeString(township);
            dest.writeString(city);
            dest.writeString(state);
            dest.writeString(stateFull);
            dest.writeString(country);
            dest.writeString(countryFull);
            dest.writeString(postalCode);
            dest.writeLong(utc_offset);
        }

        /**
         * 0 because no file descriptors are written into the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires a public static field named CREATOR; Bundle.getParcelable uses it to
         * rebuild the object, so renaming it breaks unparcelling.
         */
        public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
            @Override
            public LocationModel createFromParcel(Parcel in) {
                return new LocationModel(in);
            }

            @Override
            public LocationModel[] newArray(int size) {
                return new LocationModel[size];
            }
        };

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public String getFulladdress() {
            return fulladdress;
        }

        public void setFulladdress(String fulladdress) {
            this.fulladdress = fulladdress;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
        }

        public void setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * Null while the place has no coordinates, as with a prediction not yet resolved.
         */
        public LatLng getLatLng() {
            // A real place at exactly 0,0 is also reported as null. Example: latitude 0, longitude
            // 0 gives null; latitude 12.9, longitude 0 gives LatLng(12.9, 0). Each call builds a
            // new LatLng.
            if (latitude == 0 && longitude == 0) {
                return null;
            }
            return new LatLng(latitude, longitude);
        }

        public void setBuilding(String building) {
            this.building = building;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setTownship(String township) {
            this.township = township;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getStateFull() {
            return stateFull;
        }

        public void setStateFull(String stateFull) {
            this.stateFull = stateFull;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountryFull(String countryFull) {
            this.countryFull = countryFull;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setUtc_offset(long utc_offset) {
            this.utc_offset = utc_offset;
        }

        /**
         * The text a suggestion row shows; AutoCompleteTextView writes it into the field when the
         * row is chosen.
         */
        @Override
        public String toString() {
            // description is not set by the two-argument constructor, so this returns null unless
            // setDescription was called.
            return description;
        }
    }
}
