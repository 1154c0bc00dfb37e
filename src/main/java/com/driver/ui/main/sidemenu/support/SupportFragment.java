package com.driver.ui.main.sidemenu.support;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;

/**
 * Side-menu screen that tells the driver where to get help; it only supplies its layout, and the
 * toolbar title comes from ToolBarHelper.
 */
public class SupportFragment extends AppBaseFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_support;
    }

    /**
     * The layout is static, so there are no views to bind.
     */
    @Override
    public void initializeComponent() {

    }
}
