package com.renleto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives what RenleToService delivers: the result code (200 success, 201 request failed, 301 nothing
 * usable in the answer) and the AddressFetchModel under RenleToService.Constants.LOCATION_DATA_EXTRA.
 */
public abstract class AddressResultReceiver extends ResultReceiver {

    public AddressResultReceiver(Context context, Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Without the app class loader the Bundle may fail to unparcel AddressFetchModel.
        resultData.setClassLoader(AddressFetchModel.class.getClassLoader());
        AddressFetchModel addressFetchModel = resultData.getParcelable(RenleToService.Constants.LOCATION_DATA_EXTRA);
        // Success needs both result code 200 and the model's own success flag.
        onAddressFetch(resultCode == 200 && addressFetchModel.isSuccess(), addressFetchModel);
    }

    public abstract void onAddressFetch(boolean isSuccess, AddressFetchModel addressFetchModel);
}
