/*
 * Shows one cell per seat with its seat number and a tint. A color from the application's
 * seat-color lookup takes precedence. Otherwise, seats whose position appears in
 * currentSelectedSeats get the selection tint. setSelectedSet toggles a position in that list,
 * which the caller passes in and this class changes in place, then redraws.
 */
package com.driver.ui.main.booking.booktaxi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.SeatModel;
import com.driver.ui.MyApplication;

import java.util.List;

public class SeatAadapter extends BaseRecycleAdapter {
    private List<SeatModel> seatList;

    private List<Integer> currentSelectedSeats;
    /**
     * Toggles the seat: adds the position if absent, otherwise removes it by its index in the
     * list, e.g. [2, 5] with pos 5 finds index 1 and leaves [2].
     */
    public void setSelectedSet(int pos){
        int index = currentSelectedSeats.indexOf(pos);
        if (index==-1){
            currentSelectedSeats.add(pos);
        }else
            currentSelectedSeats.remove(index);
        // Redraws every cell, since a toggle can change any cell's tint.
        notifyDataSetChanged();
    }
    public SeatAadapter(List<Integer> currentSelectedSeats, List<SeatModel> seatList) {
        this.seatList = seatList;
        this.currentSelectedSeats= currentSelectedSeats;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_seats));
    }

    class ViewHolder extends BaseViewHolder {

        ImageView iv_seat;
        TextView tv_seat_number;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_seat=itemView.findViewById(R.id.iv_seat);
            tv_seat_number=itemView.findViewById(R.id.tv_seat_number);
        }

        @Override
        public void setData(int position) {
           // Stays -1 when this position is not currently selected.
           int index= currentSelectedSeats.indexOf(position);
           SeatModel seatModel = seatList.get(position);
            tv_seat_number.setText(String.valueOf(seatModel.getSeat_no()));

            // -1 means the seat has no assigned color
            int color = MyApplication.getInstance().getSeatColor(String.valueOf(seatModel.getSeat_no()));

            // A seat with a lookup color keeps that color whether or not it is selected.
            if (color!=-1)
            {
                //set color
                iv_seat.setClickable(false);
                iv_seat.setColorFilter(color);

            }else{
               if(index>-1) {
                    iv_seat.setColorFilter(getContext().getResources().getColor(R.color.selectSeatColor));
               }
               else
                   {
                   // Clears any earlier tint, because recycled views keep the previous seat's
                   // filter.
                   iv_seat.setColorFilter(null);
               }
            }
        }
    }

    @Override
    public int getDataCount() {
        // A null or empty list yields zero cells.
        if (seatList != null && seatList.size() > 0) {
            return seatList.size();
        }
        return 0;
    }

}
