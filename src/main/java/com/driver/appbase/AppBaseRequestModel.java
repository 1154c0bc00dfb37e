/*
 * A common base for the app's web service request models that adds no members.
 */
package com.driver.appbase;

import com.obvavo.retrofitwrapper.WebServiceBaseRequestModel;

public class AppBaseRequestModel extends WebServiceBaseRequestModel {
}
