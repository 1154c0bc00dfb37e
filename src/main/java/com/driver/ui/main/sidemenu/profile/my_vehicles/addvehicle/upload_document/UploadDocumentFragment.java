/*
 * Shows the approval status of a vehicle's four documents (registration, insurance, permit and
 * pollution) and sends each row's tap to the screen that edits that document. The fragment holds a
 * TaxiModel set from outside through setTaxiModel and hands that same object to each document
 * screen. Changes those screens make to the model are therefore visible here when this view comes
 * back from the back stack, where setData repaints the four status icons. setData also recomputes
 * the static is_document_red flag and reveals the home button once every document is present and
 * fully approved. The home button passes control to the main activity's map handler.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_insurance.VehicleInsuranceFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_permit.VehiclePermitFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_pollution.VehiclePollutionFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_registration.VehicleRegistrationFragment;

public class UploadDocumentFragment extends AppBaseFragment {

    private LinearLayout ll_vehicle_registration, ll_vehicle_insurance, ll_vehicle_permit, ll_vehicle_pollution;
    TextView tv_homeBtn;
    /**
     * Must be set before the view is shown; when isValidObject rejects it, setData returns early
     * and draws nothing.
     */
    private TaxiModel taxiModel;
    /**
     * Optional, and forwarded only to the registration screen.
     */
    private AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener;
    /**
     * Static, so the value outlives this fragment and is shared by every instance. setData
     * recomputes it on each pass: true when any of the four documents is missing or not fully
     * approved.
     */
    public static boolean is_document_red = false;


    /**
     * One status icon per document row, each given an image and a tint by setData.
     */
    ImageView iv_verified_registeration, iv_verified_insurance, iv_verified_permit, iv_verified_pollution;



    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_upload_document;
    }

    @Override
    public void initializeComponent() {
        // getView() must already be non-null, so this needs the inflated layout; every row and the
        // home button send their clicks to this fragment's onClick.
        ll_vehicle_registration = (LinearLayout) getView().findViewById(R.id.ll_vehicle_registration);
        ll_vehicle_insurance = (LinearLayout) getView().findViewById(R.id.ll_vehicle_insurance);
        ll_vehicle_permit = (LinearLayout) getView().findViewById(R.id.ll_vehicle_permit);
        ll_vehicle_pollution = (LinearLayout) getView().findViewById(R.id.ll_vehicle_pollution);
        tv_homeBtn= (TextView) getView().findViewById(R.id.tv_homeBtn);
        iv_verified_registeration= (ImageView) getView().findViewById(R.id.iv_verified_registeration);
        iv_verified_insurance= (ImageView) getView().findViewById(R.id.iv_verified_insurance);
        iv_verified_permit= (ImageView) getView().findViewById(R.id.iv_verified_permit);
        iv_verified_pollution= (ImageView) getView().findViewById(R.id.iv_verified_pollution);




        ll_vehicle_registration.setOnClickListener(this);
        ll_vehicle_insurance.setOnClickListener(this);
        ll_vehicle_permit.setOnClickListener(this);
        ll_vehicle_pollution.setOnClickListener(this);
        tv_homeBtn.setOnClickListener(this);
    }

    /**
     * Each document branch can only set is_document_red, so the home button shows only when all
     * four documents are present and fully approved.
     */
    private void setData() {
        // With no taxi model the icons keep their layout defaults and is_document_red keeps
        // whatever value it had, because the reset below is skipped.
        if (isValidObject(taxiModel) == false) {
            return;
        }

        TaxiDocumentModel registration_image = taxiModel.getRegistration_image();
        TaxiDocumentModel insurance_image = taxiModel.getInsurance_image();
        TaxiDocumentModel permit_image = taxiModel.getPermit_image();
        TaxiDocumentModel polution_image = taxiModel.getPolution_image();
        // Reset before the four checks so that a document approved since the last pass no longer
        // keeps the flag set.
        is_document_red = false;
        /// set Taxi Document Model
        if (registration_image != null) {
            // The document model supplies both the icon and the colour resource used to tint it;
            // SRC_ATOP paints that colour over the icon's opaque pixels.
            iv_verified_registeration.setImageResource(registration_image.getVerifiedStatusImage());
            iv_verified_registeration.setColorFilter(getResources().getColor(registration_image.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            // A document that is not fully approved turns the flag red.
            if(!registration_image.isDocumentFullyApproved()){
                is_document_red = true;
            }
          } else {
            // A missing document counts as not approved and gets the fixed red dot in red.
            is_document_red = true;
            iv_verified_registeration.setImageResource(R.mipmap.red_dot);
            iv_verified_registeration.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        }
        if (insurance_image != null) {
            iv_verified_insurance.setImageResource(insurance_image.getVerifiedStatusImage());
            iv_verified_insurance.setColorFilter(getResources().getColor(insurance_image.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            if(!insurance_image.isDocumentFullyApproved()){
                is_document_red = true;
            }
         } else {
            is_document_red = true;
            iv_verified_insurance.setImageResource(R.mipmap.red_dot);
            iv_verified_insurance.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        }
        if (permit_image != null) {
            iv_verified_permit.setImageResource(permit_image.getVerifiedStatusImage());
            iv_verified_permit.setColorFilter(getResources().getColor(permit_image.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            if(!permit_image.isDocumentFullyApproved()){
                is_document_red = true;
            }
         } else {
            is_document_red = true;
            iv_verified_permit.setImageResource(R.mipmap.red_dot);
            iv_verified_permit.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        }
        if (polution_image != null) {
            iv_verified_pollution.setImageResource(polution_image.getVerifiedStatusImage());
            iv_verified_pollution.setColorFilter(getResources().getColor(polution_image.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            if(!polution_image.isDocumentFullyApproved()){
                is_document_red = true;
            }
         } else {
            is_document_red = true;
            iv_verified_pollution.setImageResource(R.mipmap.red_dot);
            iv_verified_pollution.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        }
        // Example: registration, insurance and permit approved but pollution null leaves the flag
        // true, so the button is not shown. This branch only ever makes the button visible and
        // never hides it.
        if(is_document_red==false){
            tv_homeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void viewCreateFromBackStack() {
        super.viewCreateFromBackStack();
        // Repaints from taxiModel, which a document screen may have changed before it was popped.
        setData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_vehicle_registration:
                goToVehicleRegistrationFragment();
                break;
            case R.id.ll_vehicle_insurance:
                goToVehicleInsuranceFragment();
                break;
            case R.id.ll_vehicle_permit:
                goToVehiclePermitFragment();
                break;
            case R.id.ll_vehicle_pollution:
                goToVehiclePollutionFragment();
                break;
            case R.id.tv_homeBtn:
                try {
                    // getMainActivity can throw IllegalAccessException; the exception is only
                    // logged, and the tap then does nothing.
                    getMainActivity().getMapHandler().showLayout();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                 break;
        }
    }

    private void goToVehicleRegistrationFragment() {
        VehicleRegistrationFragment fragment = new VehicleRegistrationFragment();
        // Only the registration screen gets the listener, and only when one was set; the
        // insurance, permit and pollution screens receive just the taxi model.
        if (onTaxiUpdatedListener != null) {
            fragment.setOnTaxiUpdatedListener(onTaxiUpdatedListener);
        }
        // Passes the same TaxiModel reference, so updates the child screen makes land in this
        // fragment's model.
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void goToVehicleInsuranceFragment() {
        VehicleInsuranceFragment fragment = new VehicleInsuranceFragment();
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }


    private void goToVehiclePermitFragment() {
        VehiclePermitFragment fragment = new VehiclePermitFragment();
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void goToVehiclePollutionFragment() {
        VehiclePollutionFragment fragment = new VehiclePollutionFragment();
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void changeFragment(Fragment fragment) {
        try {
            // Opens the screen with the fadein and fadeout animations; the other flags and zeros
            // go to the activity as they are. If the activity throws IllegalAccessException, the
            // exception is logged and no navigation happens.
            getMainActivity().changeFragment(fragment,
                    true,
                    false,
                    0,
                    R.anim.fadein,
                    0,
                    0,
                    R.anim.fadeout,
                    false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public TaxiModel getTaxiModel() {
        return taxiModel;
    }

    /**
     * Call this before the view is shown so that setData has a model to draw from.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }

    public AddVehicleFragment.OnTaxiUpdatedListener getOnTaxiUpdatedListener() {
        return onTaxiUpdatedListener;
    }

    public void setOnTaxiUpdatedListener(AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener) {
        this.onTaxiUpdatedListener = onTaxiUpdatedListener;
    }


}
