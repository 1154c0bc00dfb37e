/*
 * Keeps one list that it shares with NotificationAdapter. getNextPage asks
 * WebRequestHelper.getNotification for page currentPage + 1. onWebRequestResponse takes only
 * ID_GET_NOTIFICATION replies, appends each page to the list and tells the adapter which range was
 * inserted. loadingNextData keeps a single request out at a time, and lastPageLoaded stops all
 * further requests. The first page is asked for during initialization and later pages from the
 * scroll listener.
 */
package com.driver.ui.main.sidemenu.notification;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.obvavo.retrofitwrapper.WebRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the notifications sent to the driver (get_notification), one page at a time; the next
 * page is asked for when the list is scrolled near its end, until a page comes back empty.
 */
public class NotificationFragment extends AppBaseFragment {

    private RecyclerView recycler_view;
    private CardView cv_no_record_found;
    private NotificationAdapter adapter;
    /**
     * Shared by reference with the adapter; items are only ever appended to it here.
     */
    private List<NotificationModel> notificationList = new ArrayList<>();
    /**
     * Counts the pages received. It advances only on a parsed reply, so a failed request asks for
     * the same page again.
     */
    private int currentPage = 0;
    private boolean lastPageLoaded = false;
    private boolean loadingNextData = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_notification;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        recycler_view = getView().findViewById(R.id.recycler_view);
        cv_no_record_found = getView().findViewById(R.id.cv_no_record_found);
        // Hidden until the first reply, so the empty-state card does not show before anything has
        // loaded.
        cv_no_record_found.setVisibility(View.GONE);

        adapter = new NotificationAdapter(notificationList);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = recycler_view.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) recycler_view.getLayoutManager()).findLastVisibleItemPosition();
                // Loads only when the last visible row is within three of the end. With 20 items,
                // a last visible position of 16 returns (20 > 19), while 17 loads (20 > 20 is
                // false). This runs on every scroll event, and the flags in getNextPage stop
                // duplicate requests.
                if (totalItemCount > lastVisibleItem + 3) {
                    return;
                }
                getNextPage();
            }
        });

        getNextPage();
    }

    private void getNextPage() {
        if (loadingNextData || lastPageLoaded) {
            return;
        }
        try {
            loadingNextData = true;
            getMainActivity().getWebRequestHelper().getNotification(currentPage + 1, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Cleared here so that a later scroll can try again if the helper could not be
            // reached.
            loadingNextData = false;
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        if (webRequest.getWebRequestId() != ID_GET_NOTIFICATION) {
            return;
        }
        // Cleared on failure as well, so the next scroll near the end retries the same page.
        loadingNextData = false;
        if (webRequest.isSuccess()) {
            handleNotificationResponse(webRequest);
        } else {
            String strMessage = webRequest.getErrorMessageFromResponse();
            if (isValidString(strMessage)) {
                webRequest.showInvalidResponse(strMessage);
            }
        }
    }

    private void handleNotificationResponse(WebRequest webRequest) {
        NotificationResponseModel responseModel = webRequest.getResponsePojo(NotificationResponseModel.class);
        if (!isValidObject(responseModel)) {
            return;
        }
        currentPage++;
        List<NotificationModel> list = responseModel.getData();
        // An empty page ends the list, so no further page is asked for.
        if (list == null || list.size() == 0) {
            lastPageLoaded = true;
        } else {
            int startPoint = notificationList.size();
            notificationList.addAll(list);
            adapter.notifyItemRangeInserted(startPoint, list.size());
        }
        // The card shows only when no notification has arrived at all; an empty page after earlier
        // ones leaves the list in view.
        updateViewVisibitity(cv_no_record_found, notificationList.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
