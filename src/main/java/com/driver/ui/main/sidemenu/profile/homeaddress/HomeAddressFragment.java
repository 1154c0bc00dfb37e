/*
 * Lets the driver search for a home address through a places-autocomplete list, sends the picked
 * place to the server, and on a valid reply stores it in the driver profile and closes the screen.
 * initializeComponent binds the views, gets the Google API helper from the main activity's map
 * handler and builds the adapter. The adapter's listener callbacks toggle the small spinner and
 * the clear icon, and once place details arrive they start updateHomeAddressServer. The server
 * reply comes back through onWebRequestResponse, which sends a successful ID_UPDATE_HOME_ADDRESS
 * reply to handleUpdateHomeAddressResponse. That method updates the activity's user model,
 * notifies chooseAddressListener and presses back.
 */
package com.driver.ui.main.sidemenu.profile.homeaddress;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.renleto.LocationModelFull.LocationModel;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeRequestModel;
import com.driver.model.web_response.UserResponseModel;
import com.obvavo.retrofitwrapper.WebRequest;
import com.utilities.GoogleApiClientHelper;
import com.utilities.GooglePlacesAutocompleteAdapter;

import java.util.List;

public class HomeAddressFragment extends AppBaseFragment {

	/**
	 * Callback for whoever opened this screen; it receives the home address taken from the server
	 * reply, not the prediction the user picked.
	 */
	public interface ChooseAddressListener {
		void OnChooseSuccess(LocationModel location_model);

	}

	private EditText et_address;
	private ProgressBar pb_auto_search;
	private ImageView iv_clear_search;
	private RecyclerView recycler_view;
	private GooglePlacesAutocompleteAdapter googlePlacesAutocompleteAdapter;
	private GoogleApiClientHelper googleApiClientHelper;
	/**
	 * May stay null, in which case the save still completes and only this notification is skipped.
	 */
	private ChooseAddressListener chooseAddressListener;

	public void setChooseAddressListener(
			ChooseAddressListener chooseAddressListener) {
		this.chooseAddressListener = chooseAddressListener;
	}

