/*
 * Shows a list of user documents as rows, each with an image, a progress bar and a name.
 * getViewHolder inflates one row, getDataCount sizes the list, and setData binds the entry at a
 * given position from the list passed to the constructor. Clicks pass the clicked view's Integer
 * tag to performItemClick as the position.
 */
package com.driver.ui.main.sidemenu.profile.additionaldocs.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.UserDocumentModel;

import java.util.List;

public class AddtionalDocumentAdapter extends BaseRecycleAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so later changes to the caller's list show up the next time
     * the rows are counted and bound.
     */
    private List<UserDocumentModel> list;

    public AddtionalDocumentAdapter(Context context, List<UserDocumentModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.iteam_addtional_docs));
    }

    @Override
    public int getDataCount() {
        // Read from the list on every call, so an empty list gives no rows and a null list throws.
        return list.size();
    }

    private class ViewHolder extends BaseViewHolder {
      private ImageView iv_pan_image;
        ProgressBar pb_image;
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pan_image= itemView.findViewById(R.id.iv_pan_image);
            pb_image= itemView.findViewById(R.id.pb_image);
            tv_name= itemView.findViewById(R.id.tv_name);
        }


        @Override
        public void setData(int position) {
             UserDocumentModel data = list.get(position);
            // An entry that fails isValidObject leaves the row's views unbound.
            if(!isValidObject(data))return;

            // loadImage casts the context to AppBaseActivity, so this adapter needs an activity
            // context. It shows ic_vehicle as the placeholder image.
            String imageurl = data.getImage();

            ((AppBaseActivity)getContext()).loadImage(getContext(),iv_pan_image,pb_image, imageurl, R.mipmap.ic_vehicle);
            tv_name.setText(data.getName());
        }


        @Override
        public void onClick(View view) {
            // Expects an Integer tag on the view. A missing tag or a tag of another type throws.
            performItemClick((Integer) view.getTag(), view);
        }
    }

}
