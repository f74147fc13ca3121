/*
 * Notification payload with a severity byte (0 info, 1 warn, 2 error), two texts, a category and a
 * sequence number; level defaults to info.
 */
package me.brararo.zmusic.protocol;

public final class ToastModel {
    public static final byte LEVEL_INFO = 0;
    public static final byte LEVEL_WARN = 1;
    public static final byte LEVEL_ERROR = 2;

    public byte level = LEVEL_INFO;
    public String category;
    public String message;
    public String subMessage;
    public int seq;
}
