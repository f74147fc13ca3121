/*
 * Action on a room, with one numeric and one string argument.
 */
package me.brararo.zmusic.protocol;

public final class RoomActionModel {
    public String roomId;
    public String action;
    public long longArg;
    public String strArg;
    public int seq;
}
