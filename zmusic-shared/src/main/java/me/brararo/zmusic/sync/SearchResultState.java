/*
 * Holds the last search result model in a volatile static field; session reset nulls it.
 */
package me.brararo.zmusic.sync;

import lombok.Getter;
import lombok.Setter;

import me.brararo.zmusic.protocol.SearchResultModel;

public final class SearchResultState {
    @Getter
    @Setter
    private static volatile SearchResultModel current;

    private SearchResultState() {
    }

    public static void clear() {
        current = null;
    }
}
