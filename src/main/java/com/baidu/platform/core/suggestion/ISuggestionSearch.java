/*
 * The suggestion search contract: start a search from an option, and set or clear the listener for
 * its results.
 */
package com.baidu.platform.core.suggestion;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

public interface ISuggestionSearch {
    boolean search(SuggestionSearchOption option);

    void setListener(OnGetSuggestionResultListener listener);

    void clearListener();
}
