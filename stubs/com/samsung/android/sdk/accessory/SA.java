// Stand-in for the accessory SDK's package entry: this machine stands in for a phone that has
// the accessory package, so initialising always succeeds and is logged.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

    public void initialize(Context context) throws SsdkUnsupportedException {
        Log.i("SA", "accessory package initialized for " + context.getPackageName());
    }
}
