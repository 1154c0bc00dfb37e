/*
 * Carries the fare parts of a booking: mostly floats, plus a String estimate and commission type,
 * and nested night, peak-hour and per-km charge models. Each field has a get/set pair. Many also
 * have a Text getter that formats the value through AppBaseModel's getValidDecimalFormat, some
 * first multiplying by a caller's multiplier or adding a unit suffix afterwards. No field is
 * computed from another inside this class, so totals such as final_payble_fare and
 * total_loading_fare hold whatever was set.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

public class FareModel extends AppBaseModel {

    /**
     * Kept as a String, unlike the other amounts, and its getter passes it through getValidString
     * instead of returning it as stored.
     */
    private String estimated_fare;
    private float remaining_payble_fare;
    private float applied_fare;
    private float trip_fare;
    private float helper_fare;
    private float final_payble_fare;
    private float applied_booking_fee;

    /**
     * These three have no Text getters, and total_loading_fare is not summed from the other two
     * here.
     */
    private float loading_time_fare;
    private float unloading_time_fare;
    private float total_loading_fare;

    private float time_charges;
    private float payble_fare;
    private float toll_fare;
    private float admin_commission;
    /**
     * A String; getAdmin_commission_typeText hands this validated string, not a number, to
     * getValidDecimalFormat.
     */
    private String admin_commission_type;
    private float km_charges;
    private float per_min_charge;
    private float minimum_charge;
    private float base_fare;
    private float booking_fee;
    private float wallet_money;
    /**
     * cancellation_charge and cancellation_fare are separate fields with their own accessors, and
     * only these two of the cancellation and waiting fields have Text getters.
     */
    private float cancellation_charge;
    private float cancellation_fare;
    /**
     * waiting_charge and waiting_charges are likewise independent; setting one leaves the other
     * unchanged, and neither has a Text getter.
     */
    private float waiting_charge;
    private float waiting_charges;

    /**
     * These nested models stay null until set; the float fields default to 0.
     */
    private NightChargeModel night_charge;
    private PeakHourChargeModel peak_hour_charge;
    private List<PerKmChargeModel> per_km_charge;


    public String getEstimated_fare() {
        return getValidString(estimated_fare);
    }

    public void setEstimated_fare(String estimated_fare) {
        this.estimated_fare = estimated_fare;
    }

    public float getHelper_fare() {
        return helper_fare;
    }

    public void setHelper_fare(float helper_fare) {
        this.helper_fare = helper_fare;
    }

    public float getFinal_payble_fare() {
        return final_payble_fare;
    }

    public String getFinal_payble_fareText() {
        return getValidDecimalFormat(getFinal_payble_fare());
    }

    public void setFinal_payble_fare(float final_payble_fare) {
        this.final_payble_fare = final_payble_fare;
    }

    public float getApplied_booking_fee() {
        return applied_booking_fee;
    }

    /**
     * The multiplier is applied before formatting: a fee of 2.5 with multiplier 3 formats 7.5, and
     * multiplier 0 formats zero.
     */
    public String getApplied_booking_feeText(int multiplier) {
        return getValidDecimalFormat(getApplied_booking_fee()*multiplier);
    }

    public void setApplied_booking_fee(float applied_booking_fee) {
        this.applied_booking_fee = applied_booking_fee;
    }

    public float getRemaining_payble_fare() {
        return remaining_payble_fare;
    }

    public String getRemaining_payble_fareText() {
        return getValidDecimalFormat(getRemaining_payble_fare());
    }

    public void setRemaining_payble_fare(float remaining_payble_fare) {
        this.remaining_payble_fare = remaining_payble_fare;
    }

    public float getApplied_fare() {
        return applied_fare;
    }

    public String getApplied_fareText() {
        return getValidDecimalFormat(getApplied_fare());
    }

    public void setApplied_fare(float applied_fare) {
        this.applied_fare = applied_fare;
    }

    public float getTime_charges() {
        return time_charges;
    }

    public String getTime_chargesText() {
        // The suffix is added after formatting, so time_charges of 1.5 gives the formatted 1.5
        // followed by "/Min".
        return getValidDecimalFormat(getTime_charges())+"/Min";
    }

    public float getWaiting_charges() {
        return waiting_charges;
    }

    public void setWaiting_charges(float waiting_charges) {
        this.waiting_charges = waiting_charges;
    }

    public void setTime_charges(float time_charges) {
        this.time_charges = time_charges;
    }

    public float getPayble_fare() {
        return payble_fare;
    }

    public String getPayble_fareText() {
        return getValidDecimalFormat(getPayble_fare());
    }

    public float getWaiting_charge() {
        return waiting_charge;
    }

    public void setWaiting_charge(float waiting_charge) {
        this.waiting_charge = waiting_charge;
    }

    public float getToll_fare() {
        return toll_fare;
    }

    public String getToll_fareText() {
        return getValidDecimalFormat(getToll_fare());
    }

    public void setToll_fare(float toll_fare) {
        this.toll_fare = toll_fare;
    }

    public float getCancellation_fare() {
        return cancellation_fare;
    }

    public String getCancellation_fareText() {
        return getValidDecimalFormat(getCancellation_fare());
    }

    public void setCancellation_fare(float cancellation_fare) {
        this.cancellation_fare = cancellation_fare;
    }

    public float getWallet_money() {
        return wallet_money;
    }

    public String getWallet_moneyText() {
        return getValidDecimalFormat(getWallet_money());
    }

    public void setWallet_money(float wallet_money) {
        this.wallet_money = wallet_money;
    }

    public void setPayble_fare(float payble_fare) {
        this.payble_fare = payble_fare;
    }

    public float getMinimum_charge() {
        return minimum_charge;
    }

    /**
     * Same pattern as the booking fee: multiplier times minimum_charge, then formatting.
     */
    public String getMinimum_chargeText(int multiplier) {
        return getValidDecimalFormat(multiplier*getMinimum_charge());
    }

    public void setMinimum_charge(float minimum_charge) {
        this.minimum_charge = minimum_charge;
    }

    public float getPer_min_charge() {
        return per_min_charge;
    }

    public String getPer_min_chargeText() {
        return getValidDecimalFormat(getPer_min_charge())+"/Min";
    }

    public void setPer_min_charge(float per_min_charge) {
        this.per_min_charge = per_min_charge;
    }

    public float getCancellation_charge() {
        return cancellation_charge;
    }


    public String getCancellation_chargeText() {
        return getValidDecimalFormat(getCancellation_charge());
    }

    public void setCancellation_charge(float cancellation_charge) {
        this.cancellation_charge = cancellation_charge;
    }

    public float getAdmin_commission() {
        return admin_commission;
    }

    public String getAdmin_commissionText() {
        return getValidDecimalFormat(getAdmin_commission());
    }

    public void setAdmin_commission(float admin_commission) {
        this.admin_commission = admin_commission;
    }

    public String getAdmin_commission_type() {
        return getValidString(admin_commission_type);
    }

    public String getAdmin_commission_typeText() {
        return getValidDecimalFormat(getAdmin_commission_type());
    }

    public void setAdmin_commission_type(String admin_commission_type) {
        this.admin_commission_type = admin_commission_type;
    }

    public float getKm_charges() {
        return km_charges;
    }

    /**
     * Formats km_charges and then adds "/KM".
     */
    public String getKm_chargesText() {
        return getValidDecimalFormat(getKm_charges())+"/KM";
    }

    public void setKm_charges(float km_charges) {
        this.km_charges = km_charges;
    }

    public float getTrip_fare() {
        return trip_fare;
    }

    public String getTrip_fareText() {
        return getValidDecimalFormat(getTrip_fare());
    }

    public void setTrip_fare(float trip_fare) {
        this.trip_fare = trip_fare;
    }

    public float getBase_fare() {
        return base_fare;
    }

    /**
     * The base fare is scaled by the multiplier before formatting, for example 40 times 2 formats
     * 80.
     */
    public String getBase_fareText(int multiplier) {
        return getValidDecimalFormat(getBase_fare()*multiplier);
    }

    public void setBase_fare(float base_fare) {
        this.base_fare = base_fare;
    }

    public float getBooking_fee() {
        return booking_fee;
    }

    public String getBooking_feeText() {
        return getValidDecimalFormat(getBooking_fee());
    }

    public void setBooking_fee(float booking_fee) {
        this.booking_fee = booking_fee;
    }

    public PeakHourChargeModel getPeak_hour_charge() {
        return peak_hour_charge;
    }

    public void setPeak_hour_charge(PeakHourChargeModel peak_hour_charge) {
        this.peak_hour_charge = peak_hour_charge;
    }

    public NightChargeModel getNight_charge() {
        return night_charge;
    }

    public void setNight_charge(NightChargeModel night_charge) {
        this.night_charge = night_charge;
    }

    public List<PerKmChargeModel> getPer_km_charge() {
        return per_km_charge;
    }

    public void setPer_km_charge(List<PerKmChargeModel> per_km_charge) {
        this.per_km_charge = per_km_charge;
    }

    public float getLoading_time_fare() {
        return loading_time_fare;
    }

    public void setLoading_time_fare(float loading_time_fare) {
        this.loading_time_fare = loading_time_fare;
    }

    public float getUnloading_time_fare() {
        return unloading_time_fare;
    }

    public void setUnloading_time_fare(float unloading_time_fare) {
        this.unloading_time_fare = unloading_time_fare;
    }

    public float getTotal_loading_fare() {
        return total_loading_fare;
    }

    public void setTotal_loading_fare(float total_loading_fare) {
        this.total_loading_fare = total_loading_fare;
    }
}
