/*
 * Shows a booking's loading and unloading charges in a cancelable, centered dialog. The caller
 * sets the heading with setTitle and the booking with setBookCabModel before the view is
 * initialized, because initializeComponent reads both once to fill the text views and does not
 * refresh them later. The OK button, a back press or a tap outside the dialog closes it.
 */
package com.driver.ui.main.dialog.loadingfare;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.model.FareModel;

public class LoadingFaresDialog extends AppBaseDialogFragment {

    private TextView tvLoadingFare;
    private TextView tvUnLoadingFare;
    private TextView tvTotalLoadingFare;
    private TextView tv_texi_brand_name;
    private TextView tv_ok;

    BookCabModel bookCabModel;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        tvLoadingFare = (TextView) getView().findViewById(R.id.tvLoadingFare);
        tvUnLoadingFare = (TextView) getView().findViewById(R.id.tvUnLoadingFare);
        tvTotalLoadingFare = (TextView) getView().findViewById(R.id.tvTotalLoadingFare);
        tv_texi_brand_name = (TextView) getView().findViewById(R.id.tv_texi_brand_name);
        tv_ok = (TextView) getView().findViewById(R.id.tv_ok);
        // Set regardless of the booking, so the heading appears even when no fare data exists.
        tv_texi_brand_name.setText(title);
        // Without a booking or its fare, the three fare fields keep whatever text the layout
        // defines.
        if (bookCabModel != null && bookCabModel.getFare() != null) {
            FareModel fareModel = bookCabModel.getFare();
            // Each line joins the currency symbol, the fare and the minutes; for example a fare of
            // 50 with a loading time of 10 gives the symbol followed by "50 / 10 Min ", trailing
            // space included.
            tvLoadingFare.setText(currency_symbol + fareModel.getLoading_time_fare() + " / " + String.valueOf(bookCabModel.getLoading_time()) + " Min ");
            tvUnLoadingFare.setText(currency_symbol + fareModel.getUnloading_time_fare() + " / " + String.valueOf(bookCabModel.getUnloading_time()) + " Min ");
            // The total is shown as the fare model gives it and is not computed from the two lines
            // above.
            tvTotalLoadingFare.setText(currency_symbol + fareModel.getTotal_loading_fare());
        }
        tv_ok.setOnClickListener(this);
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_loading_fare;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.BadeDialogStyle;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back presses and outside taps both dismiss this dialog, so no listener is needed to
        // close it.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
