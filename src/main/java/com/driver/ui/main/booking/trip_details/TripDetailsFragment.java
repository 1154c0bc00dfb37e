/*
 * Shows the trip summary for one booking: its status stamp, times, addresses, seat or package, a
 * fare breakdown and a route map image. The caller sets the booking model and the end-trip flag
 * before initializeComponent runs, which binds the views, fills them from the model and then loads
 * the route image. If the model has no route map URL, the server is asked to save one, and the
 * response handler stores the returned URL and loads the image again. Clicks open dialogs for
 * distance slabs, loading fares, toll details or rating. Leaving the screen deletes the local
 * booking and route rows for this booking id.
 */
package com.driver.ui.main.booking.trip_details;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.BookCabModel;
import com.driver.model.FareModel;
import com.driver.model.NightChargeModel;
import com.driver.model.PeakHourChargeModel;
import com.driver.model.PerKmChargeModel;
import com.driver.model.PromocodeModel;
import com.driver.model.TotalTaxModel;
import com.driver.model.TotalTollsModel;
import com.driver.model.web_response.BookingRouteImageSavedResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.ui.main.dialog.distancecharges.DistanceFaresDialog;
import com.driver.ui.main.dialog.loadingfare.LoadingFaresDialog;
import com.driver.ui.main.dialog.rating.RatingDialog;
import com.driver.ui.main.dialog.tollsdetail.TollsDetailDialog;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.util.List;

public class TripDetailsFragment extends AppBaseFragment {
	
	
	/**
	 * Source of every value shown; setData shows nothing while it is null, and
	 * handleSaveRouteImageResponse writes the saved route map URL back into it.
	 */
	private BookCabModel bookCabModel;
	private TextView tv_booking_id;
	private TextView tv_package_name;
	private TextView tv_booking_status;
	private RelativeLayout rl_cancellation_fare;
	private LinearLayout ll_end_time;
	private LinearLayout ll_booking_time;
	private LinearLayout ll_cancel_time;
	private LinearLayout ll_package;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_cancel_time;
	private TextView tv_travel_time;
	private TextView tv_final_payable_fare;
	private TextView tv_total_distances;
	private TextView tv_base_fare;

	private TextView tvLoadingFare;
	private TextView tv_helper_fare;

	private ImageView ivDistance;
	private TextView tv_seat_number;

	private TextView tv_distance;
	private TextView tv_time;
	private TextView tv_booking_fee;
	private TextView tv_peak_charge;
	private TextView tv_night_charge;
	private TextView tv_ride_fare;
	private TextView tv_minimum_fare;
	private TextView tv_taxes;
	private TextView tv_taxs_chages;
	private TextView tv_payable_fare;
	private TextView tv_final_payable_fare_small;
	private TextView tv_cancellation_fare;
	private TextView tv_driver_commision;
	private TextView tv_admin_commision;
	private TextView tv_service_tds;
	private TextView tv_promocode;
	private TextView tv_tolls_fare;

	private ImageView iv_route_image;
	private ImageView iv_distance_info;
	private ProgressBar pb_route;
	private TextView tv_fare_details;
	private TextView tv_wallet_money;
	private TextView tv_pickup_address;
	private TextView tv_drop_address;
	private TextView tv_license_plate_no;
	private ImageView iv_status_img;
	private TextView tv_booking_time;
	private LinearLayout ll_start_time;
	private LinearLayout ll_hide_fares;
	private RelativeLayout rl_peak_hour;
	private RelativeLayout rl_night_charge;
	private RelativeLayout rl_time_charges;
	private RelativeLayout rl_minimum_fare;
	private RelativeLayout rl_distance_fare;
	private RelativeLayout rl_booking_fee;
	private RelativeLayout rl_promocode;
	private RelativeLayout rl_tolls_fare;
	private RelativeLayout rl_route;
	private RelativeLayout ll_base_fare;
	private LinearLayout ll_wallet;
	private RelativeLayout rl_helper_fare;
	private RelativeLayout rl_waiting;

	private TextView tv_waiting_charge_text;
	private TextView tv_waiting_charge;


