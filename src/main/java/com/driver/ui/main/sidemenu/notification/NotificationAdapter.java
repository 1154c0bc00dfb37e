/*
 * Binds each NotificationModel in the list handed to the constructor to one item_notification row.
 * The base adapter calls getViewHolder to create rows, getDataCount for the size and
 * setData(position) to fill each row. The list is held by reference, so the fragment appends to it
 * and only notifies the adapter.
 */
package com.driver.ui.main.sidemenu.notification;

import android.view.View;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;

import java.util.List;

/**
 * Rows of the notification list: title, message and time of each notification.
 */
public class NotificationAdapter extends BaseRecycleAdapter {

    private List<NotificationModel> notificationList;

    public NotificationAdapter(List<NotificationModel> notificationList) {
        this.notificationList = notificationList;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_notification));
    }

    @Override
    public int getDataCount() {
        // Follows the shared list directly, so the list must never be null.
        return notificationList.size();
    }

    private class ViewHolder extends BaseViewHolder {
        private TextView tv_title;
        private TextView tv_message;
        private TextView tv_time;

        public ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_message = view.findViewById(R.id.tv_message);
            tv_time = view.findViewById(R.id.tv_time);
        }

        @Override
        public void setData(int position) {
            // Visibility is set in both branches because rows are recycled: a row that hid the
            // title for one item must show it again for the next.
            NotificationModel notificationModel = notificationList.get(position);
            // A notification without a title shows only its message.
            if (isValidString(notificationModel.getTitle())) {
                tv_title.setText(notificationModel.getTitle());
                updateViewVisibitity(tv_title, View.VISIBLE);
            } else {
                updateViewVisibitity(tv_title, View.GONE);
            }
            tv_message.setText(notificationModel.getMessage());
            tv_time.setText(notificationModel.getNoti_timeText());
        }
    }
}
