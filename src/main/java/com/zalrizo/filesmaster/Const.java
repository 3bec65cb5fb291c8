/*
 * Shared constants: a file-category enum, a splash delay, a newline string and the folder name for
 * received files.
 */
package com.zalrizo.filesmaster;

/**
 * Static application constants
 */
public final class Const {
    public enum FileType {
        FILE_TYPE_IMAGE,
        FILE_TYPE_VIDEO,
        FILE_TYPE_AUDIO,
        FILE_TYPE_DOCUMENT,
        FILE_TYPE_UNKNOWN
    }

    public static final int SPLASH_TIME = 3000;
    public static final String NL = "\n";
    public static final String receivedFileFolder = "Filesmaster";
}
