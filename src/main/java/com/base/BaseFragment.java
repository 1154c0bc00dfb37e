package com.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.driver.appbase.AppBaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Base for the app's fragments. The layout of getLayoutResourceId() is inflated once per fragment
 * instance and kept: when the fragment comes back from the back stack its view is created again
 * from that same layout, so the fields set in initializeComponent stay valid.
 * <p>
 * Order: onCreateView inflates (first time only), then onViewCreated calls initializeComponent()
 * the first time, or reInitializeComponent() when the kept view is shown again, and then tells an
 * AppBaseActivity host through onCreateViewFragment(this). onDestroyView tells it through
 * onDestroyViewFragment(this).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Outlives onDestroyView, so one fragment instance keeps one view tree across trips through
     * the back stack.
     */
    private View rootView;
    /**
     * Kept per instance: a fragment rebuilt by the system is a new instance, so it inflates again
     * and runs initializeComponent again.
     */
    private boolean componentInitialized;

    public abstract int getLayoutResourceId();

    /**
     * Called once, when the fragment's view first exists, so getView() can be used here.
     */
    public abstract void initializeComponent();

    /**
     * Called instead of initializeComponent when the kept view is created again, i.e. the
     * fragment comes back from the back stack after being replaced.
     */
    public abstract void reInitializeComponent();

    /**
     * Hook for the host: MainActivity calls it on the top fragment after the back stack changed.
     */
    public void viewCreateFromBackStack() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // container only supplies layout params; the fragment manager attaches the view
            // itself.
            rootView = inflater.inflate(getLayoutResourceId(), container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            // The view of an earlier attachment may still sit in its old container.
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // A view that still had a parent would make the container's addView throw
        // IllegalStateException.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!componentInitialized) {
            componentInitialized = true;
            // The flag is set first, so initializeComponent runs at most once per instance.
            initializeComponent();
        } else {
            // Fields set in initializeComponent still point into the kept view.
            reInitializeComponent();
        }
        // The host hears of the fragment only after its setup. Hosts that are not an
        // AppBaseActivity are skipped.
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).onCreateViewFragment(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).onDestroyViewFragment(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public FragmentManager getChildFm() {
        return getChildFragmentManager();
    }

    /**
     * Container of the child fragments; fragments hosting children override it.
     */
    public int getFragmentContainerResourceId(Fragment fragment) {
        // View.NO_ID is -1. changeChildFragment passes whatever this returns as the container.
        return View.NO_ID;
    }

    /**
     * Child twin of AppBaseActivity.changeFragment: isAddFragment puts the transaction on the
     * child back stack, isRemoveCurrentFragment replaces the current child instead of adding on
     * top. backstack is kept for the callers' signature (they pass 0).
     */
    public void changeChildFragment(Fragment fragment, boolean isAddFragment, boolean isRemoveCurrentFragment,
                                    int backstack, boolean isAllowingStateLoss) {
        // The simple class name is the tag. Two instances of one class share it, and a tag lookup
        // finds only one of them.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getChildFm().beginTransaction();
        if (isRemoveCurrentFragment) {
            // replace removes every child in that container, not only the top one.
            transaction.replace(getFragmentContainerResourceId(fragment), fragment, tag);
        } else {
            transaction.add(getFragmentContainerResourceId(fragment), fragment, tag);
        }
        if (isAddFragment) {
            transaction.addToBackStack(tag);
        }
        if (isAllowingStateLoss) {
            // commit throws IllegalStateException once the state is saved. This commits anyway,
            // and the change may be lost on restore.
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public LinearLayoutManager getVerticalLinearLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public GridLayoutManager getGridLayoutManager(int spanCount) {
        return new GridLayoutManager(getContext(), spanCount);
    }

    /**
     * Two decimals rounded half up, as AppBaseModel formats: 2.5 gives "2.50".
     */
    public String getValidDecimalFormat(float value) {
        // Float.toString gives the float's shortest decimal: 2.675f becomes "2.675" and rounds to
        // "2.68", while the exact binary value would give "2.67". NaN or infinity throws
        // NumberFormatException.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            // With nothing focused, the fragment's root supplies the window token.
            view = getView();
        }
        hideKeyboard(view);
    }

    public void hideKeyboard(View view) {
        if (view == null || getContext() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isValidActivity() {
        // isAdded is checked as well, because the activity can outlive the fragment's attachment.
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    public boolean isValidObject(Object object) {
        return object != null;
    }

    public boolean isValidString(String string) {
        return string != null && !string.trim().isEmpty();
    }

    public void printLog(String message) {
        if (message != null) {
            Log.d(getClass().getSimpleName(), message);
        }
    }
}
