package com.driver.ui.utilities;

import android.os.Handler;
import android.os.Looper;

import com.driver.appbase.AppBaseActivity;
import com.driver.model.BookCabModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.main.MainActivity;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

/**
 * Polls one booking with get_bookings_detail while started: one request at a time, the next one
 * POLL_INTERVAL after the previous reply. Every fresh booking goes to the listener on the main
 * thread. The activity adds the headers and the login to each request.
 */
public class BookingStatusHelper {

    /**
     * In milliseconds. The interval counts from each reply, so with 1 s replies a request goes out
     * about every 6 s.
     */
    private static final long POLL_INTERVAL = 5000;

    /**
     * Replaced by each fresh booking. The next poll reads booking_id from it.
     */
    public BookCabModel bookCabModel;

    private final AppBaseActivity activity;
    private final WebRequestHelper webRequestHelper;
    /**
     * On the main looper, so polls and listener calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BookingStatusHelperListener listener;
    /**
     * The request now out, or null when none is. This keeps polling to one request at a time.
     */
    private WebRequest runningRequest;
    private boolean isRunning;

    /**
     * Protected so that BookingStatusNewHelper can build on it.
     */
    protected BookingStatusHelper(AppBaseActivity activity, BookCabModel bookCabModel) {
        this.activity = activity;
        this.bookCabModel = bookCabModel;
        webRequestHelper = new WebRequestHelper(activity);
    }

    public static BookingStatusHelper getNewInstances(MainActivity activity, BookCabModel bookCabModel) {
        return new BookingStatusHelper(activity, bookCabModel);
    }

    public void setBookingStatusHelperListener(BookingStatusHelperListener listener) {
        this.listener = listener;
    }

    public void startBookingUpdater() {
        // A second start while running is ignored, so only one poll chain exists.
        if (isRunning) {
            return;
        }
        isRunning = true;
        // The first request goes out right away, not after POLL_INTERVAL.
        handler.post(pollRunnable);
    }

    /**
     * Stops polling; a reply still on its way is not delivered. With removeListener the listener
     * is dropped as well, so it must be set again before the next start.
     */
    public void stopBookingUpdater(boolean removeListener) {
        isRunning = false;
        // A request already out stays in runningRequest. A restart before its reply returns waits
        // for that reply, which then schedules the next poll.
        handler.removeCallbacks(pollRunnable);
        if (removeListener) {
            listener = null;
        }
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // While a request is still out, its reply schedules the next poll.
            if (!isRunning || runningRequest != null) {
                return;
            }
            runningRequest = webRequestHelper.getBookingsDetail(String.valueOf(bookCabModel.getBooking_id()), webServiceResponseListener);
        }
    };

    private final WebServiceResponseListener webServiceResponseListener = new WebServiceResponseListener() {
        @Override
        public void onWebRequestCall(WebRequest webRequest) {
            activity.onWebRequestCall(webRequest);
        }

        @Override
        public void onWebRequestPreResponse(WebRequest webRequest) {

        }

        @Override
        public void onWebRequestResponse(WebRequest webRequest) {
            handleResponse(webRequest);
        }
    };

    private void handleResponse(WebRequest webRequest) {
        // Only the request this helper sent clears the slot.
        if (webRequest == runningRequest) {
            runningRequest = null;
        }
        if (!isRunning) {
            return;
        }
        // A failed reply does not stop polling; the next poll is scheduled anyway.
        if (webRequest.checkSuccess()) {
            BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
            if (responseModel != null && responseModel.getData() != null) {
                bookCabModel = responseModel.getData();
                if (listener != null) {
                    listener.onBookingUpdate(bookCabModel);
                }
            }
        }
        if (isRunning) {
            // Any pending poll is removed first, so only one is ever queued.
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, POLL_INTERVAL);
        }
    }

    public interface BookingStatusHelperListener {
        void onBookingUpdate(BookCabModel bookCabModel);
    }
}
