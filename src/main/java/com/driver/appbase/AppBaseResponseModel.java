/*
 * A common base for the app's web service response models that adds no members.
 */
package com.driver.appbase;

import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;

public class AppBaseResponseModel extends WebServiceBaseResponseModel {
}