	/**
	 * Read once in initView to decide whether the fare-details text is shown and clickable, so it
	 * has no effect if set after the view is initialized.
	 */
	private boolean isFromEndTrip;
	
	/**
	 * Must be called before initializeComponent, because initView applies this flag only at that
	 * point.
	 */
	public void setFromEndTrip(boolean isFromEndTrip) {
		this.isFromEndTrip = isFromEndTrip;
	}
	
	/**
	 * Must be called before initializeComponent, because setData and loadRouteImage read the model
	 * only then, with no later refresh except after a route image save.
	 */
	public void setBookCabModel(BookCabModel bookCabModel) {
		this.bookCabModel = bookCabModel;
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_trip_details;
	}
	
	/**
	 * Order matters: initView binds every view that setData writes to, and loadRouteImage runs
	 * last, so a save request starts only after the text is filled.
	 */
	@Override
	public void initializeComponent() {
		super.initializeComponent();
		initView();
		setData();
		loadRouteImage();
	}
	
	/**
	 * Every lookup goes through getView(), so this needs the fragment's view to exist already. It
	 * also sets default visibilities that setData overrides for each booking.
	 */
	private void initView() {
		tv_fare_details = (TextView) getView().findViewById(R.id.tv_fare_details);
		ll_hide_fares = (LinearLayout) getView().findViewById(R.id.ll_hide_fares);
		tv_booking_id = (TextView) getView().findViewById(R.id.tv_booking_id);
		tv_booking_status = (TextView) getView().findViewById(R.id.tv_booking_status);
		tv_license_plate_no = (TextView) getView().findViewById(R.id.tv_license_plate_no);
		ll_start_time = (LinearLayout) getView().findViewById(R.id.ll_start_time);
		tv_start_time = (TextView) getView().findViewById(R.id.tv_destination_time);

		ll_booking_time = (LinearLayout) getView().findViewById(R.id.ll_booking_time);
		tv_booking_time = (TextView) getView().findViewById(R.id.tv_booking_time);
		tv_pickup_address = (TextView) getView().findViewById(R.id.tv_pickup_address);
		ll_end_time = (LinearLayout) getView().findViewById(R.id.ll_end_time);
		tv_end_time = (TextView) getView().findViewById(R.id.tv_end_time);
		ll_cancel_time = (LinearLayout) getView().findViewById(R.id.ll_cancel_time);
		tv_cancel_time = (TextView) getView().findViewById(R.id.tv_cancel_time);
		tv_drop_address = (TextView) getView().findViewById(R.id.tv_drop_address);
		tv_travel_time = (TextView) getView().findViewById(R.id.tv_travel_time);
		tv_final_payable_fare = (TextView) getView().findViewById(R.id.tv_final_payable_fare);
		tv_total_distances = (TextView) getView().findViewById(R.id.tv_total_distances);
		tv_seat_number = (TextView) getView().findViewById(R.id.tv_seat_number);

		tv_base_fare = (TextView) getView().findViewById(R.id.tv_base_fare);

		rl_waiting = (RelativeLayout) getView().findViewById(R.id.rl_waiting);
		tv_waiting_charge_text = (TextView) getView().findViewById(R.id.tv_waiting_charge_text);
		tv_waiting_charge = (TextView) getView().findViewById(R.id.tv_waiting_charge);



		tv_distance = (TextView) getView().findViewById(R.id.tv_distance);
		tv_time = (TextView) getView().findViewById(R.id.tv_time);
		tv_booking_fee = (TextView) getView().findViewById(R.id.tv_booking_fee);
		rl_peak_hour = (RelativeLayout) getView().findViewById(R.id.rl_peak_hour);
		tv_peak_charge = (TextView) getView().findViewById(R.id.tv_peak_charge);
		rl_night_charge = (RelativeLayout) getView().findViewById(R.id.rl_night_charge);
		tv_night_charge = (TextView) getView().findViewById(R.id.tv_night_charge);
		tv_ride_fare = (TextView) getView().findViewById(R.id.tv_ride_fare);
		rl_minimum_fare = (RelativeLayout) getView().findViewById(R.id.rl_minimum_fare);
		tv_minimum_fare = (TextView) getView().findViewById(R.id.tv_minimum_fare);
		tv_taxes = (TextView) getView().findViewById(R.id.tv_taxes);
		tv_taxs_chages = (TextView) getView().findViewById(R.id.tv_taxs_chages);
		tv_payable_fare = (TextView) getView().findViewById(R.id.tv_payable_fare);

		ll_wallet = (LinearLayout) getView().findViewById(R.id.ll_wallet);
		tv_wallet_money = (TextView) getView().findViewById(R.id.tv_wallet_money);

		tv_final_payable_fare_small = (TextView) getView().findViewById(R.id.tv_final_payable_fare_small);
		rl_cancellation_fare = (RelativeLayout) getView().findViewById(R.id.rl_cancellation_fare);
		tv_cancellation_fare = (TextView) getView().findViewById(R.id.tv_cancellation_fare);
		iv_route_image = (ImageView) getView().findViewById(R.id.iv_route_image);
		pb_route = (ProgressBar) getView().findViewById(R.id.pb_route);
		rl_promocode = (RelativeLayout) getView().findViewById(R.id.rl_promocode);
		tv_promocode = (TextView) getView().findViewById(R.id.tv_promocode);
		rl_route = (RelativeLayout) getView().findViewById(R.id.rl_route);
		rl_tolls_fare = (RelativeLayout) getView().findViewById(R.id.rl_tolls_fare);
		tv_tolls_fare = (TextView) getView().findViewById(R.id.tv_tolls_fare);

		iv_status_img = (ImageView) getView().findViewById(R.id.iv_status_img);
		ll_base_fare = (RelativeLayout) getView().findViewById(R.id.ll_base_fare);

		tv_service_tds = (TextView) getView().findViewById(R.id.tv_service_tds);
		tv_admin_commision = (TextView) getView().findViewById(R.id.tv_admin_commision);
		tv_driver_commision = (TextView) getView().findViewById(R.id.tv_driver_commision);

		iv_distance_info = (ImageView) getView().findViewById(R.id.iv_distance_info);
		rl_distance_fare = (RelativeLayout) getView().findViewById(R.id.rl_distance_fare);
		rl_time_charges = (RelativeLayout) getView().findViewById(R.id.rl_time_charges);
		rl_booking_fee = (RelativeLayout) getView().findViewById(R.id.rl_booking_fee);
		tv_package_name = (TextView) getView().findViewById(R.id.tv_package_name);
		ll_package = (LinearLayout) getView().findViewById(R.id.ll_package);

		tvLoadingFare = getView().findViewById(R.id.tvTotalLoadingFare);
		ivDistance = getView().findViewById(R.id.ivDistance);

		// Optional fare rows start hidden; setData shows each one only when its amount or model is
		// present.
		updateViewVisibitity(ll_base_fare, View.VISIBLE);
		updateViewVisibitity(rl_minimum_fare, View.GONE);
		updateViewVisibitity(ll_wallet, View.GONE);
		updateViewVisibitity(rl_peak_hour, View.GONE);
		updateViewVisibitity(rl_night_charge, View.GONE);
		updateViewVisibitity(rl_promocode, View.GONE);
		updateViewVisibitity(tv_fare_details, View.GONE);
		updateViewVisibitity(rl_tolls_fare, View.GONE);
		updateViewVisibitity(iv_distance_info, View.GONE);
		updateViewVisibitity(rl_booking_fee, View.GONE);
		updateViewVisibitity(ll_package, View.GONE);
		tv_helper_fare = getView().findViewById(R.id.tv_helper_fare);
		rl_helper_fare = getView().findViewById(R.id.rl_helper_fare);


		// Only the end-trip flow gets the fare-details action, which leads to rating or back home
		// through onClick.
		if (isFromEndTrip) {
			updateViewVisibitity(tv_fare_details, View.VISIBLE);
			tv_fare_details.setOnClickListener(this);
		}

		// The route box height is taken from DeviceScreenModel for the fraction .30f. The cast
		// requires rl_route's parent to be a LinearLayout, otherwise it throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_route.getLayoutParams();
		layoutParams.height = DeviceScreenModel.getInstance().getHeight(.30f);
		rl_route.setLayoutParams(layoutParams);

		// These listeners are always attached; showTollsDetail checks its data again, so a click
		// with no tolls does nothing.
		rl_tolls_fare.setOnClickListener(this);
		ivDistance.setOnClickListener(this);
	}

  
	/**
	 * Either shows the stored route map URL or, when it is empty, asks the server to save a route
	 * image for this booking.
	 */
	private void loadRouteImage() {
		
		if (!isValidObject(bookCabModel))
			return;
		// Skips when the fragment is detached or hidden, so a late save response does not touch
		// views that are no longer on screen.
		if (getActivity() == null || !isVisible())
			return;
		
		String routeImageUrl = bookCabModel.getTravel_route_map();
		// With an empty URL the request's reply reaches onWebRequestResponse, then
		// handleSaveRouteImageResponse, which sets the URL and calls back here to take the
		// image-loading branch.
		if (!isValidString(routeImageUrl)) {
			/**
			 * if route image url is empty then save route image for bookings
			 */
			try {
				// An IllegalAccessException from getMainActivity is only printed, so the route box
				// keeps its default look.
				getMainActivity().getWebRequestHelper().bookingRouteImageSave(bookCabModel.getBooking_id(), this);
			} 
			catch (IllegalAccessException e) {	e.printStackTrace();	}
		} 
		else {
			((AppBaseActivity) getContext()).loadImage(getContext(), iv_route_image, pb_route, routeImageUrl, R.drawable.map_grid_bg);
		}
	}
	
