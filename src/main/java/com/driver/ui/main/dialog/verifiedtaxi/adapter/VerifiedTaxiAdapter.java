/*
 * Lists a driver's taxis, marks one as chosen and shows a two-column grid of running types under
 * the chosen row only. setSelectedTaxiModel stores the chosen TaxiModel and rebinds every row, and
 * setData compares each row's model with it using equals to choose the tick image and whether the
 * grid shows. Each bind builds a fresh VehicleRunningTypeAdapter seeded from the model's
 * selected_vehicle_running_type. Each checkbox toggle writes that adapter's selection list back
 * into the field, which is where VerifiedTaxiDialog reads the running types when Go is pressed.
 */
package com.driver.ui.main.dialog.verifiedtaxi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.TaxiModel;
import com.driver.model.VehicleRunningTypes;
import com.utilities.ItemClickSupport;

import java.util.List;

public class VerifiedTaxiAdapter extends BaseRecycleAdapter {
    private List<TaxiModel> data;
    private Context context;
    /**
     * Null until a position is chosen. Rows compare against it with equals, not by position.
     */
    private TaxiModel selectedTaxiModel;

    public TaxiModel getSelectedTaxiModel() {
        return selectedTaxiModel;
    }

    public void setSelectedTaxiModel(int position) {
        // The position must be within data, or List.get throws. The dialog calls this with 0 only
        // after checking that the list is not empty.
        this.selectedTaxiModel = this.data.get(position);
        // Rebinds all rows, so the previous choice loses its tick and grid in the same pass that
        // the new one gains them.
        notifyDataSetChanged();
    }

    public VerifiedTaxiAdapter(Context context, List<TaxiModel> data) {
        this.data = data;
        this.context = context;
    }


    @Override
    public BaseViewHolder getViewHolder() {
        View view = inflateLayout(R.layout.item_verified_taxi);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getDataCount() {
        if (data != null && data.size() > 0)
            return data.size();
        else
            return 0;
    }

    private class ViewHolder extends BaseViewHolder {
        int pos;
        private ImageView iv_texi_image, iv_selected;
        private ProgressBar pb_image;
        private TextView tv_texi_brand_name, tv_license_plate_no, tv_taxi_type_name;
        private LinearLayout ll_taxi_item, ll_view;
        private RecyclerView rv_vehicle_running_type;

        public ViewHolder(View itemView) {
            super(itemView);

            pb_image = (ProgressBar) itemView.findViewById(R.id.pb_image);
            iv_texi_image = (ImageView) itemView.findViewById(R.id.iv_texi_image);
            tv_texi_brand_name = (TextView) itemView.findViewById(R.id.tv_texi_brand_name);
            tv_license_plate_no = (TextView) itemView.findViewById(R.id.tv_license_plate_no);
            tv_taxi_type_name = (TextView) itemView.findViewById(R.id.tv_taxi_type_name);
            ll_taxi_item = (LinearLayout) itemView.findViewById(R.id.ll_taxi_item);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            ll_view = (LinearLayout) itemView.findViewById(R.id.ll_view);
            rv_vehicle_running_type = (RecyclerView) itemView.findViewById(R.id.rv_vehicle_running_type);
        }

        @Override
        public void setData(int position) {
            this.pos = position;
            TaxiModel taxiModel = data.get(position);
            if (taxiModel == null)
                return;
            initializeRecyclerView(taxiModel);
            // With nothing chosen, or for any other taxi, the row shows the unticked image and
            // hides its running types.
            if (selectedTaxiModel != null) {
                if (selectedTaxiModel.equals(taxiModel)) {
                    iv_selected.setImageResource(R.mipmap.right);
                    rv_vehicle_running_type.setVisibility(View.VISIBLE);
                } else {
                    iv_selected.setImageResource(R.mipmap.unright);
                    rv_vehicle_running_type.setVisibility(View.GONE);
                }
            } else {
                iv_selected.setImageResource(R.mipmap.unright);
                rv_vehicle_running_type.setVisibility(View.GONE);
            }

            String image_url = taxiModel.getTaxi_image().getImage();
            String texi_brand_name = taxiModel.getBrand().getBrand_name();
            String license_plate_no = taxiModel.getLicense_plate_no();
            String texi_type_name = taxiModel.getVehicle_type_name();
            // The progress bar is shown before the load starts. loadImage receives it along with
            // the image view and ic_vehicle as the fallback resource.
            updateViewVisibitity(pb_image, View.VISIBLE);
            ((AppBaseActivity) context).loadImage(context, iv_texi_image, pb_image, image_url, R.mipmap.ic_vehicle);
            tv_texi_brand_name.setText(texi_brand_name);
            tv_license_plate_no.setText(license_plate_no);
            tv_taxi_type_name.setText(texi_type_name);
        }

        private void initializeRecyclerView(TaxiModel taxiModel) {
            List<VehicleRunningTypes> vehicleRunningTypes = taxiModel.getVehicle_running_types();
            // A taxi without running types shows none, not those of the taxi the row showed before.
            if (vehicleRunningTypes==null) {
                rv_vehicle_running_type.setAdapter(null);
                return;
            }
            // Built again on every bind, because a recycled row may have shown another taxi's
            // types.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            rv_vehicle_running_type.setLayoutManager(layoutManager);
            final VehicleRunningTypeAdapter typeAdapter = new VehicleRunningTypeAdapter(vehicleRunningTypes);
            rv_vehicle_running_type.setAdapter(typeAdapter);
            // Restores the ticks this taxi already had, so scrolling the row away and back keeps
            // the user's choices.
            typeAdapter.setSelectedVehicleRunningType(taxiModel.selected_vehicle_running_type);
            ItemClickSupport.addTo(rv_vehicle_running_type).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // Only clicks that come from the checkbox view change the selection.
                    switch (v.getId()) {
                        case R.id.cb_running_type:
                            typeAdapter.setSelectedVehicleRunningType(position);
                            // Stores the adapter's own list on the model. From then on, further
                            // toggles in this adapter update the model directly, and the dialog's
                            // Go check sees them.
                            taxiModel.selected_vehicle_running_type = typeAdapter.getSelectedVehicleRunningType();
                            break;
                    }
                }
            });

        }
    }
}
