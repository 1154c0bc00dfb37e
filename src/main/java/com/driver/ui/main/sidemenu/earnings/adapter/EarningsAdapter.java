/*
 * RecyclerView adapter over a booking list supplied by the caller, showing one earnings row per
 * booking. When loadMore is on, it adds a trailing progress row after the bookings. View type 1 is
 * a booking row and 404 is that footer; getDataCount adds one slot for it, and setLoadMore reports
 * an insert or a removal at index bookings.size() so the footer appears or disappears. Booking
 * rows show the model's ID, end time, date, payment method, commission and status, then the
 * rider's name and picture.
 */
package com.driver.ui.main.sidemenu.earnings.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;

import java.util.List;

public class EarningsAdapter extends BaseRecycleAdapter {

    /**
     * The reference is stored as given, so the owning fragment can add to this list and then send
     * the matching notify calls.
     */
    private List<BookCabModel> bookings = null;
    /**
     * When true, the row count includes one extra footer row at index bookings.size().
     */
    private boolean loadMore = false;

    public EarningsAdapter(List<BookCabModel> bookings) {
        this.bookings = bookings;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the load-more holder; getViewType only returns 404 otherwise.
        if (1 == viewType) {
            return new ViewHolder(inflateLayout(R.layout.item_earnings));
        }
        return new LoadMoreViewHolder(inflateLayout(R.layout.item_load_more));
    }

    @Override
    public int getDataCount() {
        // For example, 10 bookings with loadMore on gives 11 rows, and the eleventh is the footer;
        // a null list gives 0 rows.
        return bookings == null ? 0 : loadMore ? bookings.size() + 1 : bookings.size();
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        // A null list always reports zero rows, so the flag is stored without any change
        // notification.
        if (bookings == null)
            return;
        if (this.loadMore) {
            // The footer sits just after the last booking, so with 10 bookings it is inserted or
            // removed at position 10.
            notifyItemInserted(bookings.size());
        } else {
            notifyItemRemoved(bookings.size());
        }
    }
    @Override
    public int getViewType(int position) {
        // 1 = booking row, 404 = load-more row at the end of the list
        if (bookings == null) {
            return 1;
        }
        // Only the position just past the last booking is the footer, and only while loadMore is
        // set.
        if (loadMore && position == bookings.size()) {
            return 404;
        }
        return 1;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }

    class ViewHolder extends BaseViewHolder {

        ImageView iv_rider_image;
        TextView tv_rider_name, tv_final_payable, tv_end_time, tv_payment_method, tv_rider_id, tv_status, tv_end_date;
        private ProgressBar pb_image;

        public ViewHolder(View view) {
            super(view);
            iv_rider_image = (ImageView) view.findViewById(R.id.iv_rider_image);
            tv_rider_name = (TextView) view.findViewById(R.id.tv_rider_name);
            tv_final_payable = (TextView) view.findViewById(R.id.tv_final_payable);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            tv_payment_method = (TextView) view.findViewById(R.id.tv_payment_method);
            tv_rider_id = (TextView) view.findViewById(R.id.tv_rider_id);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);

            pb_image = (ProgressBar) view.findViewById(R.id.pb_image);

        }

        @Override
        public void setData(int pos) {
            // pos is always a booking index here, because the footer position is bound by the
            // other holder type.
            BookCabModel bookCabModel = bookings.get(pos);
            if (!isValidObject(bookCabModel)) {
                return;
            }
            // The trailing space separates the currency symbol from the commission amount, as in
            // "symbol 12.50".
            String currencySymbol = getContext().getResources().getString(R.string.currency_symbol) + " ";
            String bookingIdText = "Booking ID: ";

            tv_rider_id.setText(String.valueOf(bookingIdText + bookCabModel.getBooking_id()));
            tv_end_time.setText(bookCabModel.getFormattedBookingEndTime(4));
            tv_end_date.setText(bookCabModel.getFormattedBooingDate(3));
            tv_payment_method.setText(bookCabModel.getPaymentmethod());
            tv_final_payable.setText(String.valueOf(currencySymbol + bookCabModel.getDriver_commissionText()));
            int bookingStatus = bookCabModel.getStatus();
            // Status codes 5, 6 and 7 each get their own text and colour; any other value leaves
            // tv_status unchanged.
            if (bookingStatus == 5) {
                tv_status.setText(R.string.Completed);
                tv_status.setTextColor(getContext().getResources().getColor(R.color.color_green));
            } else if (bookingStatus == 6) {
                tv_status.setText(R.string.Cancelled_by_rider);
                tv_status.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            } else if (bookingStatus == 7) {
                tv_status.setText(R.string.Cancelled_by_you);
                tv_status.setTextColor(getContext().getResources().getColor(R.color.text_link_color));
            }

            RiderModel riderModel = bookCabModel.getRider();

            // The spinner is shown before the rider check; with a rider, loadImage receives
            // pb_image, and without one it is hidden right away.
            updateViewVisibitity(pb_image, View.VISIBLE);
            if (isValidObject(riderModel)) {
                tv_rider_name.setText(riderModel.getName());
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_rider_image, pb_image, riderModel.getImage(), R.drawable.profile);
            } else {
                // Clearing the name and resetting the placeholder image keeps a recycled holder
                // from showing the previous row's rider.
                updateViewVisibitity(pb_image, View.GONE);
                tv_rider_name.setText("");
                iv_rider_image.setImageResource(R.drawable.profile);
            }
        }
    }

}