	/**
	 * Fills the views from bookCabModel in a fixed order: header, then status branch, then the
	 * fare rows, taxes and commissions, wallet, promocode and tolls.
	 */
	private void setData() {
		
		if (bookCabModel == null) 
			return;
		
		/**
		 * set booking_id data
		 */
		String bookingId = "Booking ID-" + bookCabModel.getBooking_id();
		tv_booking_id.setText(bookingId);

		// The seat number shows only for sharing bookings. The label is built as, for example,
		// "Seat No : 3".
		if(bookCabModel.isSharingBooking()){
			tv_seat_number.setVisibility(View.VISIBLE);
			String st = "Seat No : "+bookCabModel.getSeat_no();
			tv_seat_number.setText(st);
		}
		else
			tv_seat_number.setVisibility(View.GONE);

		// The package row stays hidden from initView unless this is a rental booking.
		if(bookCabModel.isRentalBooking()){
			tv_package_name.setText(bookCabModel.getPackage_name());
			updateViewVisibitity(ll_package, View.VISIBLE);
		}

		// status 5: trip completed
		if (bookCabModel.getStatus() == 5) {
			// Completed branch: fares, start and end times and the plate are shown, and the header
			// line shows the rider's name instead of a status.
			iv_status_img.setImageResource(R.mipmap.stamp_completed);
			iv_status_img.setColorFilter(getResources().getColor(R.color.color_green));
			updateViewVisibitity(ll_hide_fares, View.VISIBLE);
			updateViewVisibitity(rl_cancellation_fare, View.GONE);
			updateViewVisibitity(ll_start_time, View.VISIBLE);
			updateViewVisibitity(ll_end_time, View.VISIBLE);
			updateViewVisibitity(ll_booking_time, View.GONE);
			updateViewVisibitity(ll_cancel_time, View.GONE);
			updateViewVisibitity(tv_license_plate_no, View.VISIBLE);

            // tv_booking_status holds the rider name here but a cancel reason in the other branch.
            if(bookCabModel.getRider() != null) {
				tv_booking_status.setText(
						bookCabModel.getRider().getName());
			}
            if (bookCabModel.getTaxi() != null) {
				tv_license_plate_no.setText(
						bookCabModel.getTaxi().getLicense_plate_no());
			}
			// Completed trips show start and end times with start/end addresses; the cancelled
			// branch uses booking and cancel times with pickup/drop addresses instead.
			tv_start_time.setText(bookCabModel.getFormattedBookingStartTime(2));
			tv_end_time.setText(bookCabModel.getFormattedBookingEndTime(2));
			tv_pickup_address.setText(bookCabModel.getStart_address());
			tv_drop_address.setText(bookCabModel.getEnd_address());
		} 
		else {
			
			// Any status other than 5 lands here and gets the cancelled stamp, even if it is not
			// 6.
			iv_status_img.setImageResource(R.mipmap.stamp_cancelled);
			iv_status_img.setColorFilter(getResources().getColor(R.color.red));

			// The plate is hidden only when there is no driver; otherwise it keeps its current
			// visibility and is filled from the taxi if one exists.
			if (bookCabModel.getDriver() == null) {
				updateViewVisibitity(tv_license_plate_no, View.GONE);
			}

			updateViewVisibitity(ll_hide_fares, View.GONE);
			updateViewVisibitity(rl_cancellation_fare, View.VISIBLE);
			updateViewVisibitity(ll_start_time, View.GONE);
			updateViewVisibitity(ll_end_time, View.GONE);
			updateViewVisibitity(ll_booking_time, View.VISIBLE);
			updateViewVisibitity(ll_cancel_time, View.VISIBLE);
            if(bookCabModel.getTaxi() != null) {
				tv_license_plate_no.setText(
						bookCabModel.getTaxi().getLicense_plate_no());
			}
			tv_booking_time.setText(bookCabModel.getFormattedBookingTime(2));
			tv_cancel_time.setText(bookCabModel.getFormattedBookingCancelTime(2));
			tv_pickup_address.setText(bookCabModel.getPickup_address());
			// Status 6 gets the rider-cancel text, and every other non-5 status gets the
			// driver-cancel text.
			tv_drop_address.setText(bookCabModel.getDrop_address());
			// status 6: cancelled by rider
			if (bookCabModel.getStatus() == 6)
				tv_booking_status.setText(getString(R.string.cancel_by_rider));
			else
				tv_booking_status.setText(getString(R.string.cancel_by_driver));
		}

		// These three values are set for every status, even though fare rows are hidden for
		// cancelled trips.
		tv_travel_time.setText(bookCabModel.getTotal_travel_timeText());
		tv_total_distances.setText(bookCabModel.getTotal_distanceText());
		tv_driver_commision.setText(currency_symbol + bookCabModel.getDriver_commissionText());

		// When the fare model is null, every fare row keeps the visibility set in initView and its
		// text is left unset.
		FareModel fareModel = bookCabModel.getFare();
		if (fareModel != null){

			// The waiting row appears only for a positive charge, labelled with the waiting time,
			// for example "Waiting Charge (12 Min) ".
			if (fareModel.getWaiting_charges() > 0) {
				updateViewVisibility(rl_waiting, View.VISIBLE);
				tv_waiting_charge_text.setText(getContext().getResources().getString(R.string.waiting_charge)+" ("+bookCabModel.getTotal_waiting_time()+" Min) ");
				tv_waiting_charge.setText(currency_symbol + fareModel.getWaiting_charges());
			}
			else {
				updateViewVisibility(rl_waiting, View.GONE);
			}


			tv_cancellation_fare.setText(currency_symbol + fareModel.getCancellation_fareText());
			tv_final_payable_fare.setText(currency_symbol + fareModel.getPayble_fareText());

			// The base fare and the minimum charge below are both worked out from the booked seat
			// count.
			tv_base_fare.setText(currency_symbol + fareModel.getBase_fareText(bookCabModel.getSeat_no_count()));
			tvLoadingFare.setText(currency_symbol +" "+fareModel.getTotal_loading_fare());
			tv_helper_fare.setText(currency_symbol +" "+fareModel.getHelper_fare());

			List<PerKmChargeModel> perKmChargeModels = fareModel.getPer_km_charge();
			// Only the first per-km slab amount is shown. With two or more slabs the info icon
			// appears and the row opens DistanceFaresDialog listing all of them; with one slab the
			// listener is cleared. A null or empty list leaves the row untouched.
			if (perKmChargeModels != null && perKmChargeModels.size() > 0) {
				tv_distance.setText(currency_symbol + perKmChargeModels.get(0).getAmountText());

				if (perKmChargeModels.size() > 1) {
					updateViewVisibitity(iv_distance_info, View.VISIBLE);
					rl_distance_fare.setOnClickListener(this);
				} 
				else {
					updateViewVisibitity(iv_distance_info, View.GONE);
					rl_distance_fare.setOnClickListener(null);
				}
			}
			
			tv_time.setText(currency_symbol + fareModel.getPer_min_chargeText());


			// For rentals, distance and time rows are hidden when those charges are zero or
			// negative; nothing here shows them again.
			if(bookCabModel.isRentalBooking()){
				if(fareModel.getKm_charges() <= 0.0f)
					updateViewVisibitity(rl_distance_fare, View.GONE);
				if(fareModel.getTime_charges() <= 0.0f)
					updateViewVisibitity(rl_time_charges, View.GONE);
			}




			// The booking fee row appears only for a positive fee.
			if (fareModel.getBooking_fee() > 0) {
				updateViewVisibitity(rl_booking_fee, View.VISIBLE);
				tv_booking_fee.setText(currency_symbol + fareModel.getBooking_feeText());
			} 
			else {
				updateViewVisibitity(rl_booking_fee, View.GONE);
				
			}
			
			/**
			 * show peak hour charge
			 */
			PeakHourChargeModel peakHourChargeModel = fareModel.getPeak_hour_charge();
			// Peak-hour and night rows depend only on whether their models exist, not on the
			// amount.
			if (peakHourChargeModel != null) {
				updateViewVisibitity(rl_peak_hour, View.VISIBLE);
				tv_peak_charge.setText(currency_symbol + peakHourChargeModel.getPeak_hour_charge_amountText());
			}

			else {
				updateViewVisibitity(rl_peak_hour, View.GONE);
				
			}
			
			/**
			 * show  night charge
			 */
			NightChargeModel nightChargeModel = fareModel.getNight_charge();
			if (nightChargeModel != null) {
				updateViewVisibitity(rl_night_charge, View.VISIBLE);
				tv_night_charge.setText(currency_symbol +nightChargeModel.getNight_charge_amountText());
			}
			else {
				updateViewVisibitity(rl_night_charge, View.GONE);
				
			}

			tv_ride_fare.setText(currency_symbol + fareModel.getTrip_fareText());
			/**
			 * if trip_fare less than applied fare then show minimum fare
			 * else hide minimum fare view
			 */
			if (fareModel.getTrip_fare() < fareModel.getApplied_fare()) {
				// For example, a trip fare of 80 with an applied fare of 100 shows the
				// minimum-charge row; with 120 and 100 the row is hidden.
				updateViewVisibitity(rl_minimum_fare, View.VISIBLE);
				String minimumFare = currency_symbol + fareModel.getMinimum_chargeText(bookCabModel.getSeat_no_count());
				tv_minimum_fare.setText(minimumFare);
			}

			else {
				updateViewVisibitity(rl_minimum_fare, View.GONE);
				
			}
		}
		
		
		// Starts at zero so the admin commission below is shown undeducted when there is no tax
		// model.
		float taxAmount = 0f;
		TotalTaxModel totalTax= bookCabModel.getTotal_tax();
		if (totalTax != null) {



			tv_taxes.setText(currency_symbol + totalTax.getTax_amountText());
			taxAmount = totalTax.getTax_amount();

			// Names are joined with "+", for example taxes A, B and C give "Service Tax ( A+B+C
			// )". If every name is empty the label is just "Service Tax". A null or empty list
			// leaves the label unchanged.
			if(totalTax.getTaxes()!=null && totalTax.getTaxes().size()>0) {
				String taxes = "";
				for (int i = 0; i < totalTax.getTaxes().size(); i++) {
					if (taxes.isEmpty())
						taxes = taxes + totalTax.getTaxes().get(i).getName();
					else
						taxes = taxes + "+" + totalTax.getTaxes().get(i).getName();
				}

				if(!TextUtils.isEmpty(taxes)){
					tv_taxs_chages.setText("Service Tax ( "+taxes +" )");
				}else{
					tv_taxs_chages.setText("Service Tax");
				}

			}
			// Shows the same tax amount again as a deduction, with the dash prefix.
			tv_service_tds.setText(dash_symbol + currency_symbol + totalTax.getTax_amountText());
		} 

		// Tax is subtracted from the admin commission before formatting, for example 50 - 9 shows
		// as a deduction of 41.
		tv_admin_commision.setText(dash_symbol + currency_symbol + getValidDecimalFormat(bookCabModel.getAdmin_commission() - taxAmount));
		
		if (fareModel != null) {
			// Uses the raw payable amount, while tv_final_payable_fare above uses its Text form.
			tv_payable_fare.setText(currency_symbol + fareModel.getPayble_fare());

			// The wallet row appears only when wallet money is positive.
			if (fareModel.getWallet_money() > 0) {
				updateViewVisibitity(ll_wallet, View.VISIBLE);
				tv_wallet_money.setText(currency_symbol + fareModel.getWallet_moneyText());
			} 
			else {
				updateViewVisibitity(ll_wallet, View.GONE);
				
			}
			
			// The final payable fare is shown after the wallet row is decided.
			tv_final_payable_fare_small.setText(currency_symbol + fareModel.getFinal_payble_fareText());
		}
		/**
		 * update promocode related data if promocode model is not null
		 */
		PromocodeModel promocodeModel = bookCabModel.getPromocode();
		// The promocode row depends only on the model's presence and shows its amount unformatted.
		if (promocodeModel != null) {
			updateViewVisibitity(rl_promocode, View.VISIBLE);
			tv_promocode.setText(currency_symbol + promocodeModel.getPromocode_amount());
		} 
		else {
			updateViewVisibitity(rl_promocode, View.GONE);
			
		}
		
		TotalTollsModel totalTollsModel = bookCabModel.getTotal_tolls();

		// A missing tolls model or a total of zero or less hides the row; its click handler checks
		// again before opening details.
		if (!isValidObject(totalTollsModel) || totalTollsModel.getToll_fare() <= 0) {
			updateViewVisibitity(rl_tolls_fare, View.GONE);
		} 
		else {
			updateViewVisibitity(rl_tolls_fare, View.VISIBLE);
			tv_tolls_fare.setText(currency_symbol + totalTollsModel.getToll_fareText());
		}
	}

	
	/**
	 * Reached only from rl_distance_fare, whose listener setData attaches only when a fare model
	 * with two or more slabs exists, so getFare() is non-null here.
	 */
	private void showDistanceFaresDialog() {
		
		List<PerKmChargeModel> perKmChargeModels = bookCabModel.getFare().getPer_km_charge();
		if (!isValidObject(perKmChargeModels) || !(perKmChargeModels.size() > 0))
			return;
		
		DistanceFaresDialog faresDialog = new DistanceFaresDialog();
		faresDialog.setPer_km_charge(perKmChargeModels);
		faresDialog.setTitle(getString(R.string.Distance_Fare));
		
		try {
			faresDialog.show(getMainActivity().getFm(), faresDialog.getClass().getSimpleName());
		} catch (IllegalAccessException e) {	e.printStackTrace();	}
	}

