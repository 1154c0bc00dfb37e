/*
 * Represents the logged-in driver: profile and credential strings, flags sent as "Y"/"N" strings,
 * the home address, the taxi currently online, the wallet, bank details, city and four personal
 * document slots. The boolean checks compare a flag with exactly "Y". Helper methods build
 * per-driver strings from driver_id: the upload folder, plus the realtime channel and event names.
 * updateDetail merges a fresh server reply into this instance field by field, keeping stored
 * values wherever the reply holds null.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;
import com.renleto.LocationModelFull;

/**
 * The logged-in driver as the server describes it. Flags travel as "Y" or "N": is_online,
 * is_verified and home_enable. mobile_code + phone with password are the basic auth credentials.
 */
public class UserModel extends AppBaseModel {

    /**
     * Flags match only this exact upper-case string, so null or any other value reads as false.
     */
    private static final String YES = "Y";

    private long driver_id;
    private String firstname;
    private String lastname;
    private String email;
    private String mobile_code;
    private String phone;
    private String password;
    private String employee_id;
    private String gst_number;
    private String referral_code;
    private String referral_msg;
    private float avg_rating;
    private String is_online;
    private String is_verified;
    private String home_enable;
    private String home_enable_created;
    private LocationModelFull.LocationModel home_address;
    private int total_vehicle_count;
    private TaxiModel onlineTaxi;
    private WalletModel wallet;
    private BankDetailsModel bank_detail;
    private CityModel city;
    private UserDocumentModel driver_image;
    private UserDocumentModel driving_license;
    private UserDocumentModel driver_aadhar_image;
    private UserDocumentModel driver_pancard_image;

