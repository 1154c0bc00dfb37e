/*
 * Binds a list of TaxiModel entries to rows of the item_vehicle layout through an adapter built on
 * BaseRecycleAdapter. The base class asks getDataCount for the row count and getViewHolder for new
 * holders, then calls each holder's setData with a position. setData takes the model at that index
 * and fills in the brand, plate, type, image and a verified/unverified status dot. Clicks on the
 * row, the edit icon and the delete icon all go through performItemClick with the stored position
 * and the clicked view, so the receiver tells the actions apart by the view's id.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.base.BaseRecycleAdapter;
import com.torvenex.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;

import java.util.List;

public class TaxiAdapter extends BaseRecycleAdapter {
    /**
     * Held by reference rather than copied, so changes the caller makes to this list change what
     * getDataCount and setData see.
     */
    private List<TaxiModel> taxiList;
    private Context context;

    public TaxiAdapter(Context context, List<TaxiModel> taxiList) {
        this.context = context;
        this.taxiList = taxiList;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_vehicle));
    }

    @Override
    public int getDataCount() {
        // The row count comes straight from the list, so an empty list yields zero rows.
        return taxiList.size();
    }

    /**
     * Each instance wraps one inflated item_vehicle row; its view references are looked up once in
     * the constructor and reused each time setData binds it to a position.
     */
    private class ViewHolder extends BaseViewHolder {

        private ImageView iv_edit, iv_texi_image, iv_delete, iv_status;
        private LinearLayout ll_taxi_item;
        private TypefaceTextView tv_taxi_type_name, tv_texi_brand_name, tv_license_plate_no;
        private ProgressBar pb_image;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
            iv_texi_image = (ImageView) itemView.findViewById(R.id.iv_texi_image);
            tv_texi_brand_name = (TypefaceTextView) itemView.findViewById(R.id.tv_texi_brand_name);
            tv_license_plate_no = (TypefaceTextView) itemView.findViewById(R.id.tv_license_plate_no);
            tv_taxi_type_name = (TypefaceTextView) itemView.findViewById(R.id.tv_taxi_type_name);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ll_taxi_item = (LinearLayout) itemView.findViewById(R.id.ll_taxi_item);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            pb_image = (ProgressBar) itemView.findViewById(R.id.pb_image);
        }

        @Override
        public void setData(int position) {
            TaxiModel model = taxiList.get(position);
            // Returns before touching any view when the model fails isValidObject.
            if (!isValidObject(model)) return;

            String taxi_type = model.getVehicle_type_name();
            String taxi_type_number = model.getLicense_plate_no();
            String taxi_brand = model.getBrand().getBrand_name();

            tv_texi_brand_name.setText(taxi_brand);
            tv_license_plate_no.setText(taxi_type_number);

            // The type label is hidden rather than left blank when the name fails isValidString.
            if (isValidString(taxi_type)) {
                tv_taxi_type_name.setVisibility(View.VISIBLE);
                tv_taxi_type_name.setText(taxi_type);
            } else
                tv_taxi_type_name.setVisibility(View.GONE);


            TaxiDocumentModel tax_image = model.getTaxi_image();
            if (tax_image != null) {
                // The progress bar is shown first and handed to loadImage along with ic_vehicle as
                // the placeholder; without an image model the placeholder is set directly and the
                // bar is hidden.
                updateViewVisibitity(pb_image, View.VISIBLE);
                String texi_image = tax_image.getImage();
                ((AppBaseActivity) getContext()).loadImage(getContext(), iv_texi_image, pb_image, texi_image, R.mipmap.ic_vehicle);
            } else {
                iv_texi_image.setImageResource(R.mipmap.ic_vehicle);
                updateViewVisibitity(pb_image, View.GONE);
            }
            // SRC_ATOP tints the dot's opaque pixels with the status colour and keeps its
            // transparent edges, so a verified taxi gets green_dot tinted color_green.
            if (model.isTaxiVerified()) {
                iv_status.setImageResource(R.mipmap.green_dot);
                iv_status.setColorFilter(getContext().getResources().getColor(R.color.color_green), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv_status.setImageResource(R.mipmap.red_dot);
                iv_status.setColorFilter(getContext().getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }

            // The position is stored as an Integer tag so onClick can cast it back; it is
            // rewritten on every bind because the same holder may be bound to another position.
            iv_edit.setTag(position);
            iv_delete.setTag(position);
            ll_taxi_item.setTag(position);

            iv_edit.setOnClickListener(this);
            iv_delete.setOnClickListener(this);
            ll_taxi_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each of the three ids forwards the same position and view, and any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.ll_taxi_item:
                    performItemClick((Integer) v.getTag(), v);
                    break;
                case R.id.iv_edit:
                    performItemClick((Integer) v.getTag(), v);
                    break;
                case R.id.iv_delete:
                    performItemClick((Integer) v.getTag(), v);
                    break;
            }
        }

    }
}
