/*
 * Backs the suggestion list in the rating dialog: each row shows one string and a check box whose
 * state comes from a map of selected texts keyed by position. RatingDialog toggles entries with
 * setIsSelected on each tap and reads the same map back through getIsSelected when it submits.
 */
package com.driver.ui.main.dialog.rating.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiderSuggesstionAdapter extends BaseRecycleAdapter {

    private List<String> list;
    private Context context;

    /**
     * Keys are row positions and values are the row text; a position is present only while its row
     * is checked.
     */
    private Map<Integer,String> isSelected = new HashMap<>();

    public RiderSuggesstionAdapter(Context context, List<String> list) {
        isForDesign = false;
        this.context = context;
        this.list = list;
    }

    public Map<Integer, String> getIsSelected() {
        return isSelected;
    }

    /**
     * Toggles membership: a first tap on position 1 stores list.get(1), and a second tap removes
     * it. Callers must refresh the rows themselves.
     */
    public void setIsSelected(int position) {

        if (!isSelected.containsKey(position)) {
            isSelected.put(position,list.get(position));
        }else {
            isSelected.remove(position);
        }

    }

    @Override
    public BaseViewHolder getViewHolder() {

        View view = inflateLayout(R.layout.item_driver_suggestion);

        BaseViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }


    @Override
    public int getDataCount() {
        // A null list gives zero rows.
        return list == null ? 0:list.size();
    }

    public class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {

        private CheckBox    check_box;
        private TextView    tv_text;

        public ViewHolder(View v) {
            super(v);

            check_box = v.findViewById(R.id.check_box);
            tv_text = v.findViewById(R.id.tv_text);

        }

        @Override
        public void setData(int position) {

            if (list == null) {
                return;
            }

            String text = list.get(position);

            tv_text.setText(text);

            // Both branches set the check box, because a recycled holder would otherwise keep the
            // previous row's checked state.
            if (isSelected.containsKey(position)) {
                check_box.setChecked(true);
            }else {
                check_box.setChecked(false);
            }

        }
    }
}
