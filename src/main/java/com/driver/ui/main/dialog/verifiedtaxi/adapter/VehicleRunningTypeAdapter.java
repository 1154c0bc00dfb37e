/*
 * Shows a vehicle's running types as a list of checkboxes and keeps the set the user has ticked.
 * Binding sets each box from the selection list with its change listener removed, then puts the
 * listener back. A user tick goes through onClick to performItemClick, using the row position kept
 * in the box's tag. The item click listener that VerifiedTaxiAdapter registers answers by calling
 * setSelectedVehicleRunningType(int), which toggles that type and rebinds. Membership is tested
 * with indexOf, so it follows VehicleRunningTypes.equals.
 */
package com.driver.ui.main.dialog.verifiedtaxi.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.VehicleRunningTypes;

import java.util.ArrayList;
import java.util.List;

public class VehicleRunningTypeAdapter extends BaseRecycleAdapter {
    private List<VehicleRunningTypes> data;
    /**
     * Owned by this adapter and never replaced, only cleared and refilled. The getter hands out
     * this same list, so a caller holding it sees later toggles.
     */
    private List<VehicleRunningTypes> selectedVehicleRunningType = new ArrayList<>();

    public VehicleRunningTypeAdapter(List<VehicleRunningTypes> data) {
        this.data = data;
    }

    public List<VehicleRunningTypes> getSelectedVehicleRunningType() {
        return selectedVehicleRunningType;
    }

    public void setSelectedVehicleRunningType(List<VehicleRunningTypes> selectedVehicleRunningType) {
        // The given list is copied into the adapter's own list rather than kept. Null leaves the
        // selection empty.
        this.selectedVehicleRunningType.clear();
        if (selectedVehicleRunningType != null)
            this.selectedVehicleRunningType.addAll(selectedVehicleRunningType);
        notifyDataSetChanged();
    }

    public void setSelectedVehicleRunningType(int pos){
        // A position at or past the end of data, or a null data list, changes nothing.
        if (data !=null && data.size()>pos) {
            VehicleRunningTypes runningType = data.get(pos);
            // Toggle by membership: with data [A, B] and nothing selected, pos 1 gives [B], and
            // pos 1 again gives [].
            int index = selectedVehicleRunningType.indexOf(runningType);
            if (index>=0)
                this.selectedVehicleRunningType.remove(runningType);
            else
                this.selectedVehicleRunningType.add(runningType);
            notifyDataSetChanged();
        }
    }


    @Override
    public BaseViewHolder getViewHolder() {
        View view = inflateLayout(R.layout.item_vehicle_running_type);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getDataCount() {
        // A null or empty list both give a count of 0, so binding is never asked for a row.
        if (data != null && data.size() > 0)
            return data.size();
        else
            return 0;
    }

    private class ViewHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener {
        private CheckBox cb_running_type;


        public ViewHolder(View itemView) {
            super(itemView);
            cb_running_type = (CheckBox) itemView.findViewById(R.id.cb_running_type);
        }

        @Override
        public void setData(int position) {
            VehicleRunningTypes type = data.get(position);
            if (type == null)
                return;
            cb_running_type.setTag(position);
            // Detached before setChecked so that restoring a recycled row's state does not fire
            // onCheckedChanged, which would toggle the selection again through onClick.
            cb_running_type.setOnCheckedChangeListener(null);

            if (selectedVehicleRunningType != null) {
                int index = selectedVehicleRunningType.indexOf(type);
                if (index>=0)
                    cb_running_type.setChecked(true);
                else
                    cb_running_type.setChecked(false);
            } else
                cb_running_type.setChecked(false);
            cb_running_type.setText(type.getName());
            cb_running_type.setOnCheckedChangeListener(this);


        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.cb_running_type:
                    // The position set as the tag in setData identifies which type the clicked box
                    // belongs to.
                    int type_pos = (Integer) v.getTag();
                    performItemClick(type_pos, v);
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onClick(buttonView);
        }
    }
}
