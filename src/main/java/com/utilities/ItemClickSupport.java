package com.utilities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item clicks for a RecyclerView: a tap on a row reports the row view and its adapter position.
 * Adapters whose rows hold their own clickable views report those through
 * {@link #performItemClick(RecyclerView, int, View)}, so the listener can tell them apart by id.
 */
public class ItemClickSupport {

    // One support per RecyclerView; it holds no reference back to the view, so the view can go.
    private static final Map<RecyclerView, ItemClickSupport> supports = new WeakHashMap<>();

    /**
     * One listener per support; setting another replaces it.
     */
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only direct children of the RecyclerView get this listener, so the parent is always
            // that RecyclerView.
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            int position = holder.getAdapterPosition();
            // A row being removed or rebound has no adapter position; such taps are dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            notifyItemClicked(recyclerView, position, v);
        }
    };

    /**
     * Rows get the listener when attached and lose it when detached, so rows held for recycling
     * carry none.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnClickListener(mOnClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            view.setOnClickListener(null);
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        // Rows already attached when the support is added would never see an attach event, so they
        // are wired here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        recyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    /**
     * Adding again to the same RecyclerView returns its existing support, so a new listener
     * replaces the old one.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        // The map is static and shared, and a WeakHashMap is not thread-safe on its own.
        synchronized (supports) {
            ItemClickSupport support = supports.get(recyclerView);
            if (support == null) {
                support = new ItemClickSupport(recyclerView);
                supports.put(recyclerView, support);
            }
            return support;
        }
    }

    /**
     * Reports a click on a view inside a row at position; nothing happens when no support was
     * added to the RecyclerView.
     */
    public static void performItemClick(RecyclerView recyclerView, int position, View view) {
        ItemClickSupport support;
        synchronized (supports) {
            support = supports.get(recyclerView);
        }
        if (support != null) {
            support.notifyItemClicked(recyclerView, position, view);
        }
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    private void notifyItemClicked(RecyclerView recyclerView, int position, View view) {
        // A listener is expected to have been set before the first click.
        mOnItemClickListener.onItemClicked(recyclerView, position, view);
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
