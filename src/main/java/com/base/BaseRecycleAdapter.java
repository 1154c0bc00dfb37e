package com.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.utilities.ItemClickSupport;

/**
 * RecyclerView adapter whose subclasses only supply hooks: getDataCount() rows, holders from
 * getViewHolder (with or without the view type), and the type of a row from getViewType.
 * Each row is bound through its holder's setData(position).
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    public boolean isForDesign = false;

    /**
     * Set on attach and null before, so inflateLayout and performItemClick need an attached
     * adapter. With several RecyclerViews, the last one attached wins.
     */
    private RecyclerView recyclerView;

    public abstract int getDataCount();

    public abstract BaseViewHolder getViewHolder();

    /**
     * Adapters with more than one row type override this; the default ignores the type.
     */
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder();
    }

    public int getViewType(int position) {
        return 0;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Inflates a row layout for the RecyclerView this adapter is attached to.
     */
    public View inflateLayout(int layoutResId) {
        // The parent gives the row RecyclerView layout params; it is not attached, since
        // RecyclerView adds rows itself.
        return LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The no-argument getViewHolder receives neither parent nor viewType.
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only the position is passed; the holder looks up its row by it.
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Inner, not static, so holders reach the adapter's recyclerView. They are created from within
     * the adapter or with adapter.new.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(int position);

        public Context getContext() {
            return itemView.getContext();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Reports a click on a view of this row to the ItemClickSupport listener of the adapter's
         * RecyclerView, which receives the clicked view itself and can tell views apart by id.
         */
        public void performItemClick(int position, View view) {
            // The position is passed on as given, not read from the holder.
            ItemClickSupport.performItemClick(recyclerView, position, view);
        }

        public boolean isValidObject(Object object) {
            return object != null;
        }

        public boolean isValidString(String string) {
            return string != null && !string.trim().isEmpty();
        }

        public void updateViewVisibitity(View view, int visibility) {
            // Null views are ignored, and an unchanged visibility is not set again.
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Footer row shown while more data is loading; it has nothing to bind.
     */
    public class LoadMoreViewHolder extends BaseViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(int position) {

        }
    }
}
