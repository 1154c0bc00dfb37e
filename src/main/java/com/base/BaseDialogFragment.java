package com.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base for the app's dialog fragments. The layout of getLayoutResourceId() becomes the fragment's
 * view, which DialogFragment puts into the dialog; initializeComponent() runs once that view
 * exists, so getView() can be used there.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public abstract int getLayoutResourceId();

    /**
     * Container for child fragments; -1 when the dialog has none.
     */
    public abstract int getFragmentContainerResourceId();

    public abstract void initializeComponent();

    /**
     * Default look for dialogs that only adjust it: no title and a transparent window, so the
     * layout's own background shows. Dialogs with their own setupDialog may skip this.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // With no super call, the style argument is not applied here. This runs before the view is
        // put into the dialog, which the title request needs.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the view to the dialog itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, once getView() returns this view.
        initializeComponent();
    }
}