	/**
	 * Passes the whole booking to the dialog with no data check, so it opens on every click of the
	 * distance icon.
	 */
	private void showLoadingFaresDialog() {

		LoadingFaresDialog faresDialog = new LoadingFaresDialog();
		faresDialog.setTitle(getString(R.string.loadnload));
		faresDialog.setBookCabModel(bookCabModel);

		try {
			faresDialog.show(getMainActivity().getFm(), faresDialog.getClass().getSimpleName());
		} catch (IllegalAccessException e) {	e.printStackTrace();	}
	}
	/*********************************************************************
	 *                     API Response Methods                          *
	 *********************************************************************/
	
	@Override
	public void onWebRequestResponse(WebRequest webRequest) {
		// The base handler runs first; failed requests then stop here and leave the route image
		// unchanged.
		super.onWebRequestResponse(webRequest);
		if (!webRequest.checkSuccess())
			return;
		
		switch (webRequest.getWebRequestId()) {
			
			// booking route image save request
			case WebRequestConstants.ID_BOOKING_ROUTE_IMAGE_SAVE:
				handleSaveRouteImageResponse(webRequest);
				break;
			
			default:
				break;
		}
	}
	
	/*******************************************************************************************
	 *                                    others methods                                       *
	 *******************************************************************************************/

