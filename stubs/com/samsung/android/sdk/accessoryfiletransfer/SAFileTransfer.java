// Stand-in for the accessory SDK's file transfer: files go between this machine's folders and
// the stand-in watch's folder. Each transfer runs later on the main looper and reports to the
// listener; offer is the watch's side of a transfer to the phone.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SAFileTransfer {

    private static final int ERROR_PEER_REJECTED = 4;
    private static final int ERROR_FAILED = 8;
    private static final int ERROR_CANCELLED = 9;
    private static final Map<SAAgent, SAFileTransfer> TRANSFERS = new WeakHashMap<>();

    private final EventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, File> offers = new HashMap<>();
    private final Set<Integer> pending = new HashSet<>();
    private int lastId;

    public interface EventListener {
        void onProgressChanged(int transId, int progress);

        void onTransferCompleted(int transId, String fileName, int errorCode);

        void onTransferRequested(int transId, String fileName);

        void onCancelAllCompleted(int errorCode);
    }

    public SAFileTransfer(SAAgent agent, EventListener listener) {
        this.listener = listener;
        TRANSFERS.put(agent, this);
    }

    /** Sends the file to the peer's folder; throws when the file can't be read. */
    public int send(SAPeerAgent peerAgent, String fileName) {
        if (peerAgent == null) {
            throw new IllegalArgumentException("No peer agent");
        }
        File file = new File(fileName);
        if (!file.isFile() || !file.canRead()) {
            throw new IllegalArgumentException("Cannot read " + fileName);
        }
        int id = ++lastId;
        start(id, file, new File(peerAgent.getFolder(), file.getName()), fileName, ERROR_PEER_REJECTED);
        return id;
    }

    /** Accepts the file that the peer offered under transId and stores it at destPath. */
    public void receive(int transId, String destPath) {
        start(transId, offers.remove(transId), new File(destPath), destPath, ERROR_FAILED);
    }

    public void cancel(int transId) {
        pending.remove(transId);
    }

    /** The watch offers the file at path to the agent's transfer. */
    public static void offer(SAAgent agent, String path) {
        SAFileTransfer transfer = TRANSFERS.get(agent);
        int id = ++transfer.lastId;
        transfer.offers.put(id, new File(path));
        transfer.listener.onTransferRequested(id, path);
    }

    private void start(int id, File from, File to, String fileName, int failure) {
        pending.add(id);
        handler.post(() -> {
            int errorCode = !pending.remove(id) ? ERROR_CANCELLED : copy(from, to) ? 0 : failure;
            if (errorCode == 0) {
                listener.onProgressChanged(id, 100);
            }
            listener.onTransferCompleted(id, fileName, errorCode);
        });
    }

    private static boolean copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
