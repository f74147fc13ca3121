/*
 * Sequence-numbered list of room entries; the final list starts empty and is filled in place.
 */
package me.brararo.zmusic.protocol;

import java.util.ArrayList;
import java.util.List;

public final class RoomDirectoryModel {
    public int seq;
    public final List<RoomDirectoryItemModel> rooms = new ArrayList<RoomDirectoryItemModel>();
}