    public long getDriver_id() {
        return driver_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * First and last name joined by a space, leaving out a missing part.
     */
    public String getFullName() {
        // Each part passes through getValidString before the join. trim then removes the space
        // left over when one part comes back empty, so "First" plus an empty last name yields
        // "First".
        return (getValidString(firstname) + " " + getValidString(lastname)).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_code() {
        return mobile_code;
    }

    public String getPhone() {
        return phone;
    }

    public String getFormattedPhoneText() {
        return formatPhone(mobile_code, phone);
    }

    public String getPassword() {
        return password;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getGst_number() {
        return gst_number;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public String getReferral_msg() {
        return referral_msg;
    }

    public float getAvg_rating() {
        return avg_rating;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public boolean isOnline() {
        return YES.equals(is_online);
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    public boolean isVerified() {
        return YES.equals(is_verified);
    }

    public String getHome_enable() {
        return home_enable;
    }

    public void setHome_enable(String home_enable) {
        this.home_enable = home_enable;
    }

    public boolean isHomeEnabled() {
        return YES.equals(home_enable);
    }

    public String getHome_enable_created() {
        return home_enable_created;
    }

    public void setHome_enable_created(String home_enable_created) {
        this.home_enable_created = home_enable_created;
    }

    public LocationModelFull.LocationModel getHome_address() {
        return home_address;
    }

    public void setHome_address(LocationModelFull.LocationModel home_address) {
        this.home_address = home_address;
    }

    /**
     * A home address counts only when its full-address text is non-null and contains something
     * besides whitespace. A blank string gives false.
     */
    public boolean hasHomeAddress() {
        return home_address != null && home_address.getFulladdress() != null
                && !home_address.getFulladdress().trim().isEmpty();
    }

    public int getTotal_vehicle_count() {
        return total_vehicle_count;
    }

    public void setTotal_vehicle_count(int total_vehicle_count) {
        this.total_vehicle_count = total_vehicle_count;
    }

    public TaxiModel getOnlineTaxi() {
        return onlineTaxi;
    }

    public void setOnlineTaxi(TaxiModel onlineTaxi) {
        this.onlineTaxi = onlineTaxi;
    }

    public WalletModel getWallet() {
        return wallet;
    }

    public void setWallet(WalletModel wallet) {
        this.wallet = wallet;
    }

    public BankDetailsModel getBank_detail() {
        return bank_detail;
    }

    public void setBank_detail(BankDetailsModel bank_detail) {
        this.bank_detail = bank_detail;
    }

    public CityModel getCity() {
        return city;
    }

    public UserDocumentModel getDriver_image() {
        return driver_image;
    }

    public void setDriver_image(UserDocumentModel driver_image) {
        this.driver_image = driver_image;
    }

    public UserDocumentModel getDriving_license() {
        return driving_license;
    }

    public void setDriving_license(UserDocumentModel driving_license) {
        this.driving_license = driving_license;
    }

    public UserDocumentModel getDriver_aadhar_image() {
        return driver_aadhar_image;
    }

    public void setDriver_aadhar_image(UserDocumentModel driver_aadhar_image) {
        this.driver_aadhar_image = driver_aadhar_image;
    }

    public UserDocumentModel getDriver_pancard_image() {
        return driver_pancard_image;
    }

    public void setDriver_pancard_image(UserDocumentModel driver_pancard_image) {
        this.driver_pancard_image = driver_pancard_image;
    }

    /**
     * The folder for this driver's uploads of a type, e.g. "driver_42/license".
     */
    public String getFullBucketPath(String type) {
        // driver_id is written as a plain decimal number. type is appended unchecked, so a null
        // type yields "driver_42/null".
        return "driver_" + driver_id + "/" + type;
    }

    /**
     * The driver's private Pusher channel, e.g. "private-driver-42".
     */
    public String getPusherChannelName() {
        return "private-driver-" + driver_id;
    }

    /**
     * This name is the same for every driver; only the channel from getPusherChannelName varies
     * with driver_id.
     */
    public String getPusherLocationEventName() {
        return "client-driver-location";
    }

    /**
     * The ETA to the pickup is published before the trip starts, the ETA to the drop after.
     */
    public String getPusherEtaEventName(boolean isBookingStarted) {
        return isBookingStarted ? "client-drop-eta" : "client-pickup-eta";
    }

    /**
     * Takes the fresh details the server sent for this driver. Values the reply leaves out (null)
     * keep what is stored, except onlineTaxi, which is null exactly when no taxi is online. The
     * running types chosen when going online stay with the same taxi if the reply leaves them out.
     */
    public void updateDetail(UserModel detail) {
        // pick keeps the stored value only when the reply's field is null. An empty string in the
        // reply is not null, so it does overwrite.
        firstname = pick(detail.firstname, firstname);
        lastname = pick(detail.lastname, lastname);
        email = pick(detail.email, email);
        mobile_code = pick(detail.mobile_code, mobile_code);
        phone = pick(detail.phone, phone);
        password = pick(detail.password, password);
        employee_id = pick(detail.employee_id, employee_id);
        gst_number = pick(detail.gst_number, gst_number);
        referral_code = pick(detail.referral_code, referral_code);
        referral_msg = pick(detail.referral_msg, referral_msg);
        // Primitive fields cannot be null, so avg_rating and total_vehicle_count are always copied
        // from the reply. If the reply object holds 0, they become 0.
        avg_rating = detail.avg_rating;
        is_online = pick(detail.is_online, is_online);
        is_verified = pick(detail.is_verified, is_verified);
        home_enable = pick(detail.home_enable, home_enable);
        home_enable_created = pick(detail.home_enable_created, home_enable_created);
        home_address = pick(detail.home_address, home_address);
        total_vehicle_count = detail.total_vehicle_count;
        // The driver's chosen running types carry over only when both taxis exist, share a
        // taxi_id, and the fresh selection is null. An empty list in the reply is kept as sent.
        // Example: stored taxi 7 with [I] plus reply taxi 7 with a null selection gives taxi 7
        // with [I]. Reply taxi 9 keeps its own selection.
        TaxiModel freshTaxi = detail.onlineTaxi;
        if (freshTaxi != null && onlineTaxi != null && freshTaxi.getTaxi_id() == onlineTaxi.getTaxi_id()
                && freshTaxi.selected_vehicle_running_type == null) {
            freshTaxi.selected_vehicle_running_type = onlineTaxi.selected_vehicle_running_type;
        }
        // Unlike the fields around it, this assignment runs even when freshTaxi is null, which
        // drops the stored taxi together with its selection.
        onlineTaxi = freshTaxi;
        // Wallet, bank details, city and documents are replaced as whole objects, not merged. A
        // non-null reply object replaces the stored one even when its own fields are empty.
        wallet = pick(detail.wallet, wallet);
        bank_detail = pick(detail.bank_detail, bank_detail);
        city = pick(detail.city, city);
        driver_image = pick(detail.driver_image, driver_image);
        driving_license = pick(detail.driving_license, driving_license);
        driver_aadhar_image = pick(detail.driver_aadhar_image, driver_aadhar_image);
        driver_pancard_image = pick(detail.driver_pancard_image, driver_pancard_image);
    }

    /**
     * Returns fresh unless it is null. The check is for null only, so empty strings and
     * zero-filled objects pass through.
     */
    private static <T> T pick(T fresh, T stored) {
        return fresh != null ? fresh : stored;
    }
}
