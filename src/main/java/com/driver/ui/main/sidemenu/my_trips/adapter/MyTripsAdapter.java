/*
 * Binds a list of bookings to trip rows, with an optional load-more footer after the last booking.
 * Both the row count and the view type depend on loadMore: when it is set, one extra position at
 * index size() is the footer. Each row's layout depends on the booking status. Completed trips
 * (status 5) show start and end times and addresses, while any other status shows booking and
 * cancel times, pickup and drop addresses and a cancelled stamp.
 */
package com.driver.ui.main.sidemenu.my_trips.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.BookCabModel;
import com.driver.model.FareModel;
import com.driver.model.RiderModel;
import com.driver.model.TaxiModel;

import java.util.List;

public class MyTripsAdapter extends BaseRecycleAdapter {
    /**
     * Held by reference, so bookings the owner adds to this list appear after a notify call.
     */
    private List<BookCabModel> booingList;
    private boolean loadMore = false;

    public MyTripsAdapter(List<BookCabModel> booingList) {
        this.booingList = booingList;
    }

    // view type 1 is a trip row, 404 is the load-more footer
    @Override
    public int getViewType(int position) {
        if (booingList == null)
            return 1;
        // With 10 bookings and loadMore set, positions 0 to 9 are trips and position 10 is the
        // footer.
        if (loadMore && position == booingList.size()) {
            return 404;
        }

        return 1;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the footer holder.
        if (1 == viewType)
            return new ViewHolder(inflateLayout(R.layout.item_my_ride));
        else
            return new LoadMoreViewHolder(inflateLayout(R.layout.item_load_more));
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }

    @Override
    public int getDataCount() {
        // Counts the footer as one extra item: 10 bookings give 11 with loadMore set and 10
        // without, and a null list gives 0.
        return booingList == null ? 0 : loadMore ? booingList.size() + 1 : booingList.size();
    }