	@Override
	public void onClick(View view) {
		// Routes clicks from the views given this fragment as listener in initView and setData.
		switch (view.getId()) {
			case R.id.tv_fare_details:
				// A rider with a positive id gets the rating dialog, which itself returns home
				// when done; otherwise the fragment goes home at once.
				if (bookCabModel.getRider() != null && bookCabModel.getRider().getRider_id() > 0)
					showRatingDialog();
				else
					goBackHome();
				break;

			case R.id.rl_distance_fare:
				showDistanceFaresDialog();
				break;

			case R.id.ivDistance:
				showLoadingFaresDialog();
				break;


			case R.id.rl_tolls_fare:
				showTollsDetail();
				break;

				default:
					break;
		}
	}
	
	/**
	 * Opens the toll list only when the total is positive and at least one toll entry exists;
	 * otherwise the click is ignored.
	 */
	private void showTollsDetail() {
		TotalTollsModel totalTollsModel = bookCabModel.getTotal_tolls();

		if (!isValidObject(totalTollsModel) || totalTollsModel.getToll_fare() <= 0 || !isValidObject(totalTollsModel.getTolls()) || !(totalTollsModel.getTolls().size() > 0))
			return;
		
		TollsDetailDialog tollsDetailDialog = new TollsDetailDialog();
		tollsDetailDialog.setTotalTollsModel(totalTollsModel);
		tollsDetailDialog.setTitle(getString(R.string.Tolls_Detail));
		
		try {
			tollsDetailDialog.show(getMainActivity().getFm(), tollsDetailDialog.getClass().getSimpleName());
		} catch (IllegalAccessException e) {	e.printStackTrace(); }
	}
	
