/*
 * Search hits for a keyword in one room, tagged with a sequence number; items starts empty.
 */
package me.brararo.zmusic.protocol;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultModel {
    public String roomId;
    public String keyword;
    public int seq;
    public final List<SearchResultItemModel> items = new ArrayList<SearchResultItemModel>();
}
