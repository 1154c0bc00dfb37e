/*
 * Declares a one-method callback that receives an integer version during migration.
 */
package com.driver.database;

public interface OnMigrationListener {
    void onMigrate(int oldVersion);
}
