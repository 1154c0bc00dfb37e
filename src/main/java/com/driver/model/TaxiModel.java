/*
 * Describes one taxi as the server sends it: its ids, plate, year, seats, brand, model, colour,
 * five document slots and the running modes it may use. The verification and running-mode checks
 * turn the server's string codes into booleans. is_verified must be exactly "Y", and the selected
 * running types are scanned for the codes "I" and "S". Equality and hashing use taxi_id alone, so
 * two objects for the same taxi match whatever their other fields hold.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

/**
 * A driver's taxi with its documents. vehicle_running_types are the ways it may run;
 * selected_vehicle_running_type are the ones the driver chose when going online with it.
 */
public class TaxiModel extends AppBaseModel {

    /**
     * These codes are compared case-sensitively with VehicleRunningTypes.getType().
     */
    private static final String RUNNING_TYPE_INDIVIDUAL = "I";
    private static final String RUNNING_TYPE_SHARING = "S";

    private long taxi_id;
    private long vehicle_type_id;
    private String vehicle_type_name;
    private String license_plate_no;
    private long year;
    private int seating_capacity;
    private String is_verified;
    private TaxiBrandModel brand;
    private TaxiModalTypesModel model;
    private TaxiColorModel color;
    private TaxiDocumentModel taxi_image;
    private TaxiDocumentModel registration_image;
    private TaxiDocumentModel insurance_image;
    private TaxiDocumentModel permit_image;
    private TaxiDocumentModel polution_image;
    private List<VehicleRunningTypes> vehicle_running_types;
    /**
     * Public because UserModel.updateDetail reads and writes it directly to carry a selection over
     * to a fresh copy of the same taxi. A null list means nothing was chosen, and every
     * running-type check then returns false.
     */
    public List<VehicleRunningTypes> selected_vehicle_running_type;

    public long getTaxi_id() {
        return taxi_id;
    }

    public void setTaxi_id(long taxi_id) {
        this.taxi_id = taxi_id;
    }

    public long getVehicle_type_id() {
        return vehicle_type_id;
    }

    public void setVehicle_type_id(long vehicle_type_id) {
        this.vehicle_type_id = vehicle_type_id;
    }

    public String getVehicle_type_name() {
        return vehicle_type_name;
    }

    public String getLicense_plate_no() {
        return license_plate_no;
    }

    public void setLicense_plate_no(String license_plate_no) {
        this.license_plate_no = license_plate_no;
    }

    public long getYear() {
        return year;
    }

    public int getSeating_capacity() {
        return seating_capacity;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    /**
     * Any value other than exactly "Y", including null or "y", counts as unverified.
     */
    public boolean isTaxiVerified() {
        return "Y".equals(is_verified);
    }

    public TaxiBrandModel getBrand() {
        return brand;
    }

    public TaxiModalTypesModel getModel() {
        return model;
    }

    public TaxiColorModel getColor() {
        return color;
    }

    public TaxiDocumentModel getTaxi_image() {
        return taxi_image;
    }

    public TaxiDocumentModel getRegistration_image() {
        return registration_image;
    }

    public void setRegistration_image(TaxiDocumentModel registration_image) {
        this.registration_image = registration_image;
    }

    public TaxiDocumentModel getInsurance_image() {
        return insurance_image;
    }

    public void setInsurance_image(TaxiDocumentModel insurance_image) {
        this.insurance_image = insurance_image;
    }

    public TaxiDocumentModel getPermit_image() {
        return permit_image;
    }

    public void setPermit_image(TaxiDocumentModel permit_image) {
        this.permit_image = permit_image;
    }

    public TaxiDocumentModel getPolution_image() {
        return polution_image;
    }

    public void setPolution_image(TaxiDocumentModel polution_image) {
        this.polution_image = polution_image;
    }

    public List<VehicleRunningTypes> getVehicle_running_types() {
        return vehicle_running_types;
    }

    /**
     * Running individual only: "I" chosen and "S" not.
     */
    public boolean isIndividualRunning() {
        return isRunningTypeSelected(RUNNING_TYPE_INDIVIDUAL) && !isRunningTypeSelected(RUNNING_TYPE_SHARING);
    }

    /**
     * True only when both "I" and "S" appear among the selected types, in any order, even with
     * duplicates.
     */
    public boolean isBothRunning() {
        return isRunningTypeSelected(RUNNING_TYPE_INDIVIDUAL) && isRunningTypeSelected(RUNNING_TYPE_SHARING);
    }

    /**
     * A linear scan that stops at the first match and skips null entries. A null list or an empty
     * list gives false. Example: with [S, I] and type "I", it returns true on the second element.
     */
    private boolean isRunningTypeSelected(String type) {
        if (selected_vehicle_running_type == null) {
            return false;
        }
        for (VehicleRunningTypes runningType : selected_vehicle_running_type) {
            if (runningType != null && type.equals(runningType.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taxis are equal by id, so the server's copy of an edited taxi replaces the listed one.
     */
    @Override
    public boolean equals(Object o) {
        // Only taxi_id is compared, so a server copy with a changed plate or changed documents
        // still equals the listed taxi.
        return o instanceof TaxiModel && ((TaxiModel) o).taxi_id == taxi_id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, which keeps it consistent
        // with equals. Example: id 42 hashes to 42.
        return (int) (taxi_id ^ (taxi_id >>> 32));
    }
}
