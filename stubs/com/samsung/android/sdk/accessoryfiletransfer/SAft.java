// Stand-in for the accessory SDK's file transfer package entry: initialising always succeeds.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAft {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
