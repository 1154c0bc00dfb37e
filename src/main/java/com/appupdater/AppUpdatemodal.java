package com.appupdater;

/**
 * The newest app version published, as the update check reports it.
 */
public class AppUpdatemodal {

    /**
     * Filled by Gson from the reply's "version_name" key; there is no setter.
     */
    private String version_name;

    /**
     * The version name for display, e.g. "v2.1.0".
     */
    public String getFormatedVersionName() {
        return "v" + version_name;
    }
}
