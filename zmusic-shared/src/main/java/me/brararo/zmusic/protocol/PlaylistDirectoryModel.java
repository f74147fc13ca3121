/*
 * Carries a scope, platform, and playlist summaries; the list starts empty.
 */
package me.brararo.zmusic.protocol;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistDirectoryModel {
    public String scope;
    public String platform;
    public List<PlaylistSummaryItemModel> items = new ArrayList<>();
}