	@Override
	public void initializeComponent() {
		super.initializeComponent();

		et_address = (EditText) getView().findViewById(R.id.et_address);
		pb_auto_search = (ProgressBar) getView().findViewById(
				R.id.pb_auto_search);
		iv_clear_search = (ImageView) getView()
				.findViewById(R.id.iv_clear_search);
		recycler_view = (RecyclerView) getView().findViewById(
				R.id.recycler_view);

		// Both indicators start hidden; the autocomplete callbacks decide when each one shows.
		updateViewVisibitity(pb_auto_search, View.GONE);
		updateViewVisibitity(iv_clear_search, View.GONE);

		// If the helper cannot be obtained, the exception is only printed and the field stays
		// null, so initializeRecyclerView returns early and no adapter is attached.
		try {
			googleApiClientHelper = getMainActivity().getMapHandler()
					.getGoogleApiClientHelper();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		iv_clear_search.setOnClickListener(this);

		initializeRecyclerView();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_home_address;
	}

	private void initializeRecyclerView() {

		// Without the helper no adapter is created or set, so the list stays empty and typing
		// produces no predictions.
		if(googleApiClientHelper==null)
		{
			return;
		}

		googlePlacesAutocompleteAdapter = new GooglePlacesAutocompleteAdapter(
				et_address, recycler_view, googleApiClientHelper);

		googlePlacesAutocompleteAdapter
				.setAutoCompleteListener(new GooglePlacesAutocompleteAdapter.AutoCompleteListener() {

					@Override
					public void getPrediction(String address) {
						// A prediction request has started, so the spinner shows and the clear
						// icon hides, keeping the two from appearing together.
						updateViewVisibitity(pb_auto_search, View.VISIBLE);
						updateViewVisibitity(iv_clear_search, View.GONE);
					}

					@Override
					public void onPredictionResult(
							List<LocationModel> address_list) {
						updateViewVisibitity(pb_auto_search, View.GONE);
						updateViewVisibitity(iv_clear_search, View.GONE);

						// The clear icon comes back only when there is text to clear; an empty
						// field keeps it hidden.
						if (HomeAddressFragment.this.et_address.getText()
								.toString().length() > 0) {
							updateViewVisibitity(iv_clear_search, View.VISIBLE);
						}
					}

					@Override
					public void getPredicationDetail(
							LocationModel address_model) {

						updateViewVisibitity(pb_auto_search, View.VISIBLE);

						// The blocking progress shown while details load is dismissed in
						// onPredicationDetailResult before validation, so an invalid result does
						// not leave it on screen.
						displayProgressBar(false);
					}

					@Override
					public void onPredicationDetailResult(
							LocationModel address_model) {
						updateViewVisibitity(pb_auto_search, View.GONE);

						dismissProgressBar();

						if (!isValidObject(address_model)) {
							return;
						}

						// updateHomeAddressServer shows the progress again for the server call.
						updateHomeAddressServer(address_model);

					}

				});

		recycler_view.setAdapter(googlePlacesAutocompleteAdapter);
	}

	// -----------------------OnClick-----------------------//

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.iv_clear_search:

			String search_text = et_address.getText().toString();

			// With an empty field a click on the clear icon does nothing, not even hiding the
			// keyboard.
			if (search_text.length() <= 0) {
				break;
			}

			et_address.setText("");
			updateViewVisibitity(iv_clear_search, View.GONE);
			hideKeyboard(v);

			break;

		default:
			break;
		}
	}

	
	// ----------------------Server
	// Calling----------------------------------//
	private void updateHomeAddressServer(LocationModel home_address) {
		if (!isValidObject(home_address)) {
			return;
		}

		HomeRequestModel home_request_model = new HomeRequestModel();
		home_request_model.home_lat = home_address.getLatitude();
		home_request_model.home_lng = home_address.getLongitude();
		// The whole place goes into the request alongside the separate latitude and longitude
		// fields.
		home_request_model.home_address = home_address;

		displayProgressBar(false);

		// Passing this fragment as the callback makes the reply arrive in onWebRequestResponse.
		getWebRequestHelper().update_home_address(home_request_model, this);
	}

	@Override
	public void onWebRequestResponse(WebRequest web_request) {
		super.onWebRequestResponse(web_request);

		// Dismissing before checking the outcome clears the progress on success and failure alike.
		dismissProgressBar();

		if (web_request.isSuccess()) {
			// Only ID_UPDATE_HOME_ADDRESS is acted on; other successful request ids are ignored.
			switch (web_request.getWebRequestId()) {
			case ID_UPDATE_HOME_ADDRESS:

				handleUpdateHomeAddressResponse(web_request);
			}
		} else {

			String errorMsg = web_request.getErrorMessageFromResponse();
			if (isValidString(errorMsg)) {

				// The error is shown only while the activity is still valid.
				if (!isValidActivity()) {
					return;
				}
				web_request.showInvalidResponse(errorMsg);
			}
		}
	}
	
	// --------------------Server Response----------------------------------//
	private void handleUpdateHomeAddressResponse(WebRequest webRequest) {
		if (!isValidObject(webRequest)) {
			return;
		}

		UserResponseModel userResponseModel = webRequest
				.getResponsePojo(UserResponseModel.class);
		if (!isValidObject(userResponseModel)) {
			return;
		}

		UserModel userModel = userResponseModel.getData();
		if (!isValidObject(userModel)) {
			return;
		}

		// The profile stores the address as the server returned it.
		LocationModel home_address=userModel.getHome_address();

		if (!isValidObject(home_address)) {
			return;
		}

		String message = userResponseModel.getMessage();

		showCustomToast(message);

		//update in userprofile
		try {
			// If the main activity cannot be reached, the profile update is skipped, but the
			// listener call and closing below still run.
			UserModel user_model=getMainActivity().getUserModel();
			user_model.setHome_address(home_address);
			getMainActivity().updateDriverProfile(user_model);
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if (isValidObject(chooseAddressListener)) {
			chooseAddressListener.OnChooseSuccess(home_address);
		}

		// The screen closes only after a fully valid response; any missing part of the response
		// leaves the user on this screen. A screen the user already left has nothing to close.
		if (!isValidActivity()) {
			return;
		}
		getActivity().onBackPressed();
	}
}
