/*
 * Shows one day's driver payout: totals for time, completed bookings and commission above a list
 * of that day's bookings, or a no-record card when there are none. A pull-to-refresh gesture calls
 * driverDayPayout, which sends the request with this fragment as the callback and hides both the
 * list and the card. The reply arrives in onWebRequestResponse, which stops the spinner and routes
 * a successful ID_DRIVER_DAY_PAYOUT reply to handleDriverDayPayoutResponse. That handler refills
 * the bookings list shared with EarningsAdapter and writes the totals through updatePayoutUI.
 */
package com.driver.ui.main.sidemenu.earnings.today;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BookCabModel;
import com.driver.model.DriverPayoutModel;
import com.driver.model.PayoutModel;
import com.driver.model.web_response.DriverPayoutResponseModel;
import com.driver.ui.main.sidemenu.earnings.adapter.EarningsAdapter;
import com.obvavo.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class DayPayoutTabFragment extends AppBaseFragment {

    private RecyclerView recycler_view;
    private TextView tv_total_time;
    private TextView tv_total_bookig;
    private TextView tv_total_comm;
    private CardView cv_no_record_found;
    private SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Handed to EarningsAdapter as the same list object, so it must be cleared and refilled in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<BookCabModel> bookings;
    private EarningsAdapter adapter;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_day_payout_tab;
    }

    @Override
    public void initializeComponent() {
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        tv_total_time = (TextView) getView().findViewById(R.id.tv_total_time);
        tv_total_bookig = (TextView) getView().findViewById(R.id.tv_total_bookig);
        tv_total_comm = (TextView) getView().findViewById(R.id.tv_total_comm);
        cv_no_record_found = (CardView) getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);

        // Both start hidden, and neither is shown until a payout reply says whether there are
        // bookings.
        cv_no_record_found.setVisibility(View.GONE);
        recycler_view.setVisibility(View.GONE);

        bookings = new ArrayList<>();

        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                driverDayPayout();
            }
        });

        // The card's margin depends on the root view's height, which is only known after layout,
        // so setMargin waits for the first global layout; the listener removes itself so this runs
        // once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setMargin();
            }
        });

        initializeRecyclerView();
    }

    private void setMargin() {
        // Places the no-record card halfway down the fragment: with a root height of 1200 px the
        // top margin is 600 px, and each side gets the dp10 dimension rounded to whole pixels.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cv_no_record_found.getLayoutParams();
        marginParams.setMargins(
                Math.round(getResources().getDimension(R.dimen.dp10)),
                getView().getHeight() / 2,
                Math.round(getResources().getDimension(R.dimen.dp10)),
                0);

        // Needed so the changed margins take effect.
        cv_no_record_found.requestLayout();
    }

    public void driverDayPayout() {
        try {
            // The spinner stays on until onWebRequestResponse turns it off, or is turned off in
            // the catch block if the request can't be sent.
            swipe_refresh_layout.setRefreshing(true);
            getMainActivity().getWebRequestHelper().driverDayPayout(this);
            cv_no_record_found.setVisibility(View.GONE);
            recycler_view.setVisibility(View.GONE);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    private void initializeRecyclerView() {
        adapter = new EarningsAdapter(bookings);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            }
        });
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // A reply can arrive after the fragment has left the screen, and its views are then not
        // touched.
        if (!isVisible())
            return;

        // Stopped for both success and failure, so the refresh gesture can be used again.
        swipe_refresh_layout.setRefreshing(false);

        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // driver day payout request
                case ID_DRIVER_DAY_PAYOUT:
                    handleDriverDayPayoutResponse(webRequest);
                    break;
            }
        } else {
            // Only a message that passes isValidString is shown; otherwise a failed request ends
            // silently with the spinner stopped.
            String msg = webRequest.getErrorMessageFromResponse();
            if (isValidString(msg)) {
                if (!isVisible())
                    return;

                webRequest.showInvalidResponse(msg);
            }
        }
    }

    private void handleDriverDayPayoutResponse(WebRequest webRequest) {
        // Cleared before any check, so a reply without usable data still drops the old rows from
        // the shared list.
        bookings.clear();

        if (!isVisible())
            return;

        DriverPayoutResponseModel responsePojo = webRequest.getResponsePojo(DriverPayoutResponseModel.class);
        // Each level of the response (body, data, payout) must be present; a missing one stops
        // here and leaves the totals and the list visibility untouched.
        if (!isValidObject(responsePojo))
            return;

        DriverPayoutModel data = responsePojo.getData();
        if (!isValidObject(data))
            return;

        PayoutModel payout = data.getPayout();
        if (!isValidObject(payout))
            return;

        updatePayoutUI(payout);

        // This local list shadows the field; this.bookings below is the list the adapter holds.
        List<BookCabModel> bookings = data.getBookings();
        if (bookings != null && bookings.size() > 0) {
            cv_no_record_found.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);

            this.bookings.addAll(bookings);
            adapter.notifyDataSetChanged();
        } else {
            cv_no_record_found.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        }
    }

    private void updatePayoutUI(PayoutModel payout) {
        if (!isVisible())
            return;

        if (!isValidObject(payout))
            return;

        if (getContext() == null)
            return;

        // The symbol and a space prefix the commission; for example, a symbol S and commission
        // text 120 give S 120.
        String curr = getContext().getResources().getString(R.string.currency_symbol) + " ";

        tv_total_time.setText(payout.getTotal_timeText());
        tv_total_bookig.setText(payout.getTotal_completed_bookingsText());
        tv_total_comm.setText(curr + payout.getDriver_commissionText());
    }
}
