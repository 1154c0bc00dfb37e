/*
 * Lets a driver book a trip for a customer by entering a mobile number and country code, picking a
 * drop address from place autocomplete and, for a sharing trip, choosing seats; it then shows a
 * fare quote and submits the booking. initializeComponent wires the views, starts the city and
 * country downloads and builds the seat picker. The countries response starts a current-location
 * lookup that becomes the pickup address. Once pickup and drop are known, check_fare asks the
 * server for a quote. Its response is kept and shown, and submitting sends book_cab from that
 * quote. State passes through view tags: pickup and drop LocationModels on auto_user_address, the
 * quoted BookCabModel on tv_submit, and the chosen CountryModel on tv_country_code.
 */
package com.driver.ui.main.booking.booktaxi;

import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renleto.AddressFetchModel;
import com.renleto.AddressResultReceiver;
import com.renleto.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.model.BookCabModel;
import com.driver.model.CityModel;
import com.driver.model.CountryModel;
import com.driver.model.FareModel;
import com.driver.model.SeatModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.BookCabRequestModel;
import com.driver.model.request_model.CheckFareRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.ui.MyApplication;
import com.driver.ui.main.booking.booktaxi.adapter.SeatAadapter;
import com.driver.ui.main.dialog.verifybooktaxi.VerifyBookTaxiDialog;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;
import com.utilities.GAutoCompleteAdapter;
import com.utilities.GoogleApiClientHelper;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class   BookTaxiFragment  extends AppBaseFragment
{

    private static final String TAG = BookTaxiFragment.class.getSimpleName();

    private AutoCompleteTextView auto_user_address;
    private EditText et_user_mobile;
    private ProgressBar pb_auto_user;
    private LinearLayout ll_fare;
    private LinearLayout ll_sharing;
    private RecyclerView rv_seats;

    private TextView tv_cancel;
    private TextView tv_submit;
    private TextView tv_fare;
    private TextView tv_country_code;
    private List<CountryModel> countryList;
    private SeatAadapter seatAadapter;

    /**
     * Trip mode compared case-insensitively: "I" hides the seat panel, and "S" adds
     * comma-separated seat numbers to the fare and booking requests. It must be set before
     * initializeComponent runs, because the seat picker reads it only once.
     */
    private String booking_running_type;
    /**
     * Seats offered in the sharing panel. It is read once when the recycler view is built, so it
     * must be set before the view initializes.
     */
    private List<SeatModel> seatList;
    /**
     * Zero-based seat positions, handed by reference to the SeatAadapter constructor. Requests
     * send each position plus one, so position 0 is seat "1".
     */
    private List<Integer> currentSelectedSeats = new ArrayList<>();


    public BookTaxiFragment()
    {

    }

    public void setBooking_running_type(String booking_running_type)
    {
        this.booking_running_type = booking_running_type;
    }

    public void setSeatList(List<SeatModel> seatList)
    {
        this.seatList = seatList;
    }

    /**
     * Replaces any earlier selection with the single position given. A caller can preselect one
     * seat before the view is built.
     */
    public void setCurrentSelectedSeats(int pos)
    {
        currentSelectedSeats.clear();
        currentSelectedSeats.add(pos);
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.fragment_book_taxi;
    }

    @Override
    public void initializeComponent()
    {
        // All views are looked up from getView(), so this needs the fragment's layout to already
        // be inflated.
        auto_user_address           = getView().findViewById(R.id.auto_user_address);
        et_user_mobile              = getView().findViewById(R.id.et_user_mobile);
        tv_cancel                   = getView().findViewById(R.id.tv_cancel);
        tv_submit                   = getView().findViewById(R.id.tv_submit);
        pb_auto_user                = getView().findViewById(R.id.pb_auto_user);
        ll_fare                     = getView().findViewById(R.id.ll_fare);
        ll_sharing                  = getView().findViewById(R.id.ll_sharing);
        tv_fare                     = getView().findViewById(R.id.tv_fare);
        tv_country_code             = getView().findViewById(R.id.tv_country_code);
        rv_seats                    = getView().findViewById(R.id.rv_seats);

        //set listeners
        tv_cancel.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_country_code.setOnClickListener(this);

        // No quote exists yet, so the fare row stays hidden until a check-fare response fills it.
        ll_fare.setVisibility(View.GONE);
        countryList = new ArrayList<>();

        //get all cities from server
        getCities();

        //initialize recycler view
        intializeRecyclerView();



        // Stays null if the map handler throws. In that case no autocomplete adapter is attached
        // and no drop address can be chosen from predictions.
        GoogleApiClientHelper googleApiClientHelper = null;
        try
        {
            googleApiClientHelper = getMainActivity().getMapHandler().getGoogleApiClientHelper();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        // Runs whether or not autocomplete is available. Its response is what starts the
        // pickup-address lookup.
        getCountries();

        if (googleApiClientHelper != null)
        {
            GAutoCompleteAdapter gAutoCompleteAdapter = new GAutoCompleteAdapter(getContext(), auto_user_address, googleApiClientHelper);
            gAutoCompleteAdapter.setgAutoCompleteListener(new GAutoCompleteAdapter.GAutoCompleteListener() {
                // Fires while the user types. The drop tag and the fare row are cleared so a
                // half-edited address is never quoted against the old place.
                @Override
                public void getPrediction(String search) {
                    ll_fare.setVisibility(View.GONE);
                    auto_user_address.setTag(R.id.booking_drop_address, null);

                    if (pb_auto_user.getVisibility() != View.VISIBLE) {
                        pb_auto_user.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPredictionResult(List<LocationModelFull.LocationModel> list) {

                    if (pb_auto_user.getVisibility() == View.VISIBLE) {
                        pb_auto_user.setVisibility(View.INVISIBLE);
                    }
                }

                // Picking a prediction clears the old drop tag and shows the blocking progress bar
                // until the place details arrive.
                @Override
                public void getPredicationDetail(LocationModelFull.LocationModel locationModel) {

                    if (pb_auto_user.getVisibility() != View.VISIBLE) {
                        pb_auto_user.setVisibility(View.VISIBLE);
                    }

                    auto_user_address.setTag(R.id.booking_drop_address, null);
                    ll_fare.setVisibility(View.GONE);

                    displayProgressBar(false);
                }

                // With place details in hand, the location becomes the drop tag and a new quote is
                // requested. A null result leaves the drop tag empty, so submitting will not book
                // yet.
                @Override
                public void onPredicationDetailResult(LocationModelFull.LocationModel locationModel) {

                    if (pb_auto_user.getVisibility() == View.VISIBLE) {
                        pb_auto_user.setVisibility(View.INVISIBLE);
                    }

                    dismissProgressBar();

                    if (locationModel != null) {

                        auto_user_address.setTag(R.id.booking_drop_address, locationModel);
                        check_fare();
                    }
                }
            });
        }
    }

    private void getCities()
    {
        try
        {
            getMyApplication().getCityHelper().getCitiesFromServer();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the horizontal seat picker for sharing trips only. A missing user, online taxi, trip
     * mode or seat list, or an empty seat list, returns early and leaves the panel at its layout
     * default. Mode "I" hides it outright.
     */
    private void intializeRecyclerView()
    {
        try
        {
            UserModel userModel = getMyApplication().getUserModel();
            if (!isValidObject(userModel))
            {
                return;
            }

            if (userModel.getOnlineTaxi() == null)
            {
                return;
            }

            String type = booking_running_type;
            if (!isValidObject(type))
            {
                return;
            }

            if(type.equalsIgnoreCase("I"))
            {
                ll_sharing.setVisibility(View.GONE);
                return;
            }

            if(!isValidObject(seatList))
            {
                return;
            }

            if(seatList.size()==0)
            {
                return;
            }

            ll_sharing.setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
            rv_seats.setLayoutManager(linearLayoutManager);

            seatAadapter = new SeatAadapter(currentSelectedSeats,seatList);
            rv_seats.setAdapter(seatAadapter);

            // Seat taps go through ItemClickSupport rather than the adapter.
            ItemClickSupport.addTo(rv_seats).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
            {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v)
                {
                    String seatNo = String.valueOf(seatList.get(position).getSeat_no());
                    // The seat number is looked up in the application's seat-colour map. Any
                    // result other than -1 makes the tap do nothing, so only seats with no colour
                    // entry can be chosen.
                    int resourceId = MyApplication.getInstance().getSeatColor(seatNo);
                    if(resourceId!=-1)
                    {
                        return;
                    }

                    // Changing seats can change the fare, so the quote for the old seats is
                    // dropped and the fare is checked again, but only once a drop address is known.
                    seatAadapter.setSelectedSet(position);
                    // Clearing the submit tag makes the next submit tap run a fresh fare check
                    // rather than booking with the quote for the old seats.
                    tv_submit.setTag(null);
                    ll_fare.setVisibility(View.GONE);

                    LocationModelFull.LocationModel drop_address = (LocationModelFull.LocationModel)auto_user_address.getTag(R.id.booking_drop_address);
                    if(isValidObject(drop_address))
                    {
                        check_fare();
                    }

                }
            });

        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * The progress bar shown here is dismissed in onWebRequestResponse. It is also dismissed when
     * the activity lookup throws, so the spinner cannot stay up.
     */
    private void getCountries()
    {
        try
        {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().countries(this);
        }
        catch (IllegalAccessException e)
        {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * onClick Listener
     *
     * @param view - holds the control on which click is performed
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_submit:

                hideKeyboard();
                // With no drop address yet, or no quote for the chosen seats, the fare check runs
                // first. If its response has no drop address, it calls onSubmit itself, so one tap
                // can still book.
                if(validate())
                {
                    LocationModelFull.LocationModel locationModel = (LocationModelFull.LocationModel) auto_user_address.getTag(R.id.booking_drop_address);
                    // Both the drop address tag and a stored quote are needed to book directly. If
                    // either is missing, a new fare check runs, and its response decides whether
                    // to book.
                    if(!isValidObject(locationModel) || !isValidObject(tv_submit.getTag()))
                    {
                        check_fare();
                    }
                    else
                    {
                        onSubmit();
                    }
                }
                break;


            case R.id.tv_cancel:

                hideKeyboard();
                clearUI();
                // clearUI empties the two text fields and hides the fare, then back navigation
                // leaves the screen. The stored tags are left as they are.
                getActivity().onBackPressed();
                break;

            case R.id.tv_country_code:

                hideKeyboard();
                // showDataDialog does nothing while countryList is still empty, so this tap has no
                // effect until the countries response arrives.
                showDataDialog("Select Country:", tv_country_code, countryList);
                break;
        }
    }

    /**
     * Validation
     * Validate user fields.
     *
     * @return true if mobile code and mobile number are valid
     */
    private boolean validate()
    {
        // A missing validator, or an IllegalAccessException while fetching it, counts as invalid
        // input. Checks stop at the first failure: country code, then mobile number.
        try
        {
            Validate validate = getValidate();
            if (!isValidObject(validate))
            {
                return false;
            }

            if (!validate.validMobileCode(tv_country_code, false))
            {
                return false;
            }

            if (!validate.validMobileNumber(et_user_mobile))
            {
                return false;
            }
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Book Cab
     */
    private void onSubmit()
    {
        // Validates again because handleCheckFaredResponse can call this directly, without going
        // through the onClick check.
        if(!validate())
        {
            return;
        }

        try
        {
            String phone = et_user_mobile.getText().toString().trim();
            String mobile_code = tv_country_code.getText().toString().trim();


            // The quote stored by handleCheckFaredResponse supplies the coordinates, addresses and
            // fare. Without a quote, nothing is sent.
            BookCabModel bookCabModel = (BookCabModel)tv_submit.getTag();
            if(!isValidObject(bookCabModel))
            {
                return;
            }

            double latitude = bookCabModel.getLatitude_from();
            double longitude = bookCabModel.getLongitude_from();
            // The city is resolved from the quote's pickup point, and its utc_offset goes into the
            // request. No matching city stops the booking.
            CityModel cityModel = getMyApplication().getCityHelper().getCityModelFromLatLng(latitude,longitude);

            Validate validate = getValidate();
            if(validate == null)
            {
                return;
            }

            if(!validate.hasCity(cityModel))
            {
                return;
            }

            UserModel userModel = getMyApplication().getUserModel();

            BookCabRequestModel bookCabRequestModel = new BookCabRequestModel();

            TaxiModel taxiModel = userModel.getOnlineTaxi();
            if(taxiModel==null)
            {
                return;
            }

            bookCabRequestModel.taxi_id = taxiModel.getTaxi_id();
            bookCabRequestModel.booking_running_type = booking_running_type;
            // "0" is the seat value for non-sharing trips. Only mode "S" replaces it below.
            bookCabRequestModel.seat_no = "0";

            // A sharing booking needs at least one seat selected, unlike check_fare, which falls
            // back to seat "1".
            if(booking_running_type.equalsIgnoreCase("S"))
            {
                        //prepare seat list
                        if(currentSelectedSeats!=null && currentSelectedSeats.size()>0)
                        {

                        }
                        else
                        {
                            showErrorMsg(getString(R.string.seat_mandatory));
                            return;
                        }

                    // Sorting makes the list ascending, and each zero-based position is sent plus
                    // one. For example, selected positions [2, 0] become [0, 2] and then the
                    // string "1,3".
                    Collections.sort(currentSelectedSeats);

                    String csvSeat = "";
                    for(int i = 0; i < currentSelectedSeats.size(); i++)
                    {
                        if(csvSeat.isEmpty())
                        {
                            csvSeat = String.valueOf(currentSelectedSeats.get(i)+1);
                        }
                        else
                        {
                            csvSeat = csvSeat+","+String.valueOf(currentSelectedSeats.get(i)+1);
                        }
                    }

                    bookCabRequestModel.seat_no = csvSeat;
            }


            bookCabRequestModel.cab_type_id = taxiModel.getVehicle_type_id();
            // Payment method and special instruction are fixed values. The user cannot change them
            // on this screen.
            bookCabRequestModel.paymentmethod = "CASH";
            bookCabRequestModel.mobile_code = mobile_code;
            bookCabRequestModel.phone = phone;
            bookCabRequestModel.special_instruction = "";
            bookCabRequestModel.utc_offset = cityModel.getUtc_offset();

            bookCabRequestModel.latitude_from = bookCabModel.getLatitude_from();
            bookCabRequestModel.longitude_from = bookCabModel.getLongitude_from();

            bookCabRequestModel.latitude_to = bookCabModel.getLatitude_to();
            bookCabRequestModel.longitude_to = bookCabModel.getLongitude_to();

            bookCabRequestModel.pickupaddress = bookCabModel.getPickup_address();
            bookCabRequestModel.dropaddress = bookCabModel.getDrop_address();

            //extra booking parameters
            bookCabRequestModel.booking_cancel_time_duration = bookCabModel.getBooking_cancel_time_duration();
            bookCabRequestModel.country = bookCabModel.getCountry();
            bookCabRequestModel.state = bookCabModel.getState();
            bookCabRequestModel.city = bookCabModel.getCity();
            bookCabRequestModel.promocode = bookCabModel.getPromocode();
            bookCabRequestModel.taxes = bookCabModel.getTotal_tax().getTaxes();
            bookCabRequestModel.fare = bookCabModel.getFare();
            bookCabRequestModel.toll_area_distance = bookCabModel.getToll_area_distance();

            displayProgressBar(false);
            // The response comes back through onWebRequestResponse, and handleBookCabResponse
            // handles it.
            getMainActivity().webRequestHelper.book_cab(bookCabRequestModel, this);

        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            dismissProgressBar();
        }

    }


    /**
     * Check Fare
     */
    private void check_fare()
    {

        // The pickup comes from the device's current location, not from user input. If it is not
        // known yet, the location lookup starts and the quote waits. That lookup calls check_fare
        // again only if a drop address is already set.
        LocationModelFull.LocationModel pickup_address = (LocationModelFull.LocationModel)auto_user_address.getTag(R.id.booking_pickup_address);
        if(!isValidObject(pickup_address))
        {
            getPickupAddress();
            return;
        }

        double latitude = pickup_address.getLatitude();
        double longitude = pickup_address.getLongitude();

        try
        {
            Validate validate = getValidate();
            CityModel cityModel = getMyApplication().getCityHelper().getCityModelFromLatLng(latitude,longitude);
            // The city is found from the pickup point. Each early exit dismisses the progress bar,
            // because the autocomplete flow may have shown it before calling here.
            if(validate==null || !validate.hasCity(cityModel))
            {
                dismissProgressBar();
                return;
            }

            UserModel userModel = getMyApplication().getUserModel();
            if(!isValidObject(userModel))
            {
                dismissProgressBar();
                return;
            }

            if(!isValidObject(userModel.getOnlineTaxi()))
            {
                dismissProgressBar();
                return;
            }

            LocationModelFull.LocationModel drop_address = (LocationModelFull.LocationModel)auto_user_address.getTag(R.id.booking_drop_address);
            // With no drop address, the request sends "N/A" and reuses the pickup coordinates as
            // the destination. The server may then return a quote without a drop address, which
            // handleCheckFaredResponse books straight away.
            String dropaddress = "N/A";
            if(isValidObject(drop_address))
            {
                dropaddress     = drop_address.getFulladdress();
                latitude        = drop_address.getLatitude();
                longitude       = drop_address.getLongitude();
            }

            CheckFareRequestModel checkFareRequestModel = new CheckFareRequestModel();
            checkFareRequestModel.latitude_from = pickup_address.getLatitude();
            checkFareRequestModel.longitude_from = pickup_address.getLongitude();
            checkFareRequestModel.pickupaddress = pickup_address.getFulladdress();
            checkFareRequestModel.city_id = cityModel.getCity_id();
            checkFareRequestModel.dropaddress = dropaddress;

            checkFareRequestModel.latitude_to = latitude;
            checkFareRequestModel.longitude_to = longitude;
            checkFareRequestModel.utc_offset = cityModel.getUtc_offset();
            checkFareRequestModel.cab_type_id = getMainActivity().getUserModel().getOnlineTaxi().getVehicle_type_id();

            checkFareRequestModel.booking_running_type = booking_running_type;

            // For a fare check with no seat chosen, the default is seat "1". Otherwise the seats
            // are encoded the same way as in onSubmit: sorted zero-based positions plus one,
            // joined by commas.
            if(booking_running_type.equalsIgnoreCase("S"))
            {
                String seatNo = "1";
                if(currentSelectedSeats!=null&&currentSelectedSeats.size()>0)
                {
                    Collections.sort(currentSelectedSeats);
                    seatNo = "";

                    for(int i = 0; i < currentSelectedSeats.size(); i++)
                    {
                        if(seatNo.isEmpty())
                        {
                            seatNo = String.valueOf(currentSelectedSeats.get(i)+1);
                        }
                        else
                        {
                            seatNo = seatNo+","+String.valueOf(currentSelectedSeats.get(i)+1);
                        }
                    }
                }
                checkFareRequestModel.seat_no = seatNo;
            }

            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().check_fare(checkFareRequestModel, this);

        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            dismissProgressBar();
        }
    }


    /**
     * Every response from the three requests arrives here.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest)
    {
        super.onWebRequestResponse(webRequest);

        // The progress bar is dismissed before the visibility check, so it clears even when the
        // fragment is no longer shown. Responses that arrive while the fragment is hidden are
        // dropped.
        dismissProgressBar();
        if(!isVisible())
        {
            return;
        }

        if (webRequest.isSuccess())
        {
            switch (webRequest.getWebRequestId())
            {
                // countries
                case WebRequestConstants.ID_COUNTRIES:

                    handleCountryResponse(webRequest);
                    break;

                // check fare
                case WebRequestConstants.ID_CHECK_FARE:

                    handleCheckFaredResponse(webRequest);
                    break;

                // book cab
                case WebRequestConstants.ID_BOOK_CAB:

                    handleBookCabResponse(webRequest);
                    break;
            }
        }
        else
        {
            // A failure with no error text from the server shows nothing to the user.
            String message = webRequest.getErrorMessageFromResponse();
            if (!isValidString(message))
            {
                return;
            }

            if(!isVisible())
            {
                return;
            }

            webRequest.showInvalidResponse(message);
        }
        return;
    }

    /**
     * Shows the server message, stores the booking locally and marks it as the running booking,
     * then moves on to the start-trip screen or the verification dialog. A response with no data
     * stops after the toast.
     */
    private void handleBookCabResponse(WebRequest webRequest)
    {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (isValidObject(responseModel))
        {
            showCustomToast(responseModel.getMessage());
            BookCabModel bookCabModel = responseModel.getData();
            if(!isValidObject(bookCabModel))
            {
                return;
            }

            try
            {
                //save booking in database
                BookingTable.getInstance().addOrUpdateBooking(bookCabModel);

                getMyApplication().setRunningBookingModel(bookCabModel);
                displayVerifyBookTaxiDialog(bookCabModel);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the returned BookCabModel on tv_submit as the current quote. If the quote has no drop
     * address, it books immediately. Otherwise it shows the payable fare and waits for the user to
     * tap submit.
     */
    private void handleCheckFaredResponse(WebRequest webRequest)
    {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (responseModel == null)
        {
            return;
        }

        if(!isVisible())
        {
            return;
        }

        BookCabModel bookCabModel = responseModel.getData();
        if(!isValidObject(bookCabModel))
        {
            return;
        }

        tv_submit.setTag(bookCabModel);

        if(!bookCabModel.hasDropAddress())
        {
            onSubmit();
            return;
        }

        FareModel fareModel = bookCabModel.getFare();
        if(!isValidObject(fareModel))
        {
            return;
        }

        float fare = fareModel.getPayble_fare();
        // The display is the currency string resource plus the float value. For example, a payable
        // fare of 12.5 shows as that symbol, a space and "12.5".
        tv_fare.setText(getString(R.string.currency_symbol)+" "+String.valueOf(fare));
        updateUI();
    }
    /**
     * Country Response Holder
     *
     * @param webRequest
     */
    private void handleCountryResponse(WebRequest webRequest)
    {
        // The old list is replaced only when the response parses. The pickup lookup starts either
        // way, so the location fetch always follows the country request.
        CountriesResponseModel responseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (isValidObject(responseModel))
        {
            countryList.clear();
            List<CountryModel> list = responseModel.getData();
            if (list != null && list.size() > 0)
            {
                countryList.addAll(list);
            }
        }

        getPickupAddress();
    }

    /**
     * Sharing bookings go straight to the start-trip screen. Other bookings first open
     * VerifyBookTaxiDialog, and the trip starts only after its confirmation callback.
     */
    private void displayVerifyBookTaxiDialog(BookCabModel bookCabModel)
    {
        if(bookCabModel.isSharingBooking())
        {
            try
            {
                getMainActivity().getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            VerifyBookTaxiDialog dialog = new VerifyBookTaxiDialog();
            dialog.setBookCabModel(bookCabModel);
            dialog.setListener(new VerifyBookTaxiDialog.OnVerifyOtpConfirmListener()
            {
                @Override
                public void onVerifyOtpConfirmListener(BookCabModel bookCabModel)
                {
                    try
                    {
                        // An IllegalStateException from dismiss is ignored, so the booking is
                        // still saved and the trip still starts.
                        try
                        {
                            dialog.dismiss();
                        }
                        catch (java.lang.IllegalStateException e)
                        {

                        }

                        if (!isValidObject(bookCabModel))
                        {
                            return;
                        }

                        // A zero booking id or zero status means the confirmation did not produce
                        // a usable booking, so nothing is saved and the screen stays where it is.
                        if (bookCabModel.getBooking_id()==0 || bookCabModel.getStatus()==0)
                        {
                            return;
                        }

                        // The confirmed model replaces the running booking and the stored row
                        // before the start-trip screen opens with its id.
                        getMyApplication().setRunningBookingModel(bookCabModel);

                        BookingTable.getInstance().addOrUpdateBooking(bookCabModel);

                        getMainActivity().getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());

                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show(getFragmentManager(), VerifyBookTaxiDialog.class.getSimpleName());
        }
    }

    /**
     * Clear UI
     */
    private void clearUI()
    {
        et_user_mobile.setText("");
        auto_user_address.setText("");
        ll_fare.setVisibility(View.GONE);
    }

    private void updateUI()
    {
        ll_fare.setVisibility(View.VISIBLE);
    }

    /**
     * Fetch current address and use it as pickup address
     */
    public void getPickupAddress()
    {
        try
        {
            // The receiver's Handler is created on the calling thread. A delivered location also
            // becomes the application's autocomplete filter and the pickup tag. A failed or empty
            // lookup leaves the previous pickup tag unchanged.
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler())
            {
                @Override
                public void onAddressFetch(final boolean isAddressDelivered, AddressFetchModel addressFetchModel)
                {

                    if (isAddressDelivered) {

                        LocationModelFull.LocationModel locationModel = addressFetchModel.getLocationModel();
                        if (locationModel != null) {

                            try {
                                getMyApplication().setAutocompleteFilter(locationModel);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            auto_user_address.setTag(R.id.booking_pickup_address, locationModel);

                            LocationModelFull.LocationModel drop_address = (LocationModelFull.LocationModel)auto_user_address.getTag(R.id.booking_drop_address);
                            // This completes a fare check that found no pickup earlier. It runs
                            // only when a drop address has already been chosen.
                            if(isValidObject(drop_address))
                            {
                                check_fare();
                            }
                        }
                    }
                }
            });
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Data Dialog with Country List
     *
     * @param heading
     * @param textView
     * @param list
     */
    private void showDataDialog(String heading, final TextView textView, final List list)
    {
        // Nothing happens while the list is empty, for example before the countries response has
        // arrived.
        if(list.size()==0)
        {
            return;
        }

        final DataDialog dialog = new DataDialog();
        dialog.setDataList(list);
        dialog.setTitle(heading);
        // Shadows the class TAG, so the dialog is shown under DataDialog's name.
        final String TAG = DataDialog.class.getSimpleName();
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener()
        {
            @Override
            public void onItemSelectedListener(int pos)
            {
                dialog.dismiss();
                // Only the country-code field is handled. The chosen CountryModel is kept as its
                // tag, and its mobile code becomes its text, which validate() then checks.
                if (textView.getId() == R.id.tv_country_code)
                {
                    String mobile_code = ((CountryModel)list.get(pos)).getCountry_mobile_code();
                    tv_country_code.setTag(list.get(pos));
                    tv_country_code.setText(mobile_code);
                }
            }
        });

        dialog.show(getFragmentManager(), TAG);
    }

}
