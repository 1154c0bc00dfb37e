package com.appupdater;

/**
 * The newest app version published, as the update check reports it.
 */
public class AppUpdatemodal {

    private String version_name;
    private long version_code;

    /**
     * The version name for display, e.g. "v2.1.0"; the version code when there is no name.
     */
    public String getFormatedVersionName() {
        if (version_name == null || version_name.trim().isEmpty()) {
            return "v" + version_code;
        }
        return "v" + version_name.trim();
    }
}
