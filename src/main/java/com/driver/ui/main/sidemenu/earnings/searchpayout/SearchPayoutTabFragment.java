/*
 * History tab that fetches paged driver payouts between a from-date and a to-date and shows the
 * totals plus a growing booking list. The dates are stored as Calendar tags on the two date
 * TextViews, and both start at today. Changing a date or pulling to refresh resets paging and
 * calls setupSwipeRefreshLayout, which is also the next-page step when the scroll view nears its
 * bottom. driverSearchPayout checks the range and requests page currentPages; the response
 * replaces the list for page 1 or appends for later pages, and failures roll currentPages back by
 * one so the page is retried.
 */
package com.driver.ui.main.sidemenu.earnings.searchpayout;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BookCabModel;
import com.driver.model.DriverPayoutModel;
import com.driver.model.PayoutModel;
import com.driver.model.web_response.DriverPayoutResponseModel;
import com.driver.ui.main.sidemenu.earnings.adapter.EarningsAdapter;
import com.driver.ui.utilities.DatePickerUtil;
import com.driver.ui.utilities.Validate;
import com.obvavo.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;
import com.utilities.ItemClickSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchPayoutTabFragment extends AppBaseFragment {

    private static final String TAG = SearchPayoutTabFragment.class.getSimpleName();
    private SwipeRefreshLayout swipe_refresh_layout;
    private TextView tv_total_time, tv_total_bookig, tv_total_comm, tv_from_date, tv_to_date;
    private CardView cv_from_date, cv_to_date, cv_no_record_found;
    private RecyclerView recycler_view;
    private NestedScrollView nested_scroll_view;

    private EarningsAdapter adapter;
    /**
     * This list is handed to EarningsAdapter by reference; addData and updateData change it, then
     * notify the adapter.
     */
    private List<BookCabModel> bookings = new ArrayList<>();

    /**
     * currentPages is the last page requested, with 0 meaning none yet. totalPages starts at 1000
     * as an upper bound and drops to the current page when an empty page arrives.
     */
    private int totalPages = 1000, currentPages = 0, scrollOffset;

    /**
     * True from sending a request until its response arrives or the range fails validation; the
     * scroll listener checks it to avoid duplicate requests.
     */
    private boolean loadingNextData = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_search_payout_tab;
    }

    @Override
    public void initializeComponent() {
        scrollOffset = DeviceScreenModel.getInstance().convertDpToPixel(200);
        recycler_view = getView().findViewById(R.id.recycler_view);
        cv_from_date = getView().findViewById(R.id.cv_from_date);
        cv_to_date = getView().findViewById(R.id.cv_to_date);
        tv_total_time = getView().findViewById(R.id.tv_total_time);
        tv_total_bookig = getView().findViewById(R.id.tv_total_bookig);
        tv_total_comm = getView().findViewById(R.id.tv_total_comm);
        tv_from_date = getView().findViewById(R.id.tv_from_date);
        tv_to_date = getView().findViewById(R.id.tv_to_date);
        cv_no_record_found = getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = getView().findViewById(R.id.swipe_refresh_layout);
        nested_scroll_view = getView().findViewById(R.id.nested_scroll_view);
        cv_from_date.setOnClickListener(this);
        cv_to_date.setOnClickListener(this);

        cv_no_record_found.setVisibility(View.GONE);
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_refresh_layout.setRefreshing(true);
                // Resetting to 0 makes setupSwipeRefreshLayout treat this as a fresh first-page
                // load.
                currentPages = 0;
                totalPages = 1000;
                setupSwipeRefreshLayout();
            }
        });
        // setData must run first so that the date tags exist before any request reads them.
        setData();
        // The adapter is created here, so setLoadingNextData cannot be used before this call.
        initializeRecyclerView();
    }

    public void setupSwipeRefreshLayout() {
        // For example, 0 gives page 1 with a fresh bound, and page 3 with bound 1000 gives page 4.
        // Once an empty page has set totalPages to 3, a call at page 3 sends nothing.
        if (currentPages == 0) {
            currentPages = 1;
            totalPages = 1000;
            driverSearchPayout();
        } else {
            if (totalPages > currentPages) {
                currentPages += 1;
                driverSearchPayout();
            }
        }
    }

    private void setLoadingNextData(boolean isLoading) {
        // While the fragment is hidden, neither the flag nor any spinner is touched.
        if (!isVisible())
            return;
        loadingNextData = isLoading;
        // During a pull-to-refresh the swipe indicator shows the loading state; otherwise the
        // adapter's footer row does.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(isLoading);
        } else {
            adapter.setLoadMore(isLoading);
        }

    }

    private void setData() {
        Calendar calendar = Calendar.getInstance();
        String currentDate = getDateFromCalendar(calendar, "dd-MMM-yyyy");
        tv_from_date.setText(currentDate);
        tv_to_date.setText(currentDate);
        // Both views start with the same Calendar as their tag, and a date pick replaces the tag
        // on that one view with the picker's Calendar.
        tv_from_date.setTag(calendar);
        tv_to_date.setTag(calendar);
    }

    private void initializeRecyclerView() {
        adapter = new EarningsAdapter(bookings);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                switch (v.getId()) {

                }
            }
        });
        // With nested scrolling off, the outer scroll view does the scrolling, so paging listens
        // to its scroll events, not the list's.
        ViewCompat.setNestedScrollingEnabled(recycler_view, false);
        nested_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                // The last child is the scrolled content. For example, with a 1000px viewport,
                // scrollY 1500 and a 600px offset, a content bottom at or below 3100 loads the
                // next page.
                View view = nested_scroll_view.getChildAt(nested_scroll_view.getChildCount() - 1);
                if (view == null)
                    return;
                // load the next page when the bottom is within scrollOffset of the viewport
                if (!loadingNextData && nested_scroll_view.getHeight() + nested_scroll_view.getScrollY() + scrollOffset >= view.getBottom()) {
                    setupSwipeRefreshLayout();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_from_date:
                showDatePickerDialog(tv_from_date);
                break;
            case R.id.cv_to_date:
                showDatePickerDialog(tv_to_date);
                break;
        }
    }

    private void showDatePickerDialog(final TextView textView) {
        DatePickerUtil.showDatePicker(getContext(), textView, false, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                Date date = calendar.getTime();
                // Displayed dates use dd-MMM-yyyy, the same pattern setData uses for today.
                String strDate = new SimpleDateFormat("dd-MMM-yyyy").format(date);
                textView.setTag(calendar);
                textView.setText(strDate);
                // Picking a date restarts from page 1 with the swipe indicator as the spinner, so
                // the new range replaces the old rows.
                swipe_refresh_layout.setRefreshing(true);
                currentPages = 0;
                totalPages = 1000;
                setupSwipeRefreshLayout();

            }
        });
    }


    public void driverSearchPayout() {
        try {
            Validate validate = getValidate();
            // Without a validator or both date tags, nothing is sent and the loading state is left
            // as it was.
            if(validate == null){
                return;
            }
            Calendar fromDate = (Calendar) tv_from_date.getTag();
            Calendar toDate = (Calendar) tv_to_date.getTag();
            if (fromDate == null || toDate == null) {
                return;
            }
            // An invalid range, as judged by validDatesValidation, stops the spinner without
            // sending a request.
            if (!validate.validDatesValidation(fromDate, toDate)) {
                setLoadingNextData(false);
                return;
            }
            // Request dates use yyyy-MM-dd, while the views show dd-MMM-yyyy.
            String fDate = getDateFromCalendar(fromDate, "yyyy-MM-dd");
            String tDate = getDateFromCalendar(toDate, "yyyy-MM-dd");
            // The flag is set before the call, so scrolling during the request cannot start a
            // second one.
            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().driverSearchPayout(currentPages, fDate, tDate, SearchPayoutTabFragment.this);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            // Undoing the page increment lets the next trigger request the same page again.
            currentPages -= 1;
            setLoadingNextData(false);
        }

    }

    @Override
    public void onWebRequestResponse(WebRequest request) {
        super.onWebRequestResponse(request);
        // A page that arrives while the list is not shown is dropped and asked for again.
        if (!isVisible()) {
            loadingNextData = false;
            currentPages -= 1;
            return;
        }
        // The spinner is cleared before the result is checked, so it stops on success and on
        // failure alike.
        setLoadingNextData(false);
        if (request.isSuccess()) {
            if (request.getWebRequestId() == ID_DRIVER_SEARCH_PAYOUT) {
                handleDriverSearchPayoutResponse(request);
            }
        } else {
            // A failed page is rolled back so the next scroll asks for it again.
            currentPages -= 1;
            String errorMessage = request.getErrorMessageFromResponse();

            if (isValidString(errorMessage)) {
                if (!isVisible())
                    return;
                request.showInvalidResponse(errorMessage);
            }
        }
    }

    private void handleDriverSearchPayoutResponse(WebRequest request) {
        DriverPayoutResponseModel responseModel = request.getResponsePojo(DriverPayoutResponseModel.class);
        // A response with any missing part counts as a failed page and is rolled back like an
        // error.
        if (responseModel == null || responseModel.getData() == null || responseModel.getData().getPayout() == null || responseModel.getData().getBookings() == null) {
            currentPages -= 1;
            return;
        }
        DriverPayoutModel driverPayoutModel = responseModel.getData();
        updatePayoutUI(driverPayoutModel.getPayout());
        List<BookCabModel> bookCabModels = driverPayoutModel.getBookings();
            // An empty page caps totalPages at this page, so setupSwipeRefreshLayout stops
            // requesting more.
            if (bookCabModels.size() == 0)
                totalPages = currentPages;

            // Page 1 replaces the list after a new range or a refresh; later pages append to it.
            if (currentPages == 1) {
                addData(bookCabModels);
            } else {
                updateData(bookCabModels);
            }

    }

    private void updateData(List bookings) {
        // Only the appended range is reported; for example, 20 rows plus a 10-row page notifies 10
        // inserts starting at index 20.
        int oldSize = this.bookings.size();
        if (bookings != null) {
            this.bookings.addAll(bookings);
        }
        int newSize = this.bookings.size();
        if (adapter != null && oldSize < newSize) {
            if (!isVisible())
                return;
            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            updateNoDatUi();
        }
    }

    private void addData(List bookings) {
        // Clearing before adding means a first page with no bookings empties the list and shows
        // the no-record card.
        this.bookings.clear();
        if (bookings != null) {
            this.bookings.addAll(bookings);
        }
        if (adapter != null) {
            if (!isVisible())
                return;
            adapter.notifyDataSetChanged();
            updateNoDatUi();
        }
    }

    private void updateNoDatUi() {
        if (bookings.size() == 0) {
            updateViewVisibitity(cv_no_record_found, View.VISIBLE);
        } else {
            updateViewVisibitity(cv_no_record_found, View.GONE);
        }
    }


    private void updatePayoutUI(PayoutModel payoutModel) {
        if (!isVisible())
            return;
        // A missing payout model leaves the previous totals on screen.
        if (!isValidObject(payoutModel)) {
            return;
        }
        String currencySymbol = getContext().getResources().getString(R.string.currency_symbol) + " ";
        tv_total_time.setText(payoutModel.getTotal_timeText());
        tv_total_bookig.setText(payoutModel.getTotal_completed_bookingsText());
        tv_total_comm.setText(String.valueOf(currencySymbol + payoutModel.getDriver_commissionText()));

    }
}
