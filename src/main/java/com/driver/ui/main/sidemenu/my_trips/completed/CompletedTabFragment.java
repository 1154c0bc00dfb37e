/*
 * Shows the driver's completed bookings as a paged list with pull-to-refresh and loading on
 * scroll. initializeRecyclerView binds MyTripsAdapter to booingList and adds the click and scroll
 * listeners; both refresh and scroll call setupSwipeRefreshLayout, which sets currentPages and
 * requests that page through getCompletedBookingDetails. onWebRequestResponse clears the loading
 * flag, then passes page 1 to addData and later pages to updateData. currentPages is reduced by
 * one after any failure, so the next trigger asks for the same page again.
 */
package com.driver.ui.main.sidemenu.my_trips.completed;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BookCabModel;
import com.driver.model.web_response.BookingHistoryResponseModel;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.sidemenu.my_trips.adapter.MyTripsAdapter;
import com.obvavo.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class CompletedTabFragment extends AppBaseFragment {

    private static final String TAG = CompletedTabFragment.class.getSimpleName();

    private RecyclerView recycler_view;
    private MyTripsAdapter adapter;
    private CardView cv_no_record_found;
    /**
     * Created with the field so the adapter always gets a non-null list; it is changed in place
     * because the adapter holds this instance.
     */
    private List<BookCabModel> booingList = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * currentPages 0 forces a reload from page 1. totalPages stays at 1000 until an empty page
     * sets it to that page's number.
     */
    private int currentPages = 0,totalPages = 1000;
    private boolean loadingNextData = false;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_completed_tab;
    }

    @Override
    public void initializeComponent() {

        //fields initialization
        recycler_view = getView().findViewById(R.id.recycler_view);
        cv_no_record_found = getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = getView().findViewById(R.id.swipe_refresh_layout);

        //fields value initialization
        cv_no_record_found.setVisibility(View.GONE);
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Setting the refreshing state first makes setLoadingNextData see isRefreshing()
                // and show the spinner rather than the load-more row.
                swipe_refresh_layout.setRefreshing(true);
                // Page 0 makes setupSwipeRefreshLayout start again at page 1, so the result
                // replaces the list.
                currentPages = 0;
                setupSwipeRefreshLayout();
            }
        });

        initializeRecyclerView();

    }

    private void initializeRecyclerView() {

        adapter = new MyTripsAdapter(booingList);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);


        //adding click listener of adapter
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        // The load-more row sits one past the end of booingList.
                        BookCabModel bookingDetail = position < booingList.size() ? booingList.get(position) : null;
                        // A tap past the last booking, such as on the load-more row, yields null
                        // and is ignored.
                        if (!isValidObject(bookingDetail)) {
                            return;
                        }
                        addTripDetailsFragment(bookingDetail);

                    }
                }
        );


        //adding scroll listener
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = recycler_view.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)recycler_view.getLayoutManager()).findLastVisibleItemPosition();

                // No load while a request is pending or while more than three rows remain below
                // the last visible one, e.g. 30 rows with last visible 27 triggers a load (30 > 30
                // is false).
                if (loadingNextData || (totalItemCount > lastVisibleItem + 3)) {
                    return;
                }

                setupSwipeRefreshLayout();

            }

        });

    }

    public void setupSwipeRefreshLayout(){

        // From page 0 the bound is reset and page 1 requested; otherwise the next page is fetched
        // only while currentPages < totalPages.
        if(currentPages == 0){

            currentPages = 1;
            totalPages = 1000;
            getCompletedBookingDetails();

        } else if(totalPages > currentPages){

            currentPages = currentPages + 1;
            getCompletedBookingDetails();

        }

    }

    public void getCompletedBookingDetails() {
        try {

            // Marking the load first stops the scroll listener from starting duplicate requests.
            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().getBookingCompletedHistory(currentPages,this);

        } catch (IllegalAccessException e) {

            e.printStackTrace();
            // Undoes the increment so the same page is requested on the next trigger.
            currentPages --;
            setLoadingNextData(false);

        }
    }

    private void setLoadingNextData(boolean loadingData){

        loadingNextData = loadingData;

        if(swipe_refresh_layout.isRefreshing()){
            swipe_refresh_layout.setRefreshing(loadingData);
        } else {
            adapter.setLoadMore(loadingData);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);

        // Reset before checking the result so paging is unblocked whatever the outcome.
        setLoadingNextData(false);

        if(webRequest.isSuccess()){

            if (webRequest.getWebRequestId() == ID_GET_BOOKING_COMPLETED_HISTORY){
                handleBookingCompletedHistoryResponse(webRequest);
            }

        } else {

            // A failed page steps back so the next scroll asks for it again.
            currentPages --;
            String errorMessage = webRequest.getErrorMessageFromResponse();
            isValidString(errorMessage);
        }

    }

    private void handleBookingCompletedHistoryResponse(WebRequest webRequest) {

        BookingHistoryResponseModel responseModel = webRequest.getResponsePojo(BookingHistoryResponseModel.class);
        // A missing body or data list is treated as a failed page and rolled back.
        if(!isValidObject(responseModel) || responseModel.getData() == null){
            currentPages --;
            return;
        }

        List<BookCabModel> arrayList = responseModel.getData();
        // An empty page sets totalPages to it, e.g. empty page 4 gives totalPages 4 and
        // setupSwipeRefreshLayout stops fetching.
        if(arrayList.size() == 0){
            totalPages = currentPages;
        }

        if(currentPages == 1){
            addData(arrayList);
        } else {
            updateData(arrayList);
        }

    }

    /**
     * Appends a page and reports only the new range, e.g. 10 rows plus 10 gives
     * notifyItemRangeInserted(10, 10).
     */
    private void updateData(List<BookCabModel> arrayList) {

        int startPoint = booingList.size();
        if(arrayList != null){
            booingList.addAll(arrayList);
        }
        int endPoint = booingList.size();

        // An empty page adds no rows, so nothing is notified.
        if(adapter == null || startPoint >= endPoint){
            return;
        }

        adapter.notifyItemRangeInserted(startPoint,endPoint - startPoint);
        updateNoDataView();


    }

    /**
     * Replaces all rows with page 1, so a pull-to-refresh drops everything that was loaded before.
     */
    private void addData(List<BookCabModel> arrayList) {

        booingList.clear();
        if(arrayList != null){
            booingList.addAll(arrayList);
        }

        if(adapter == null){
            return;
        }

        adapter.notifyDataSetChanged();
        updateNoDataView();

    }

    private void updateNoDataView() {

        // Shows the no-record card only when the list is empty.
        if(booingList.size() == 0){
            updateViewVisibitity(cv_no_record_found,View.VISIBLE);
        } else {
            updateViewVisibitity(cv_no_record_found,View.GONE);
        }
    }

    //add trip details fragment
    private void addTripDetailsFragment(BookCabModel bookingDetail) {

        TripDetailsFragment tripDetailsFragment = new TripDetailsFragment();
        tripDetailsFragment.setBookCabModel(bookingDetail);
        // The booking opens in TripDetailsFragment from history, so setFromEndTrip is false.
        tripDetailsFragment.setFromEndTrip(false);
        try {
            getMainActivity().changeFragment(tripDetailsFragment,true,false,0,R.anim.right_in,0,0,R.anim.right_out,false);
        } catch (IllegalAccessException e) {
            // On failure the error is only printed and the details screen is not shown.
            e.printStackTrace();
        }

    }
}
