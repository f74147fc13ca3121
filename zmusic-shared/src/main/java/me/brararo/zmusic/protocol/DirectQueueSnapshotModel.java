package me.brararo.zmusic.protocol;

import java.util.ArrayList;
import java.util.List;

public final class DirectQueueSnapshotModel {
    /**
     * Play modes; the names modeToString gives are the ones DIRECT_PLAYLIST_TYPE sends.
     */
    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_LOOP_ALL = 1;
    public static final byte MODE_RANDOM = 2;
    public static final byte MODE_SINGLE = 3;

    public byte mode = MODE_NORMAL;
    /**
     * 0-based position in items.
     */
    public int currentIndex;
    /**
     * Final and created empty, so items is never null.
     */
    public final List<Item> items = new ArrayList<Item>();
    public String playlistName;

    /**
     * One queued song; either string may be null.
     */
    public static final class Item {
        public String title;
        public String artist;
    }

    /**
     * Cycles normal, loop_all, random, single and back; an unknown mode gives normal.
     */
    public static byte nextMode(byte mode) {
        switch (mode) {
            case MODE_NORMAL:
                return MODE_LOOP_ALL;
            case MODE_LOOP_ALL:
                return MODE_RANDOM;
            case MODE_RANDOM:
                return MODE_SINGLE;
            default:
                return MODE_NORMAL;
        }
    }

    /**
     * Unknown modes give "normal".
     */
    public static String modeToString(byte mode) {
        switch (mode) {
            case MODE_LOOP_ALL:
                return "loop_all";
            case MODE_RANDOM:
                return "random";
            case MODE_SINGLE:
                return "single";
            default:
                return "normal";
        }
    }

    /**
     * Short label for the queue screen; unknown modes show as normal.
     */
    public static String modeDisplay(byte mode) {
        switch (mode) {
            case MODE_LOOP_ALL:
                return "列表循环";
            case MODE_RANDOM:
                return "随机播放";
            case MODE_SINGLE:
                return "单曲循环";
            default:
                return "顺序播放";
        }
    }
}
