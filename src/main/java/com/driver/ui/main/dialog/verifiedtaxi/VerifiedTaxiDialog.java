package com.driver.ui.main.dialog.verifiedtaxi;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.TaxiModel;
import com.driver.model.VehicleRunningTypes;
import com.driver.ui.main.dialog.verifiedtaxi.adapter.VerifiedTaxiAdapter;
import com.utilities.ItemClickSupport;

import java.util.List;

/**
 * Dialog to show verified taxi of driver
 */
public class VerifiedTaxiDialog extends AppBaseDialogFragment {

    private static final String TAG = VerifiedTaxiDialog.class.getSimpleName();
    private List<TaxiModel> taxi_list;
    private RecyclerView recycler_view;
    private TextView tv_go, tv_cancel;
    private TaxiSelectedListener taxiSelectedListener;
    private VerifiedTaxiAdapter taxiAdapter;

    /**
     * <h2>getTaxiSelectedListener</h2>
     * this method is used to get current objet of taxi selected listener
     *
     * @return taxi selected listener object
     */
    public TaxiSelectedListener getTaxiSelectedListener() {
        return taxiSelectedListener;
    }

    /**
     * <h2>setTaxiSelectedListener</h2>
     * this method is used to set current objet of taxi selected listener
     *
     * @param taxiSelectedListener object of taxi selected listener
     */
    public void setTaxiSelectedListener(TaxiSelectedListener taxiSelectedListener) {
        this.taxiSelectedListener = taxiSelectedListener;
    }

    /**
     * <h2>getTaxi_list</h2>
     * this method is used to get list of taxi
     *
     * @return list of taxi objects
     */
    public List<TaxiModel> getTaxi_list() {
        return taxi_list;
    }

    /**
     * <h2>setTaxi_list</h2>
     * this method is used to set list of taxi
     *
     * @param taxi_list list of taxi objects
     */
    public void setTaxi_list(List<TaxiModel> taxi_list) {
        this.taxi_list = taxi_list;
    }

    /**
     * this method is used to initialize all the views
     */
    @Override
    public void initializeComponent() {
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        tv_go = (TextView) getView().findViewById(R.id.tv_go);
        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);

        // Cancel always closes the dialog. With a null or empty list no adapter is created and Go
        // gets no click listener; this check also keeps setSelectedTaxiModel(0) from reading an
        // empty list.
        tv_cancel.setOnClickListener(this);
        if ((taxi_list != null) && (taxi_list.size() != 0)) {
            initializeRecyclerView();
            tv_go.setOnClickListener(this);
        }
    }

    /**
     * this method is used to get action of view items to be performed on click
     *
     * @param view view item
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                onCanceled();
                break;
            case R.id.tv_go:
                onTaxiSelected();
                break;
        }
    }

    /**
     * this method is used to cancel dialog
     */
    private void onCanceled() {
        // The dialog is dismissed before the listener is told, so the listener may show another
        // dialog without this one still on screen.
        dismiss();
        if (taxiSelectedListener != null) {
            taxiSelectedListener.onCanceled();
        }
    }

    /**
     * this method is used to initialize recycler view to show list of taxis
     */
    private void initializeRecyclerView() {
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        taxiAdapter = new VerifiedTaxiAdapter(getContext(), taxi_list);
        // The first taxi is preselected, so getSelectedTaxiModel is not null on Go unless the list
        // itself holds a null entry.
        taxiAdapter.setSelectedTaxiModel(0);
        recycler_view.setAdapter(taxiAdapter);
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // A tap anywhere on a row selects that taxi; the adapter redraws every row so only
                // the chosen one shows its running types.
                taxiAdapter.setSelectedTaxiModel(position);
            }
        });
    }

    /**
     * this method is used to pass the selected taxi and running types to the listener
     */
    private void onTaxiSelected() {
        // taxiAdapter is set only when the list was non-empty, and Go is wired only then, so it is
        // never null here.
        TaxiModel selected_taxi_model = taxiAdapter.getSelectedTaxiModel();
        if (selected_taxi_model == null) {
            showCustomToast("Please select taxi");
            return;
        }
        List<VehicleRunningTypes> selected_vehicle_running_type = selected_taxi_model.selected_vehicle_running_type;
        // A taxi with no checked running type is refused; the field is only filled through the
        // running type checkboxes of that taxi's row.
        if ((selected_vehicle_running_type == null) || (selected_vehicle_running_type.size() == 0)) {
            showCustomToast("Please select running type");
            return;
        }

        // Without a listener Go does nothing and the dialog stays open.
        if (taxiSelectedListener != null) {
            dismiss();
            // Types are joined by commas in list order, so checking types "A" then "B" gives
            // "A,B", and a single type gives just "A" with no trailing comma.
            StringBuilder vehicle_running_type = new StringBuilder();
            for (VehicleRunningTypes type : selected_vehicle_running_type) {
                if (vehicle_running_type.length() == 0) {
                    vehicle_running_type.append(type.getType());
                } else {
                    vehicle_running_type.append(",").append(type.getType());
                }
            }
            taxiSelectedListener.onTaxiSelected(vehicle_running_type.toString(), selected_taxi_model);
        }
    }

    /**
     * this method is used to setup the dialog view
     *
     * @param dialog current dialog object
     * @param style  style theme id
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // A window feature has to be requested before the content view is set, otherwise the
        // platform throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.BadeDialogStyle;
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back press and outside touch are both blocked, so only Cancel or a valid Go closes the
        // dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * <h2>getFragmentContainerResourceId</h2>
     * this method is used to get the fragment container id, this dialog has none
     *
     * @return fragment or activity id
     */
    @Override
    public int getFragmentContainerResourceId() {
        // This dialog hosts no child fragments, so -1 marks that there is no container.
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_verified_taxi;
    }

    /**
     * this interface is used for notifying user selected taxi to registered listener
     */
    public interface TaxiSelectedListener {
        /**
         * this interface method is used to notifying user selected taxi
         *
         * @param vehicle_running_type type of vehicle
         * @param selected_taxi        selected taxi model
         */
        void onTaxiSelected(String vehicle_running_type, TaxiModel selected_taxi);

        /**
         * this interface method is used to cancel selecting taxi
         */
        void onCanceled();
    }
}
