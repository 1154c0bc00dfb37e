/*
 * Builds a two-tab pager, Today and History, and tells the selected tab's fragment to load its
 * data. ViewPager does not fire onPageSelected for the page shown first, so a one-shot
 * global-layout listener calls the handler for tab 0 after the first layout pass. The adapter
 * holds the shared state: the page-change code reads its items at positions 0 and 1 and casts them
 * back to the tab fragment types. The order of the addFrag calls must therefore match the switch
 * cases.
 */
package com.driver.ui.main.sidemenu.earnings;

import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.ViewPagerAdapter;
import com.driver.ui.main.sidemenu.earnings.searchpayout.SearchPayoutTabFragment;
import com.driver.ui.main.sidemenu.earnings.today.DayPayoutTabFragment;
import com.google.android.material.tabs.TabLayout;

public class EarningsFragment extends AppBaseFragment {

    private static final String TAG = EarningsFragment.class.getSimpleName();
    TabLayout tab_layout;
    ViewPager view_pager;
    ViewPagerAdapter viewPagerAdapter;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 reloads today's payout and position 1 enters the history paging step; any
            // other position is ignored.
            switch (position) {
                case 0:
                    getDriverDayPayout();
                    break;
                case 1:
                    getDriverSearchPayout();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_earnings;
    }

    @Override
    public void initializeComponent() {
        tab_layout = (TabLayout) getView().findViewById(R.id.tab_layout);
        view_pager = (ViewPager) getView().findViewById(R.id.view_pager);
        setupViewPager();
        // Removing the listener inside its own callback makes the initial Today load run once, not
        // on every later layout.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onPageChangeListener.onPageSelected(0);
            }
        });
    }

    private void setupViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getChildFm());
        // Insertion order fixes the tab positions that the page-change switch and the getItem
        // casts in this class depend on.
        viewPagerAdapter.addFrag(new DayPayoutTabFragment(), "Today");
        viewPagerAdapter.addFrag(new SearchPayoutTabFragment(), "History");

        view_pager.setAdapter(viewPagerAdapter);
        tab_layout.setupWithViewPager(view_pager);
        view_pager.addOnPageChangeListener(onPageChangeListener);
    }

    private void getDriverDayPayout() {
        // getItem(0) must return the DayPayoutTabFragment added first; reordering the tabs would
        // make this cast throw.
        DayPayoutTabFragment dayPayoutTabFragment = (DayPayoutTabFragment) viewPagerAdapter.getItem(0);
        dayPayoutTabFragment.driverDayPayout();
    }

    private void getDriverSearchPayout() {
        SearchPayoutTabFragment searchPayoutTabFragment = (SearchPayoutTabFragment) viewPagerAdapter.getItem(1);
        // The first selection of History loads page 1, and later selections request the next page
        // while totalPages allows it.
        searchPayoutTabFragment.setupSwipeRefreshLayout();
    }


}
