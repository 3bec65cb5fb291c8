// Stand-in for the watch, a device: it keeps the messages that reach it as text and the files
// sent to it in its own folder, and can ask to connect, send a message, offer a file and drop
// the connection.
package com.samsung.android.sdk.accessory;

import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SAPeerAgent {

    private final String peerId;
    private final String appName;
    private final File folder;
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private SAAgent agent;
    private SASocket socket;

    public SAPeerAgent(String peerId, String appName, File folder) {
        this.peerId = peerId;
        this.appName = appName;
        this.folder = folder;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getAppName() {
        return appName;
    }

    /** The watch's folder, where the files sent to it are kept. */
    public File getFolder() {
        return folder;
    }

    /** The messages that reached the watch, in the order they arrived. */
    public BlockingQueue<String> getMessages() {
        return messages;
    }

    public void requestServiceConnection(SAAgent agent) {
        agent.onServiceConnectionRequested(this);
    }

    public void sendMessage(int channelId, String message) {
        socket.onReceive(channelId, message.getBytes(StandardCharsets.UTF_8));
    }

    /** Offers the file at path to the phone. */
    public void offerFile(String path) {
        SAFileTransfer.offer(agent, path);
    }

    public void dropConnection(int reason) {
        SASocket lost = socket;
        socket.peerAgent = null;
        socket = null;
        lost.onServiceConnectionLost(reason);
    }

    void attach(SAAgent agent, SASocket socket) {
        this.agent = agent;
        this.socket = socket;
        socket.peerAgent = this;
    }

    void receive(byte[] data) {
        messages.add(new String(data, StandardCharsets.UTF_8));
    }
}
