/*
 * Cancels an accepted booking with a typed reason and the driver's current coordinates. Pressing
 * Continue validates the reason and booking and shows a progress bar. It then fetches the current
 * address asynchronously, fills latitude and longitude from it, and sends the request with this
 * dialog as the response callback. A successful response shows the server message, passes the
 * returned booking to the listener and dismisses the dialog. Each failure after the progress bar
 * appears hides the bar but leaves the dialog open for another try. setBookCabModel must be called
 * before Continue is pressed.
 */
package com.driver.ui.main.dialog.cancelbooking;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.model.request_model.CancelTaxiRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestConstants;
import com.obvavo.retrofitwrapper.WebRequest;

public class CancelBookingDialog extends AppBaseDialogFragment {

    private BookCabModel bookCabModel;
    private EditText et_reason;
    private TextView tv_continue;
    private TextView tv_cancel;

    /**
     * This is optional. When it is null, the cancellation is still sent but nobody is notified.
     */
    private BokkingCancelListener listener;

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    public void setListener(BokkingCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_cancel_booking;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Back presses and outside touches cannot close the dialog, so only the Cancel button or a
        // handled success response dismisses it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initializeComponent() {
        et_reason = getView().findViewById(R.id.et_reason);
        tv_continue = getView().findViewById(R.id.tv_continue);
        tv_cancel = getView().findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_continue:
                cancelBooking();
                break;
        }
    }


    private void cancelBooking() {
        String reason = et_reason.getText().toString().trim();
        // The reason is trimmed first, so whitespace-only input is checked as empty and stopped
        // before any location or network work.
        if(!isValidString(reason)){
            showCustomToast("Enter reson");
            return;
        }
        // Without a booking the method returns silently, before any progress bar is shown.
        if(!isValidObject(bookCabModel)){
            return;
        }
        // From here on, every path must end with dismissProgressBar, or the bar stays on screen.
        displayProgressBar(false);
        CancelTaxiRequestModel requestModel = new CancelTaxiRequestModel();
        requestModel.booking_id = bookCabModel.getBooking_id();
        requestModel.reason = reason;
        // Only the booking ID and reason are set now. The driver's coordinates are added in the
        // address callback before the request is sent.
        getStartAddress(requestModel);


    }

    public void getStartAddress(final CancelTaxiRequestModel requestModel){
        try {

            // The receiver's Handler is created on the calling thread, so onAddressFetch is
            // delivered through that thread's Looper.
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean success, AddressFetchModel addressFetchModel) {

                    if(success){
                        LocationModelFull.LocationModel locationModel = addressFetchModel.getLocationModel();
                        // A successful fetch with no location model is treated the same as a
                        // failed fetch.
                        if(locationModel!=null){
                            requestModel.driver_lat =  locationModel.getLatitude();
                            requestModel.driver_lng = locationModel.getLongitude();
                            submitCancelRequestOnServer(requestModel);

                        }else{
                            displayErrorDialog("Current location address not found.");
                            dismissProgressBar();
                        }
                    }else{
                        displayErrorDialog("Current location address not found.");
                        dismissProgressBar();
                    }

                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }


    }

    private void submitCancelRequestOnServer(CancelTaxiRequestModel requestModel){
        try {
            // Passing this routes the server reply to onWebRequestResponse.
            getMainActivity().getWebRequestHelper().cancel_accepted_trip(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The bar is hidden before the branch, so it goes away on both success and failure.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            int type = webRequest.getWebRequestId();
            // Only the cancel-trip request ID is handled. A success for any other ID leaves the
            // dialog open.
            switch (type) {

                case WebRequestConstants.ID_CANCEL_ACCEPTED_TRIP:
                    handleCancelTaxiResponse(webRequest);
                    break;

            }
        }else {
            /* The response may still carry a message to show to the user
             * even when the server status is false */
            String errorMessage = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMessage)) {
                webRequest.showInvalidResponse(errorMessage);
            }
        }
    }


    private void handleCancelTaxiResponse(WebRequest response) {
        BookCabResponseModel response_model = response.getResponsePojo(BookCabResponseModel.class);
        // The dialog is dismissed even when the response body cannot be parsed into a model.
        if(isValidObject(response_model)){
            showCustomToast(response_model.getMessage());
            BookCabModel bookingModel = response_model.getData();
            // The listener receives the booking returned by the server, not the local
            // bookCabModel.
            if(isValidObject(bookingModel) && listener!=null){
                listener.onBookingCanceled(bookingModel);
            }
        }
        dismiss();
    }

    public interface BokkingCancelListener{
        public void onBookingCanceled(BookCabModel bookCabModel);
    }

}
