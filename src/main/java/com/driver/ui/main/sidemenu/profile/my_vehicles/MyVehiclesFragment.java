/*
 * Shows the driver's vehicles in a list, loads them from the server on start, and lets the driver
 * add, edit or delete one. A tap on a row or its edit icon opens AddVehicleFragment for that
 * vehicle, the right-menu icon opens it blank, and the delete icon asks for confirmation before
 * sending a delete request. taxiList is the list handed to TaxiAdapter, and each change to it is
 * followed by notifyAdapter. List and delete replies come back through onWebRequestResponse; add
 * and edit results come back through the OnTaxiUpdatedListener callbacks.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiModel;
import com.driver.model.web_response.TaxiResponseModel;
import com.driver.ui.main.dialog.confirmation.ConfirmationDialog;
import com.driver.ui.main.sidemenu.profile.my_vehicles.adapter.TaxiAdapter;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.obvavo.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class MyVehiclesFragment extends AppBaseFragment implements
		AddVehicleFragment.OnTaxiUpdatedListener {

	private static final String TAG = MyVehiclesFragment.class.getSimpleName();
	// region Instance Variables.
	private RecyclerView recycler_view;
	private TaxiAdapter taxiAdapter;
	/**
	 * The adapter is built from this list and notified after each in-place change.
	 */
	private List<TaxiModel> taxiList;

	// endregion

	@Override
	public void initializeComponent() {
		recycler_view = (RecyclerView) getView().findViewById(
				R.id.recycler_view);

		// Created before initializeRecyclerView hands it to the adapter and before getAllTaxi,
		// whose reply appends to it.
		taxiList = new ArrayList<>();

		initializeRecyclerView();

		getAllTaxi();
	}

	public void initializeRecyclerView() {

		recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

		taxiAdapter = new TaxiAdapter(getContext(), taxiList);

		recycler_view.setAdapter(taxiAdapter);

		// Clicks are told apart by view id; the row body and the edit icon both open the vehicle
		// for editing.
		ItemClickSupport.addTo(recycler_view).setOnItemClickListener(
				new ItemClickSupport.OnItemClickListener() {
					@Override
					public void onItemClicked(RecyclerView recyclerView,
							int position, View view) {

						switch (view.getId()) {
						case R.id.ll_taxi_item:
							addEditVehicleFragment(position);

							break;

						case R.id.iv_edit:
							addEditVehicleFragment(position);

							break;

						case R.id.iv_delete:
							showConfirmationDialog(position);
							break;

						default:
							break;
						}

					}
				});
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_my_vehicles;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_menu:
			addVehicleDetailFragment();
			break;
		default:
			break;
		}

	}

	private void addEditVehicleFragment(int position) {
		// With an empty list nothing opens.
		if (taxiList == null || taxiList.size() == 0) {
			return;
		}
		TaxiModel taxiModel = taxiList.get(position);

		AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
		addVehicleFragment.openForEdit = true;
		// Registering this fragment as listener lets results come back to onTaxiAdded or
		// onTaxiEdited.
		addVehicleFragment.setOnTaxiUpdatedListener(this);
		addVehicleFragment.setTaxiModel(taxiModel);

		try {
			getMainActivity().changeFragment(addVehicleFragment, true, false,
					0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	private void addVehicleDetailFragment() {
		AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
		addVehicleFragment.setOnTaxiUpdatedListener(this);
		try {
			getMainActivity().changeFragment(addVehicleFragment, true, false,
					0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	private void getAllTaxi() {

		displayProgressBar(false);
		try {
			// If the main activity cannot be reached, no reply will arrive, so the progress is
			// dismissed in the catch.
			getMainActivity().getWebRequestHelper().taxi_list("0", this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			dismissProgressBar();
		}
	}

	@Override
	public void onWebRequestCall(WebRequest web_request) {
		super.onWebRequestCall(web_request);
	}

	@Override
	public void onWebRequestResponse(WebRequest web_request) {
		super.onWebRequestResponse(web_request);

		// Every reply dismisses the progress, whatever its id or outcome.
		dismissProgressBar();

		if (web_request.isSuccess()) {
			// Successful replies with other ids match no case and are ignored.
			switch (web_request.getWebRequestId()) {
			case ID_TAXI_LIST:

				handleTaxiListResponse(web_request);
				break;

			case ID_DELETE_TAXI:
				handleDeleteTaxiResponse(web_request);
				break;

			
			}

		} else {

			String errorMsg = web_request.getErrorMessageFromResponse();
			if (isValidString(errorMsg)) {
				web_request.showInvalidResponse(errorMsg);
			}
		}

	}

	private void handleDeleteTaxiResponse(WebRequest web_request) {
		AppBaseResponseModel base_response_model = web_request
				.getResponsePojo(AppBaseResponseModel.class);
		if (!isValidObject(base_response_model)) {
			return;
		}

		showCustomToast(base_response_model.getMessage());

		// The deleted model is read from the request's extra data under delete_taxi; when it is
		// absent the toast still shows but the list is not changed.
		TaxiModel taxi_model = web_request
				.getExtraData("delete_taxi");

		if (taxi_model == null) {
			return;
		}

		// remove from list
		deleteTaxi(taxi_model);
	}

	// ----------------------Server Response----------------------//

	/**
	 * Handles the taxi list response.
	 */

	private void handleTaxiListResponse(WebRequest webRequest) {
		TaxiResponseModel taxiResponseModel = webRequest
				.getResponsePojo(TaxiResponseModel.class);

		// Missing or empty data leaves the list untouched; results are appended, so a second load
		// adds onto existing entries rather than replacing them.
		if (taxiResponseModel != null && taxiResponseModel.getData() != null
				&& taxiResponseModel.getData().size() > 0) {
			taxiList.addAll(taxiResponseModel.getData());
			notifyAdapter();
		}
	}

	private void notifyAdapter() {
		taxiAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTaxiAdded(TaxiModel taxiModel) {
		if (taxiModel != null) {
			taxiList.add(taxiModel);
			notifyAdapter();
		}
	}

	@Override
	public void onTaxiEdited(TaxiModel taxiModel) {

		if (taxiModel == null) {
			return;
		}

		// Lookup relies on TaxiModel's equals; a model that matches no entry is ignored.
		int index_taxi = taxiList.indexOf(taxiModel);
		if (index_taxi == -1) {
			return;
		}

		taxiList.set(index_taxi, taxiModel);
		notifyAdapter();
	}
	

	private void showConfirmationDialog(final int position) {
		new ConfirmationDialog();

		final ConfirmationDialog dialog = ConfirmationDialog.getNewInstance(
				getString(R.string.Are_you_sure),
				getString(R.string.Delete));

		dialog.setConfirmationDialogListener(new ConfirmationDialog.ConfirmationDialogListener() {

			@Override
			public void onClickConfirm(boolean is_true) {
				if (is_true) {

					dialog.dismiss();
					// The position was captured when the dialog opened, but the list is read only
					// now, at confirmation.
					TaxiModel taxi_model = taxiList.get(position);
					
					deleteFromServer(taxi_model);
				}
			}
		});

		dialog.show(getFragmentManager(), ConfirmationDialog.class
				.getSimpleName());
	
}
	
	private void deleteFromServer(TaxiModel taxi_model) {
		try {
			displayProgressBar(false);
			getMainActivity().getWebRequestHelper().delete_taxi(taxi_model,
					this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();

			dismissProgressBar();
		}
	}
	

	private void deleteTaxi(TaxiModel taxi_model) {

		// A taxi no longer in the list is skipped, so the vehicle count is not decreased for it.
		int index_taxi = taxiList.indexOf(taxi_model);
		if (index_taxi == -1) {
			return;
		}

		taxiList.remove(index_taxi);
		notifyAdapter();

		try {
			// The main activity's vehicle count drops only after an entry was actually removed.
			getMainActivity().decreaseVehicleCounts();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void viewCreateFromBackStack() {
		super.viewCreateFromBackStack();
	}
}
