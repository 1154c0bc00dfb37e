/*
 * Side-menu fragment that supplies the offers layout to its base class and does no setup of its
 * own.
 */
package com.driver.ui.main.sidemenu;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;

public class OffersFragment extends AppBaseFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_offers;
    }

    @Override
    public void initializeComponent() {

    }
}
