/*
 * Hosts two tabs, completed and cancelled trips, in a ViewPager tied to a TabLayout. Selecting a
 * tab tells that tab's fragment to set up its swipe-refresh layout. The first tab gets the same
 * call once, after the first layout, because showing the initial page fires no page-change
 * callback.
 */
package com.driver.ui.main.sidemenu.my_trips;

import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.ViewPagerAdapter;
import com.driver.ui.main.sidemenu.my_trips.cancelled.CancelledTabFragment;
import com.driver.ui.main.sidemenu.my_trips.completed.CompletedTabFragment;
import com.google.android.material.tabs.TabLayout;

public class MyTripsFragment extends AppBaseFragment {

    private TabLayout tab_layout;
    private ViewPager view_pager;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_my_trips;
    }

    @Override
    public void initializeComponent() {
        tab_layout = (TabLayout) getView().findViewById(R.id.tab_layout);
        view_pager = (ViewPager) getView().findViewById(R.id.view_pager);

        setupViewPager();

        // Deferred to the first layout so the pager and its child fragments exist; the listener
        // removes itself so this runs only once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onPageChangeListener.onPageSelected(0);
            }
        });
    }

    /**
     * Declared as a field initializer, so it already exists when initializeComponent registers it.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions follow the order of the addFrag calls in setupViewPager: 0 is completed
            // and 1 is cancelled.
            switch (position) {
                case 0:
                    getCompletedBookingDetails();
                    break;
                case 1:
                    getCancelledBookingDetails();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private ViewPagerAdapter viewPagerAdapter;

    private void setupViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // This order must match the indexes and casts in getCompletedBookingDetails and
        // getCancelledBookingDetails, or those casts fail.
        viewPagerAdapter.addFrag(new CompletedTabFragment(), "Completed");
        viewPagerAdapter.addFrag(new CancelledTabFragment(), "Cancelled");
        view_pager.setAdapter(viewPagerAdapter);

        tab_layout.setupWithViewPager(view_pager);

        view_pager.addOnPageChangeListener(onPageChangeListener);
    }

    public void getCompletedBookingDetails() {
        ((CompletedTabFragment) viewPagerAdapter.getItem(0)).setupSwipeRefreshLayout();
    }

    public void getCancelledBookingDetails() {
        ((CancelledTabFragment) viewPagerAdapter.getItem(1)).setupSwiperefreshLayout();
    }
}
