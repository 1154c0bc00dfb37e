/*
 * Renders a grid of numbered seats, one cell for each of the seat count given to the constructor.
 * Each cell's number is its position plus one, as a string, and that string is the key for the
 * seat color and booking lookups on the MyApplication singleton. Booked seats show the booking ID
 * and, when a rider is attached, the rider name, with a smaller icon. Free seats hide both texts
 * and use a larger icon. Cell sizes are computed from the grid's span count and the screen height
 * each time a view holder is created.
 */
package com.driver.ui.main.booking.selectsharingbooking.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.ui.MyApplication;
import com.models.DeviceScreenModel;

public class SharingBookingAdapter extends BaseRecycleAdapter {
    /**
     * Both sizes are refreshed in getViewHolder; height is what setSeat scales the seat icon from.
     */
    private int width, height;
    private int size, padding;


    public SharingBookingAdapter(int size) {
        this.size = size;

    }


    @Override
    public BaseRecycleAdapter.BaseViewHolder getViewHolder() {
        // The cast requires the RecyclerView to use a GridLayoutManager. With four spans, 1/4f =
        // 0.25 is passed, so each cell gets a quarter of the width value.
        final int gridCount = ((GridLayoutManager) getRecyclerView().getLayoutManager()).getSpanCount();
        width = DeviceScreenModel.getInstance().getWidth(1 / (float) gridCount);
        // The height is a tenth of the screen-height value, and setSeat derives both icon sizes
        // from it.
        height = DeviceScreenModel.getInstance().getHeight(0.10f);
        padding = DeviceScreenModel.getInstance().convertDpToPixel(5);
        return new ViewHolder(inflateLayout(R.layout.item_select_seat_adapter));
    }

    @Override
    public int getDataCount() {
        // This returns the constructor's size unchanged, so zero produces an empty grid.
        return size== 0 ? 0: size;
    }

    private class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {

        LinearLayout ll_layout;
        ImageView iv_seat;
        TextView tv_seat_number, tv_bookong_id, tv_rider_name;


        public ViewHolder(View itemView) {
            super(itemView);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            iv_seat = itemView.findViewById(R.id.iv_seat);
            tv_seat_number = itemView.findViewById(R.id.tv_seat_number);
            tv_bookong_id = itemView.findViewById(R.id.tv_bookong_id);
            tv_rider_name = itemView.findViewById(R.id.tv_rider_name);
        }

        @Override
        public void setData(int position) {
            // Position 0 becomes seat "1", so the keys run from 1 to size.
            String seatNumber = String.valueOf(position+1);
            tv_seat_number.setText(seatNumber);
            int color = MyApplication.getInstance().getSeatColor(seatNumber);
            // -1 means the seat has no color. The filter is cleared explicitly so a recycled cell
            // does not keep the previous seat's tint.
            if(color == -1){
                iv_seat.setColorFilter(null);
            }else{
                iv_seat.setColorFilter(color);
            }

            BookCabModel bookingModel = MyApplication.getInstance().getSeatDetail(seatNumber);

            // Both branches set every view's visibility, because a recycled holder may still show
            // an earlier seat's booking.
            if(bookingModel!=null){
                setSeat(true);
                tv_bookong_id.setText("ID:"+bookingModel.getBooking_id());
                updateViewVisibitity(tv_bookong_id, View.VISIBLE);
                RiderModel riderModel = bookingModel.getRider();
                // A booking without a rider shows only its ID.
                if(riderModel!=null){
                    tv_rider_name.setText(riderModel.getName());
                    updateViewVisibitity(tv_rider_name, View.VISIBLE);
                }else{
                    updateViewVisibitity(tv_rider_name, View.GONE);
                }
            }else{
                setSeat(false);
                updateViewVisibitity(tv_bookong_id, View.GONE);
                updateViewVisibitity(tv_rider_name, View.GONE);
            }
        }

        // Booked seats get a smaller icon to leave room for the booking details
        private void setSeat(boolean booked){
            // The cast requires iv_seat's parent to be a RelativeLayout. With height 200 px, a
            // booked icon is 120 px square and a free one is 160 px.
            if(booked){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_seat.getLayoutParams();
                params.width = Math.round(height * 0.6f);
                params.height = Math.round(height * 0.6f);
                iv_seat.setLayoutParams(params);
            }else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_seat.getLayoutParams();
                params.width = Math.round(height * 0.8f);
                params.height = Math.round(height * 0.8f);
                iv_seat.setLayoutParams(params);
            }
        }


    }


}
