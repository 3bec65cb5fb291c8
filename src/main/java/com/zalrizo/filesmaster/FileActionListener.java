/*
 * Callbacks for file transfer events: progress, completion, incoming requests and errors with a
 * code.
 */
package com.zalrizo.filesmaster;

public interface FileActionListener {

    void onProgress(long percentTransferred);

    void onTransferComplete(String fileName);

    void onTransferRequested(int fileSize, String fileName);

    void onError(String message, int code);
}
