/*
 * Callers set a title and the slab list, then show the dialog. initializeComponent fills the
 * header and inflates one row per slab into a container; each row pairs the km range label with
 * the currency symbol, the amount text and " / km". OK dismisses the dialog. setupDialog gives a
 * centred, full-width window with no title bar.
 */
package com.driver.ui.main.dialog.distancecharges;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.PerKmChargeModel;

import java.util.List;

/**
 * Lists the per-km slabs of a fare, one row per slab: its distance range and its charge per km.
 */
public class DistanceFaresDialog extends AppBaseDialogFragment {

    private TextView tv_title;
    private LinearLayout ll_rows;
    private TextView tv_ok;

    /**
     * Both setters must run before the dialog is built, because initializeComponent reads these
     * fields once, and a null slab list would throw in its loop.
     */
    private String title;
    private List<PerKmChargeModel> per_km_charge;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPer_km_charge(List<PerKmChargeModel> per_km_charge) {
        this.per_km_charge = per_km_charge;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_distance_fares;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        tv_title = getView().findViewById(R.id.tv_title);
        ll_rows = getView().findViewById(R.id.ll_rows);
        tv_ok = getView().findViewById(R.id.tv_ok);

        tv_title.setText(title);
        // An empty list adds no rows, leaving only the title and the OK button.
        for (PerKmChargeModel perKmChargeModel : per_km_charge) {
            // For example, the first slab reads "0 - 5 km" beside the currency symbol, the slab's
            // amount text and " / km".
            addRow(getKmRangeText(perKmChargeModel), currency_symbol + perKmChargeModel.getAmountText() + " / km");
        }
        tv_ok.setOnClickListener(this);
    }

    private void addRow(String name, String fare) {
        // Inflating against ll_rows without attaching gives the row the container's layout params,
        // and addView then attaches it.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_fare_row, ll_rows, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_fare)).setText(fare);
        ll_rows.addView(row);
    }

    /**
     * "0 - 5 km" for a bounded slab, "Above 20 km" for the last one, whose upper bound is 0.
     */
    private String getKmRangeText(PerKmChargeModel perKmChargeModel) {
        String from = getKmText(perKmChargeModel.getFrom_km());
        // A to_km of 0 or less marks the open-ended last slab, so a from of 20 and a to of 0 give
        // "Above 20 km".
        if (perKmChargeModel.getTo_km() > 0) {
            return from + " - " + getKmText(perKmChargeModel.getTo_km()) + " km";
        }
        return "Above " + from + " km";
    }

    // Whole kilometres are shown without decimals: 5.0 gives "5", 2.5 stays "2.5".
    private String getKmText(float km) {
        // The long cast truncates, so the comparison is true only when the float has no fraction.
        if (km == (long) km) {
            return String.valueOf((long) km);
        }
        return String.valueOf(km);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                dismiss();
                break;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // requestFeature must be called before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        // The window is set to sit centred at full width, with content height and the shared
        // dialog animation.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Only shows information, so back and an outside tap close it.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
