/*
 * Shows a list of items as tappable text rows, one per item, with each row's text taken from the
 * item's toString(). The base adapter asks getDataCount for the row count and getViewHolder for
 * each row holder, and setData binds a row by position. A tap is passed to performItemClick with
 * the row's position.
 */
package com.driver.ui.signup.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;

import java.util.List;

public class DataAdapter<T> extends BaseRecycleAdapter {

    private static final String TAG = DataAdapter.class.getSimpleName();

    private List<T> dataList = null;

    public DataAdapter(List<T> items) {
        this.dataList = items;
    }

    @Override
    public BaseRecycleAdapter.BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_text_view));


    }

    @Override
    public int getDataCount() {
        // A null list is counted as zero rows, the same as an empty one.
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        }
        return 0;
    }

    private class ViewHolder extends BaseRecycleAdapter.BaseViewHolder {
        private TextView tv_name;
        private RelativeLayout rl_view;

        public ViewHolder(View v) {
            super(v);
            this.tv_name = v.findViewById(R.id.tv_rider_name);
            this.rl_view = v.findViewById(R.id.rl_view);

        }

        @Override
        public void setData(int position) {
            // The text comes from toString(), so T needs a readable toString for the row to make
            // sense.
            this.tv_name.setText(dataList.get(position).toString());
            // The row position is kept in the view's tag so that onClick can read it back and pass
            // it on as an Integer.
            rl_view.setTag(position);
            rl_view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            performItemClick((Integer) rl_view.getTag(), v);
        }
    }

}