    /**
     * Each call notifies as if the footer changed: true reports an insertion at position size()
     * and false a removal there, so the flag should only be flipped, not set again to its current
     * value.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        // With no list there are no rows to notify about, so only the flag is stored.
        if (booingList == null)
            return;

        if (this.loadMore)
            notifyItemInserted(booingList.size());
        else
            notifyItemRemoved(booingList.size());
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView tv_booking_id;
        private TextView tv_rider_name;
        private TextView tv_license_plate_no;
        private TextView tv_fare_price;
        private TextView tv_payment_method;
        private LinearLayout ll_start_time;
        private TextView tv_start_time;
        private LinearLayout ll_booking_time;
        private TextView tv_booking_time;
        private TextView tv_pickup_address;
        private TextView tv_drop_address;
        private LinearLayout ll_end_time;
        private TextView tv_end_time;
        private LinearLayout ll_cancel_time;
        private TextView tv_cancel_time;
        private ImageView iv_status_img;

        public ViewHolder(View view) {
            super(view);

            tv_booking_id = (TextView) view.findViewById(R.id.tv_booking_id);
            tv_rider_name = (TextView) view.findViewById(R.id.tv_rider_name);
            tv_license_plate_no = (TextView) view.findViewById(R.id.tv_license_plate_no);
            tv_fare_price = (TextView) view.findViewById(R.id.tv_fare_price);
            tv_payment_method = (TextView) view.findViewById(R.id.tv_payment_method);
            ll_start_time = (LinearLayout) view.findViewById(R.id.ll_start_time);
            tv_start_time = (TextView) view.findViewById(R.id.tv_destination_time);
            ll_booking_time = (LinearLayout) view.findViewById(R.id.ll_booking_time);
            tv_booking_time = (TextView) view.findViewById(R.id.tv_booking_time);
            tv_pickup_address = (TextView) view.findViewById(R.id.tv_pickup_address);
            tv_drop_address = (TextView) view.findViewById(R.id.tv_drop_address);
            ll_end_time = (LinearLayout) view.findViewById(R.id.ll_end_time);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            ll_cancel_time = (LinearLayout) view.findViewById(R.id.ll_cancel_time);
            tv_cancel_time = (TextView) view.findViewById(R.id.tv_cancel_time);
            iv_status_img = (ImageView) view.findViewById(R.id.iv_status_img);
        }

        @Override
        public void setData(int position) {
            // Only trip rows reach here, so position is below the list size; a null entry leaves
            // the row's views as they were.
            BookCabModel bookCabModel = booingList.get(position);
            if (bookCabModel == null)
                return;

            tv_booking_id.setText("Booking ID - " + bookCabModel.getBooking_id());

            tv_payment_method.setText(bookCabModel.getPaymentmethod());

            // status 5: completed trip
            if (bookCabModel.getStatus() == 5) {
                // Each branch sets all four time rows, since a recycled holder may still carry the
                // other status's visibility.
                updateViewVisibitity(ll_start_time, View.VISIBLE);
                updateViewVisibitity(ll_end_time, View.VISIBLE);

                updateViewVisibitity(ll_booking_time, View.GONE);
                updateViewVisibitity(ll_cancel_time, View.GONE);

                updateViewVisibitity(tv_license_plate_no, View.VISIBLE);

                // Completed trips use the start and end addresses rather than pickup and drop.
                tv_start_time.setText(bookCabModel.getFormattedBookingStartTime(2));
                tv_end_time.setText(bookCabModel.getFormattedBookingEndTime(2));

                tv_pickup_address.setText(bookCabModel.getStart_address());
                tv_drop_address.setText(bookCabModel.getEnd_address());
            } else {
                // The plate row is hidden only when no driver is set, and shown again otherwise,
                // as the recycled holder may have hidden it.
                if(bookCabModel.getDriver()==null){
                    updateViewVisibitity(tv_license_plate_no, View.GONE);
                } else {
                    updateViewVisibitity(tv_license_plate_no, View.VISIBLE);
                }

                updateViewVisibitity(ll_start_time, View.GONE);
                updateViewVisibitity(ll_end_time, View.GONE);

                updateViewVisibitity(ll_booking_time, View.VISIBLE);
                updateViewVisibitity(ll_cancel_time, View.VISIBLE);

                tv_booking_time.setText(bookCabModel.getFormattedBookingTime(2));
                tv_cancel_time.setText(bookCabModel.getFormattedBookingCancelTime(2));

                tv_pickup_address.setText(bookCabModel.getPickup_address());
                tv_drop_address.setText(bookCabModel.getDrop_address());
            }

            // The status is checked again for the rider line and stamp: only status 5 shows the
            // rider's name, blank when no rider is attached, and every other status names who
            // cancelled.
            if (bookCabModel.getStatus() == 5) {
                RiderModel rider = bookCabModel.getRider();
                if (rider != null)
                    tv_rider_name.setText(rider.getName());
                else
                    tv_rider_name.setText("");

                iv_status_img.setImageResource(R.mipmap.stamp_completed);
                // The stamp is tinted green for a completed trip and red for every other status.
                iv_status_img.setColorFilter(getContext().getResources().getColor(R.color.color_green));
            } else if (bookCabModel.getStatus() == 6) {
                // status 6: cancelled by the rider
                tv_rider_name.setText(getContext().getString(R.string.cancel_by_rider));
                iv_status_img.setImageResource(R.mipmap.stamp_cancelled);
                iv_status_img.setColorFilter(getContext().getResources().getColor(R.color.red));
            } else {
                tv_rider_name.setText(getContext().getString(R.string.cancel_by_driver));
                iv_status_img.setImageResource(R.mipmap.stamp_cancelled);
                iv_status_img.setColorFilter(getContext().getResources().getColor(R.color.red));
            }
            //Taxi model
            TaxiModel taxi = bookCabModel.getTaxi();
            // Without a taxi or fare the plate or price is cleared, as the holder may be recycled.
            if (taxi != null) {
                tv_license_plate_no.setText(taxi.getLicense_plate_no());
            } else {
                tv_license_plate_no.setText("");
            }

            FareModel fare = bookCabModel.getFare();
            if (fare != null) {
                // The fare is prefixed with the currency symbol and a space.
                tv_fare_price.setText(getContext().getString(R.string.currency_symbol) + " " + fare.getPayble_fareText());
            } else {
                tv_fare_price.setText("");
            }
        }
    }
}
