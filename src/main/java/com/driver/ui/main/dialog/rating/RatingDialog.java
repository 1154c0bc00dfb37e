/*
 * Shows a rating dialog for the rider of the booking supplied through setBookCabModel, with the
 * rider's name and image, a star bar, three checkable preset remarks and a free-text comment. On
 * submit the star value, the checked remarks and the typed text become a RatingRequestModel, which
 * is sent through the main activity's web request helper with this dialog as the callback. The
 * reply arrives in onWebRequestResponse. On a successful give-rating reply it shows the server
 * message and calls the RatingListener. The booking must be set before the view is initialized,
 * because setUpData and onSubmit both dismiss the dialog when the booking or its rider is missing.
 */
package com.driver.ui.main.dialog.rating;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.request_model.RatingRequestModel;
import com.driver.model.web_response.RatingResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.ui.main.dialog.rating.adapter.RiderSuggesstionAdapter;
import com.obvavo.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RatingDialog extends AppBaseDialogFragment
{

    /**
     * Holds the booking whose rider is shown and rated. It must be set before initializeComponent
     * runs, since both setUpData and onSubmit check it through shouldExecuteAhead.
     */
    private BookCabModel        bookCabModel;
    private ImageView           iv_rider_image;
    private TextView            tv_rider_name;
    private TextView            tv_submit;
    private RatingBar           rider_RatingBar;
    private RecyclerView        recycler_view;
    private RiderSuggesstionAdapter adapter;
    private ImageView           iv_close;
    private ProgressBar         pb_image;
    private EditText            et_coment;
    /**
     * This listener is optional; when it is null a successful reply only shows the toast.
     */
    private RatingListener      ratingListener;
    public RatingDialog()
    {
    }

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }
    public void setBookCabModel(BookCabModel bookCabModel){
        this.bookCabModel = bookCabModel;
    }

    @Override
    public void initializeComponent()
    {
        // The views are looked up on getView(), so this method must run after the fragment has
        // created its view; before that getView() returns null.
        iv_rider_image = getView().findViewById(R.id.iv_rider_image);
        tv_rider_name = getView().findViewById(R.id.tv_rider_name);
        tv_submit = getView().findViewById(R.id.tv_submit);
        rider_RatingBar = getView().findViewById(R.id.rider_RatingBar);
        recycler_view = getView().findViewById(R.id.recycler_view);
        iv_close = getView().findViewById(R.id.iv_close);
        pb_image = getView().findViewById(R.id.pb_image);
        et_coment = getView().findViewById(R.id.et_coment);

        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // Header data is filled before the list is built. If setUpData dismisses because of a
        // missing booking or rider, the recycler setup below still runs.
        setUpData();

        initializeRecyclerView();
    }

    private void setUpData() {

        if (!shouldExecuteAhead()) {
            dismiss();
            return;
        }

        RiderModel riderModel = bookCabModel.getRider();

        tv_rider_name.setText(riderModel.getName());

        // The progress bar is made visible first and then passed to loadImage, together with the
        // image view, the rider's image value and the profile drawable.
        updateViewVisibitity(pb_image, View.VISIBLE);

        ((AppBaseActivity)getContext()).loadImage(getContext(),iv_rider_image,pb_image,riderModel.getImage(), R.drawable.profile);

    }

    private void initializeRecyclerView() {
        List<String> suggestions = getData();

        adapter = new RiderSuggesstionAdapter(getActivity(),suggestions);

        recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recycler_view.setAdapter(adapter);

        // Each tap toggles that position in the adapter's selection map. notifyDataSetChanged then
        // redraws every row, so each check box matches the map.
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                adapter.setIsSelected(position);
                adapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * The three preset remarks come from string resources. Their indexes 0 to 2 are the positions
     * used as keys in the adapter's selection map.
     */
    public List<String> getData()
    {
        List<String> itemList = new ArrayList<>();

        itemList.add(getString(R.string.polite_and_professional_driver));
        itemList.add(getString(R.string.on_time_pickup));
        itemList.add(getString(R.string.driver_familiar_with_route));

        return itemList;
    }



    @Override
    public int getFragmentContainerResourceId()
    {
        return -1;
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.dialog_rating;
    }

    public static interface RatingListener{
        void onRatingListener();
    }

    /**
     * Returns false when the booking or its rider fails isValidObject. Callers then dismiss the
     * dialog instead of reading null data.
     */
    private boolean shouldExecuteAhead() {

        if (!isValidObject(bookCabModel)) {
            return false;
        }

        RiderModel riderModel = bookCabModel.getRider();

        if (!isValidObject(riderModel)) {
            return false;
        }


        return true;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.iv_close:
            {
                hideKeyboard();
                dismiss();
                break;
            }
            case R.id.tv_submit:
            {
                hideKeyboard();
                onSubmit();
                break;

            }
        }
    }

    private void onSubmit() {

        if (!shouldExecuteAhead()) {
            dismiss();
            return;
        }

        float rating = rider_RatingBar.getRating();

        String selectedComment = "";

        // The checked remarks are joined with ", " in the map's iteration order, not the tap
        // order. For example, two checked remarks X and Y give "X, Y".
        Map<Integer, String> is_selected = adapter.getIsSelected();

        if (is_selected != null && is_selected.size() > 0) {

            for (String tempText:is_selected.values()) {

                if (selectedComment.isEmpty()) {
                    selectedComment = tempText;
                }else {
                    selectedComment += ", "+tempText;
                }

            }

        }

        // The trimmed typed text is added last. Checked X and Y plus a typed " late " give "X, Y,
        // late"; with nothing checked the result is just "late"; with nothing checked and nothing
        // typed, reviews is an empty string.
        String comment = et_coment.getText().toString().trim();


        if (!comment.isEmpty()) {

            if (selectedComment.isEmpty()) {
                selectedComment = comment;
            }else {
                selectedComment += ", "+comment;
            }
        }

        try
        {
            RatingRequestModel ratingRequestModel = new RatingRequestModel();
            ratingRequestModel.booking_id = bookCabModel.getBooking_id();
            ratingRequestModel.rating = rating;
            ratingRequestModel.reviews = selectedComment;
            ratingRequestModel.rider_id = bookCabModel.getRider().getRider_id();

            // The progress shown here is cleared in the catch block below, or in
            // onWebRequestResponse when the reply arrives.
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().giveRating(ratingRequestModel, this);

        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
            dismissProgressBar();

        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest)
    {
        super.onWebRequestResponse(webRequest);

        // The progress is dismissed before any branching, so it is cleared for both successful and
        // failed replies.
        dismissProgressBar();

        if (webRequest.isSuccess())
        {
            switch(webRequest.getWebRequestId())
            {
                // Only the give-rating request id is handled; any other successful id does nothing
                // here.
                case WebRequestConstants.ID_GIVE_RATING:
                {
                    handleRatingResponse(webRequest);
                    break;
                }

            }
        }
        else
        {
            String message = webRequest.getErrorMessageFromResponse();

            // An error is shown only when the message passes isValidString and the fragment is
            // still attached and visible. A failure that arrives after the dialog has closed is
            // dropped.
            if (isValidString(message))
            {
                if (getActivity() != null && isVisible())
                {
                    webRequest.showInvalidResponse(message);
                }
            }
        }
    }

    private void handleRatingResponse(WebRequest webRequest){

        // The same attached-and-visible check applies here, so a success reply that arrives after
        // the dialog has gone does nothing.
        if (getActivity() != null && isVisible())
        {

            RatingResponseModel responseModel = webRequest.getResponsePojo(RatingResponseModel.class);

            // If the body cannot be turned into a valid RatingResponseModel, the dialog closes
            // without calling the listener.
            if (!isValidObject(responseModel)) {
                dismiss();
                return;
            }

            String message = responseModel.getMessage();
            showCustomToast(message);

            // The listener is called after the server message is shown; this method itself does
            // not dismiss the dialog on success.
            if (ratingListener !=null) {
                ratingListener.onRatingListener();
            }

        }

    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(getLayoutResourceId(), null);

        dialog.setContentView(view);

        // The attribute changes make the dialog full width, as tall as its content and anchored to
        // the bottom of the screen, with CustomDialogStyle animations.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.windowAnimations = R.style.CustomDialogStyle;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;

        dialog.setTitle(null);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
    }
}
