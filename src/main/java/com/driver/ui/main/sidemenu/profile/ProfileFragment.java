/*
 * Shows the signed-in driver's profile. It binds the profile screen's views, fills them from the
 * main activity's UserModel, and turns taps on the document, vehicle, address, bank and
 * extra-document rows into navigation to the matching child screen. initializeComponent must run
 * first, because every other method reads the view fields it assigns. initializeUI does the
 * filling and runs both when the view is rebuilt from the back stack and when the logged-in user
 * is updated. During filling, the profile image URL is stored as a view tag; a tap on the image
 * later reads it back to open a full-screen preview.
 */
package com.driver.ui.main.sidemenu.profile;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleto.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BankDetailsModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.ui.main.dialog.FullScreenProfileDialog;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.additionaldocs.AdditionalDocumentListFragment;
import com.driver.ui.main.sidemenu.profile.bankdetails.BankDetailsFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.MyVehiclesFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

public class ProfileFragment extends AppBaseFragment {
	private static final String TAG = ProfileFragment.class.getSimpleName();
	/**
	 * View references assigned in initializeComponent; they stay null until it has run.
	 */
	private EditText et_user_mobile, et_user_password, et_user_fname, et_user_lname, et_email, et_employee_id, et_gst_number;
	private ImageView iv_user_image, iv_verified_license, iv_verified_aadhar, iv_verified_pancard;
	private TextView tv_user_name, tv_user_email, tv_license_number, tv_aadhaar_number, tv_pan_number, tv_home, tv_country_code, tv_bank_account_number;
	private LinearLayout ll_home, ll_vehicle, ll_header, ll_license, ll_aadhar, ll_pan, ll_bank_details, ll_addtional_docs;
	private ProgressBar pb_image;


	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_profile;
	}

	/**
	 * Every lookup goes through getView(), so the layout must already be inflated when this runs.
	 * The profile image is found under iv_rider_image, which is also the id onClick matches for
	 * it. This fragment becomes the click listener for the seven rows and the image before the
	 * header is sized.
	 */
	@Override
	public void initializeComponent() {
		iv_user_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
		tv_user_name = (TextView) getView().findViewById(R.id.tv_user_name);
		tv_user_email = (TextView) getView().findViewById(R.id.tv_user_email);
		et_user_lname = (EditText) getView().findViewById(R.id.et_user_lname);
		et_user_fname = (EditText) getView().findViewById(R.id.et_user_fname);

		et_gst_number = (EditText) getView().findViewById(R.id.et_gst_number);
		et_employee_id = (EditText) getView().findViewById(R.id.et_employee_id);
		et_email = (EditText) getView().findViewById(R.id.et_email);
		et_user_password = (EditText) getView().findViewById(R.id.et_user_password);
		et_user_mobile = (EditText) getView().findViewById(R.id.et_user_mobile);
		tv_country_code = (TextView) getView().findViewById(R.id.tv_country_code);
		ll_vehicle = (LinearLayout) getView().findViewById(R.id.ll_vehicle);
		ll_header = (LinearLayout) getView().findViewById(R.id.ll_header);
		tv_license_number = (TextView) getView().findViewById(R.id.tv_license_number);
		ll_license = (LinearLayout) getView().findViewById(R.id.ll_license);
		ll_aadhar = (LinearLayout) getView().findViewById(R.id.ll_aadhar);
		tv_aadhaar_number = (TextView) getView().findViewById(R.id.tv_aadhaar_number);
		ll_pan = (LinearLayout) getView().findViewById(R.id.ll_pan);
		tv_pan_number = (TextView) getView().findViewById(R.id.tv_pan_number);
		pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
		ll_home = (LinearLayout) getView().findViewById(R.id.ll_home);
		tv_home = (TextView) getView().findViewById(R.id.tv_home);
		iv_verified_license = (ImageView) getView().findViewById(R.id.iv_verified_license);
		iv_verified_aadhar = (ImageView) getView().findViewById(R.id.iv_verified_aadhar);
		iv_verified_pancard = (ImageView) getView().findViewById(R.id.iv_verified_pancard);
		ll_bank_details = (LinearLayout) getView().findViewById(R.id.ll_bank_details);
		tv_bank_account_number = (TextView) getView().findViewById(R.id.tv_bank_account_number);
		ll_addtional_docs = (LinearLayout) getView().findViewById(R.id.ll_addtional_docs);

		ll_vehicle.setOnClickListener(this);
		ll_license.setOnClickListener(this);
		ll_aadhar.setOnClickListener(this);
		ll_pan.setOnClickListener(this);
		iv_user_image.setOnClickListener(this);
		ll_home.setOnClickListener(this);
		ll_bank_details.setOnClickListener(this);
		ll_addtional_docs.setOnClickListener(this);

		setBannerHeight();
	}

	/**
	 * Reuses the header's existing LayoutParams and changes only the height, overriding whatever
	 * the layout declared. Passing them back through setLayoutParams is what makes the view lay
	 * out again with the new value.
	 */
	private void setBannerHeight() {
		int bannerHeight = DeviceScreenModel.getInstance().getProfileBannerHeight();
		ViewGroup.LayoutParams layoutParams = ll_header.getLayoutParams();
		layoutParams.height = bannerHeight;
		ll_header.setLayoutParams(layoutParams);
	}

	/**
	 * Dispatches on the clicked view's id. Each case opens one child screen or the image dialog,
	 * and an id with no case reaches default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ll_aadhar:
				addAadhaarCard();
				break;
			case R.id.iv_rider_image:
				displayProfileDialog();
				break;
			case R.id.ll_pan:
				addPanCard();
				break;
			case R.id.iv_right_menu:
				addEditProfileFragment();
				break;
			case R.id.ll_license:
				addDrivingLicense();
				break;
			case R.id.ll_vehicle:
				addVehiclesFragment();
				break;
			case R.id.ll_home:
				addHomeAddressFragment();
				break;
			case R.id.ll_bank_details:
				addEditBankDetailsFragment();
				break;
			case R.id.ll_addtional_docs:
				addAdditionalDocFragment();
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the home address screen with a callback, so a chosen address is written into tv_home
	 * at once instead of waiting for the next initializeUI.
	 */
	private void addHomeAddressFragment() {
		HomeAddressFragment fragment = new HomeAddressFragment();
		fragment.setChooseAddressListener(new HomeAddressFragment.ChooseAddressListener() {
			@Override
			public void OnChooseSuccess(LocationModelFull.LocationModel addressItem) {
				// A rejected item, or an address that fails isValidString, returns early and
				// leaves the text already shown unchanged.
				if (!isValidObject(addressItem)) {
					return;
				}
				String fulladdress = addressItem.getFulladdress();
				if (!isValidString(fulladdress)) {
					return;
				}
				tv_home.setText(fulladdress);


			}
		});
		try {
			getMainActivity().changeFragment(fragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Reads the URL that initializeUI stored in the image tag. If none was stored, for example
	 * because the driver has no valid image URL, the method returns before the dialog is shown, so
	 * tapping the default picture opens nothing. The dialog's class simple name serves as its
	 * fragment tag.
	 */
	private void displayProfileDialog() {
		FullScreenProfileDialog fullScreenProfileDialog = new FullScreenProfileDialog();
		String imagePath = (String) iv_user_image.getTag(R.id.image_path_tag);
		if (!isValidString(imagePath)) {
			return;
		}
		fullScreenProfileDialog.setImagePath(imagePath);
		fullScreenProfileDialog.show(getFragmentManager(), fullScreenProfileDialog.getClass().getSimpleName());
	}


	/**
	 * Returns without touching any view when the activity holds no valid model. An
	 * IllegalAccessException from getMainActivity is printed, and filling stops wherever it was
	 * thrown.
	 */
	private void initializeUI() {
		try {
			UserModel userModel = getMainActivity().getUserModel();
			if (!isValidObject(userModel)) {
				return;
			}
			tv_user_email.setText(userModel.getEmail());
			et_email.setText(userModel.getEmail());
			tv_user_name.setText(userModel.getFullName());
			et_user_fname.setText(userModel.getFirstname());
			et_user_lname.setText(userModel.getLastname());

			et_user_mobile.setText(userModel.getPhone());
			et_user_password.setText(userModel.getPassword());
			tv_country_code.setText(userModel.getMobile_code());
			et_gst_number.setText(userModel.getGst_number());
			et_employee_id.setText(userModel.getEmployee_id());

			// Three cases follow. With a valid URL, the spinner is shown and the image is loaded
			// into iv_user_image with R.drawable.profile passed along. With an image object but no
			// valid URL, the spinner is hidden and the default drawable is set. With no image
			// object, the spinner is hidden and the picture is left as it was.
			if (isValidObject(userModel.getDriver_image())) {
				String imageUrl = userModel.getDriver_image().getImage();
				if (isValidString(imageUrl)) {
					updateViewVisibitity(pb_image, View.VISIBLE);
					((AppBaseActivity) getContext()).loadImage(getContext(), iv_user_image, pb_image, imageUrl, R.drawable.profile);
					// Storing the URL here is what lets displayProfileDialog get past its early
					// return.
					iv_user_image.setTag(R.id.image_path_tag, imageUrl);
				} else {
					updateViewVisibitity(pb_image, View.GONE);
					iv_user_image.setImageResource(R.drawable.profile);
				}
			} else {
				updateViewVisibitity(pb_image, View.GONE);

			}

			/*Driving License Checking*/
			UserDocumentModel drivingLicenseModel = userModel.getDriving_license();

			// With a license model, its number is shown and the model supplies both the status
			// icon and the color resource for the tint. Without one, a red dot tinted red is shown
			// and the number text is not touched.
			if (isValidObject(drivingLicenseModel)) {
				String documentNumber = drivingLicenseModel.getDocument_number();
				tv_license_number.setText(documentNumber);
				iv_verified_license.setImageResource(drivingLicenseModel.getVerifiedStatusImage());
				// getColorFilter yields a color resource id, resolved here through
				// getResources().getColor. SRC_ATOP paints that color over the icon's opaque
				// pixels only, so the icon keeps its shape.
				iv_verified_license.setColorFilter(getResources().getColor(drivingLicenseModel.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
			} else {
				iv_verified_license.setImageResource(R.mipmap.red_dot);
				iv_verified_license.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
			}


			/*Driver Aadhar Card*/
			UserDocumentModel drivingAadhar = userModel.getDriver_aadhar_image();

			// Same rule as the license block, applied to the Aadhaar row.
			if (isValidObject(drivingAadhar)) {
				String documentNumber = drivingAadhar.getDocument_number();
				tv_aadhaar_number.setText(documentNumber);
				iv_verified_aadhar.setImageResource(drivingAadhar.getVerifiedStatusImage());
				iv_verified_aadhar.setColorFilter(getResources().getColor(drivingAadhar.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
			} else {
				iv_verified_aadhar.setImageResource(R.mipmap.red_dot);
				iv_verified_aadhar.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
			}

			/*PanCard*/
			UserDocumentModel drivingPancard = userModel.getDriver_pancard_image();

			// Same rule again, applied to the PAN row.
			if (isValidObject(drivingPancard)) {
				String documentNumber = drivingPancard.getDocument_number();
				tv_pan_number.setText(documentNumber);
				iv_verified_pancard.setImageResource(drivingPancard.getVerifiedStatusImage());
				iv_verified_pancard.setColorFilter(getResources().getColor(drivingPancard.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
			} else {
				iv_verified_pancard.setImageResource(R.mipmap.red_dot);
				iv_verified_pancard.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
			}

			// The home address and bank account texts are overwritten only when the model has
			// them. Otherwise the earlier text stays, including an address set by OnChooseSuccess.
			if (userModel.hasHomeAddress()) {
				tv_home.setText(userModel.getHome_address().getFulladdress());

			}
			if (userModel.getBank_detail() != null) {
				BankDetailsModel bankDetails = userModel.getBank_detail();
				tv_bank_account_number.setText(bankDetails.getAccount_number());
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls super first, then refills every view from the current model each time the base class
	 * reports that the view was re-created from the back stack.
	 */
	@Override
	public void viewCreateFromBackStack() {
		super.viewCreateFromBackStack();
		initializeUI();
	}

	/**
	 * Each add* method below builds a new child fragment on every tap and passes it to the main
	 * activity's changeFragment with the same arguments, including the fadein and fadeout
	 * animations. An IllegalAccessException is printed, and the tap then shows nothing.
	 */
	public void addEditProfileFragment() {
		EditProfileFragment editProfileFragment = new EditProfileFragment();
		try {
			getMainActivity().changeFragment(editProfileFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the vehicle list through the same changeFragment call.
	 */
	public void addVehiclesFragment() {
		MyVehiclesFragment myVehiclesFragment = new MyVehiclesFragment();
		try {
			getMainActivity().changeFragment(myVehiclesFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the license upload screen through the same call.
	 */
	private void addDrivingLicense() {
		UploadLicenseFragment uploadLicenseFragment = new UploadLicenseFragment();
		try {
			getMainActivity().changeFragment(uploadLicenseFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the Aadhaar card screen through the same call.
	 */
	private void addAadhaarCard() {
		AadharCardFragment aadharCardFragment = new AadharCardFragment();
		try {
			getMainActivity().changeFragment(aadharCardFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the PAN card screen through the same call.
	 */
	private void addPanCard() {
		PanCardFragment panCardFragment = new PanCardFragment();
		try {
			getMainActivity().changeFragment(panCardFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the bank details screen through the same call; tv_bank_account_number is refreshed
	 * only by a later initializeUI.
	 */
	public void addEditBankDetailsFragment() {
		BankDetailsFragment fragment = new BankDetailsFragment();
		try {
			getMainActivity().changeFragment(fragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the additional documents list through the same call.
	 */
	public void addAdditionalDocFragment(){
		AdditionalDocumentListFragment additionalDocumentListFragment = new AdditionalDocumentListFragment();
		try {
			getMainActivity().changeFragment(additionalDocumentListFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only delegates to the base class; this screen handles no request results of its own.
	 */
	@Override
	public void onWebRequestCall(WebRequest request) {
		super.onWebRequestCall(request);
	}

	/**
	 * The passed user is not read. initializeUI fetches the model from the main activity, so the
	 * views show whatever model the activity holds at this point.
	 */
	@Override
	public void loggedInUserUpdate(UserModel loggedInUser) {
		initializeUI();
	}

}
