/*
 * Shows the driver's cancelled bookings as a paged list that reloads on pull-to-refresh and
 * fetches the next page on scrolling. initializeComponent finds the views and calls
 * initializeRecyclerView, which binds MyTripsAdapter to booingList and adds the click and scroll
 * listeners. Both refresh and scroll go through setupSwiperefreshLayout, which moves currentPage
 * and calls getCompletedCancelledDetails to start the request. onWebRequestResponse clears the
 * loading flag, then either replaces the list with page 1 or appends a later page. Every failure
 * winds currentPage back by one so the same page is asked for again.
 */
package com.driver.ui.main.sidemenu.my_trips.cancelled;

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

public class CancelledTabFragment extends AppBaseFragment {

    private RecyclerView recycler_view;
    private MyTripsAdapter adapter;
    private CardView cv_no_record_found;
    /**
     * The adapter holds this same list instance, so it is changed in place (clear/addAll) and
     * never reassigned; the adapter notifications below depend on that.
     */
    private List<BookCabModel> booingList;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * currentPage 0 means "reload from page 1". totalPages is an upper bound that stays at 1000
     * until an empty page sets it to the last page number.
     */
    private int currentPage = 0,totalPages = 1000;
    /**
     * True while a request is in flight; the scroll listener checks it so it does not start a
     * second request.
     */
    private boolean loadingNextData = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_cancelled_tab;
    }

    @Override
    public void initializeComponent() {

        //fields initialization
        recycler_view = getView().findViewById(R.id.recycler_view);
        cv_no_record_found = getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = getView().findViewById(R.id.swipe_refresh_layout);

        //fields value initialization
        cv_no_record_found.setVisibility(View.GONE);
        booingList = new ArrayList<>();
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Setting the page to 0 makes setupSwiperefreshLayout restart at page 1 and reset
                // totalPages, so the result replaces the list.
                currentPage = 0;
                setupSwiperefreshLayout();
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

                        // position indexes booingList directly; this holds because the adapter was
                        // built on this same list. The load-more row sits one past its end.
                        BookCabModel bookingDetail = position < booingList.size() ? booingList.get(position) : null;
                        // A null item (e.g. a tap on the load-more row) opens nothing.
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
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // Loads only when the last visible row is within three of the end, e.g. with 20
                // rows, last visible 16 returns (20 > 19), while 17 loads (20 > 20 is false).
                if (loadingNextData || (totalItemCount > lastVisibleItem + 3)) {
                    return;
                }
                setupSwiperefreshLayout();
            }
        });

    }

    public void setupSwiperefreshLayout(){


        // Page 0 starts over at page 1. Otherwise it moves on while pages remain, e.g. after an
        // empty page 3 sets totalPages to 3, 3 > 3 stops further loads.
        if(currentPage == 0){

            currentPage = 1;
            totalPages = 1000;
            getCompletedCancelledDetails();

        } else if(totalPages > currentPage){

            currentPage = currentPage + 1;
            getCompletedCancelledDetails();

        }

    }

    private void getCompletedCancelledDetails() {
        try {

            // The flag is set before the request so scroll events fired while waiting are ignored.
            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().getBookingCancelledHistory(currentPage,this);

        } catch (IllegalAccessException e) {

            e.printStackTrace();
            // Undoes the increment from setupSwiperefreshLayout so the page is retried; from page
            // 1 this returns to 0, so the next attempt reloads.
            currentPage --;
            setLoadingNextData(false);
        }
    }

    private void setLoadingNextData(boolean loadingData){

        loadingNextData = loadingData;

        // During a pull-to-refresh the swipe spinner shows progress; otherwise the adapter's
        // load-more row does.
        if(swipe_refresh_layout.isRefreshing()){
            swipe_refresh_layout.setRefreshing(loadingData);
        } else {

            adapter.setLoadMore(loadingData);

        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);

        // Cleared before checking the result so both success and failure unblock paging.
        setLoadingNextData(false);

        if(webRequest.isSuccess()){

            if (webRequest.getWebRequestId() == ID_GET_BOOKING_CANCELLED_HISTORY){
                handleBookingCancelledHistoryResponse(webRequest);
            }

        } else {

            // A failed page steps back so the next scroll asks for it again.
            currentPage --;
            String errorMessage = webRequest.getErrorMessageFromResponse();
            if(isValidString(errorMessage)){
                webRequest.showInvalidResponse(errorMessage);
            }
        }

    }

    private void handleBookingCancelledHistoryResponse(WebRequest webRequest) {

        BookingHistoryResponseModel responseModel = webRequest.getResponsePojo(BookingHistoryResponseModel.class);
        // A response with no body or no data counts as a failed page and is rolled back like a
        // network error.
        if(!isValidObject(responseModel) || responseModel.getData() == null){
            currentPage --;
            return;
        }

        List<BookCabModel> arrayList = responseModel.getData();
        if(arrayList.size() == 0){
            // An empty page marks the end of the data, so no later page is requested.
            totalPages = currentPage;
        }

        // Page 1 replaces the list, which covers refresh; later pages are appended.
        if(currentPage == 1){
            addData(arrayList);
        } else {
            updateData(arrayList);
        }
    }

    private void updateData(List<BookCabModel> arrayList) {

        int startPoint = booingList.size();
        if(arrayList != null){
            booingList.addAll(arrayList);
        }
        int endPoint = booingList.size();

        // Nothing was added, so no notification is sent and the empty card stays as it is.
        if(adapter == null || startPoint >= endPoint){
            return;
        }

        adapter.notifyItemRangeInserted(startPoint,endPoint - startPoint);
        updateNoDataView();

    }

    /**
     * Used only for page 1. It clears the old rows, so an empty first page leaves the list empty
     * and shows the no-record card.
     */
    private void addData(List<BookCabModel> arrayList) {

        clearBookingList();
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

        // The card is shown only when the list holds no bookings.
        if(booingList.size() == 0){
            updateViewVisibitity(cv_no_record_found,View.VISIBLE);
        } else {
            updateViewVisibitity(cv_no_record_found,View.GONE);
        }
    }

    //clear booking list
    private void clearBookingList(){

        if(booingList != null && booingList.size() > 0){
            booingList.clear();
        }
    }

    //adapter notify
    private void notifyAdapter(){

        // Notifies the adapter only when both the list and the adapter exist.
        if(booingList == null){
            return;
        }

        if(adapter == null){
            return;
        }

        adapter.notifyDataSetChanged();
    }

    //add trip details fragment
    private void addTripDetailsFragment(BookCabModel bookingDetail) {

        // The tapped booking is handed to TripDetailsFragment, with setFromEndTrip(false) since it
        // is opened from history.
        TripDetailsFragment tripDetailsFragment = new TripDetailsFragment();
        tripDetailsFragment.setBookCabModel(bookingDetail);
        tripDetailsFragment.setFromEndTrip(false);
        try {
            getMainActivity().changeFragment(tripDetailsFragment,true,false,0,R.anim.right_in,0,0,R.anim.right_out,false);
        } catch (IllegalAccessException e) {
            // If the fragment change throws, the error is only printed and the trip details screen
            // does not open.
            e.printStackTrace();
        }

    }
}
