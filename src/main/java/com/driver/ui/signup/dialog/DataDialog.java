/*
 * A generic picker. The caller supplies the list, the title and the listener through the setters
 * and then shows the dialog. initializeComponent sets the title, builds a vertical RecyclerView
 * with a DataAdapter over the list, and uses ItemClickSupport to forward each tapped position to
 * the listener. The dialog never maps that position back to an item, so the caller indexes its own
 * list. setupDialog centres the window at full width and lets back or a tap outside close it.
 */
package com.driver.ui.signup.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.ui.signup.adapter.DataAdapter;
import com.utilities.ItemClickSupport;

import java.util.List;

/**
 * Picker that lists the items under a title, each shown by its toString(), and reports the
 * position of the tapped item to the listener. The caller dismisses the dialog.
 */
public class DataDialog<T> extends AppBaseDialogFragment {

    private TextView tv_title;
    private RecyclerView recycler_view;

    /**
     * Handed to DataAdapter without a copy. The reported position indexes this same list, so the
     * caller should keep it unchanged while the dialog is open.
     */
    private List<T> dataList;
    private String title;
    private OnItemSelectedListener onItemSelectedListener;

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must be set before any item can be tapped, because the click handler calls it without a null
     * check.
     */
    public void setOnItemSelectedListeners(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_data;
    }

    /**
     * The setters must be called before the dialog is shown; the list is read once here.
     */
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        tv_title = getView().findViewById(R.id.tv_title);
        recycler_view = getView().findViewById(R.id.recycler_view);

        tv_title.setText(title);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setAdapter(new DataAdapter<>(dataList));
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // position is the adapter position that ItemClickSupport reports; the dialog
                // itself does nothing else with the tap.
                onItemSelectedListener.onItemSelectedListener(position);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Centred, as tall as its content and as wide as the screen, over a transparent background
        // so that the layout draws its own shape.
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back or a tap outside closes the picker without a choice.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Receives the position of the tapped row, counted from 0 in the list given to setDataList.
     */
    public interface OnItemSelectedListener {
        void onItemSelectedListener(int position);
    }
}
