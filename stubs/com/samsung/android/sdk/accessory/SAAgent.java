// Stand-in for the accessory SDK's agent: a service that makes one socket of its socket class
// for each peer that it connects to, and answers through its callbacks.
package com.samsung.android.sdk.accessory;

import android.app.Service;

import java.lang.reflect.Constructor;

public abstract class SAAgent extends Service {

    private final Class<? extends SASocket> socketClass;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    private void connect(SAPeerAgent peerAgent) {
        SASocket socket;
        try {
            // An inner socket class takes its agent as the constructor's one argument.
            Constructor<?> constructor = socketClass.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            socket = (SASocket) (constructor.getParameterCount() == 0
                    ? constructor.newInstance() : constructor.newInstance(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + socketClass.getName(), e);
        }
        peerAgent.attach(this, socket);
        onServiceConnectionResponse(peerAgent, socket, 0);
    }
}