	/**
	 * Shown on the child fragment manager, unlike the fare dialogs, which use the activity's
	 * manager from getMainActivity().getFm().
	 */
	private void showRatingDialog() {
		
		final RatingDialog dialog = new RatingDialog();
		dialog.setBookCabModel(bookCabModel);
		dialog.setRatingListener(new RatingDialog.RatingListener() {
			@Override
			public void onRatingListener() {
				// The dialog is dismissed before navigating back.
				dialog.dismiss();
				goBackHome();
			}
		});
		
		dialog.show(getChildFm(), RatingDialog.class.getSimpleName());
	}
	
	/**
	 * Deletes the locally stored booking and its route for this booking id, then triggers the
	 * activity's back navigation.
	 */
	private void goBackHome() {
		
		if (bookCabModel != null) {
			BookingTable.getInstance().deleteBooking(bookCabModel.getBooking_id());
			TravelRouteTable.getInstance().deleteRoute(bookCabModel.getBooking_id());
		}
		
		getActivity().onBackPressed();
	}

  	@Override
	public void onDetach() {
		// The same deletions run on every detach, so the local rows for this booking are cleared
		// even when the user leaves without the fare-details action.
		super.onDetach();
		if (bookCabModel != null) {
			BookingTable.getInstance().deleteBooking(bookCabModel.getBooking_id());
			TravelRouteTable.getInstance().deleteRoute(bookCabModel.getBooking_id());
		}
	}
	
	/*******************************************************************************************
	 *                                    Response handling methods                            *
	 *******************************************************************************************/
	
	private void handleSaveRouteImageResponse(WebRequest webRequest) {
		
		// A response that cannot be parsed into the model is ignored, leaving the route box as it
		// was.
		BookingRouteImageSavedResponseModel responseModel = webRequest.getResponsePojo(BookingRouteImageSavedResponseModel.class);
		if (!isValidObject(responseModel))
			return;
		
		if (bookCabModel != null) {
			// Stores the returned URL on the model and retries loadRouteImage, which checks
			// visibility again before loading.
			bookCabModel.setTravel_route_map(responseModel.getData());
			loadRouteImage();
		}
	}
}
