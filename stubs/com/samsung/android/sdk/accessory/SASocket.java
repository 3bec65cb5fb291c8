// Stand-in for the accessory SDK's socket: joined to one peer, to which send hands the bytes.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {

    SAPeerAgent peerAgent;

    protected SASocket(String name) {
    }

    public void send(int channelId, byte[] data) throws IOException {
        SAPeerAgent peer = peerAgent;
        if (peer == null) {
            throw new IOException("Socket is not connected");
        }
        peer.receive(data);
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
