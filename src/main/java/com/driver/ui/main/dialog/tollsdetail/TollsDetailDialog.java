/*
 * The caller sets the title and the TotalTollsModel before the dialog is shown.
 * initializeComponent then finds the views, fills ll_rows through addRow and sets the total,
 * prefixing both the row charges and the total with the inherited currency_symbol. setupDialog
 * makes a centred window the full width of the screen and as tall as its content. OK, back or a
 * tap outside all close it, and nothing is returned to the caller.
 */
package com.driver.ui.main.dialog.tollsdetail;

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
import com.driver.model.TollModel;
import com.driver.model.TotalTollsModel;

/**
 * Lists the tolls paid on a trip, one row per toll with its charge, and their total.
 */
public class TollsDetailDialog extends AppBaseDialogFragment {

    private TextView tv_title;
    private LinearLayout ll_rows;
    private TextView tv_tolls_fare;
    private TextView tv_ok;

    private String title;
    private TotalTollsModel totalTollsModel;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must be set before the view is initialized, because initializeComponent reads its tolls and
     * total without a null check.
     */
    public void setTotalTollsModel(TotalTollsModel totalTollsModel) {
        this.totalTollsModel = totalTollsModel;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_tolls_detail;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        tv_title = getView().findViewById(R.id.tv_title);
        ll_rows = getView().findViewById(R.id.ll_rows);
        tv_tolls_fare = getView().findViewById(R.id.tv_tolls_fare);
        tv_ok = getView().findViewById(R.id.tv_ok);

        tv_title.setText(title);
        // Rows are added in the order getTolls() returns them. An empty list adds no rows but
        // still shows the total.
        for (TollModel tollModel : totalTollsModel.getTolls()) {
            addRow(tollModel.getName(), currency_symbol + tollModel.getAmountText());
        }
        tv_tolls_fare.setText(currency_symbol + totalTollsModel.getToll_fareText());
        tv_ok.setOnClickListener(this);
    }

    private void addRow(String name, String fare) {
        // Inflating against ll_rows with attachToRoot false gives the row LinearLayout params from
        // its parent, while the row is attached only once, by addView below.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_fare_row, ll_rows, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_fare)).setText(fare);
        ll_rows.addView(row);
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
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window is centred, full width and sized to its content; the transparent background
        // lets the layout draw its own shape.
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
