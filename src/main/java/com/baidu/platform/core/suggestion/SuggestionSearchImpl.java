/*
 * Runs a suggestion search by building a fresh task for each call and sending a request made from
 * the given option. The task's callback passes each result to whatever listener is registered at
 * that moment.
 */
package com.baidu.platform.core.suggestion;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.platform.base.BaseSearch;
import com.baidu.platform.base.SearchResultCallback;
import com.baidu.platform.base.SearchType;

public class SuggestionSearchImpl extends BaseSearch implements ISuggestionSearch {

    private OnGetSuggestionResultListener listener = null;

    @Override
    public boolean search(SuggestionSearchOption option) {
        // Each call replaces the inherited task, so the callback is set on the new task before the
        // request goes out.
        task = new SuggestionTask();
        // forward parsed results to the registered listener, if any
        task.setCallback(new SearchResultCallback<SuggestionResult>() {
            @Override
            public void onResult(SuggestionResult result) {
                // The listener is read when the result arrives, not when the search starts, so
                // clearing it before then drops that result.
                if (SuggestionSearchImpl.this.listener != null) {
                    SuggestionSearchImpl.this.listener.onGetSuggestionResult(result);
                }
            }
        });
        task.setSearchType(SearchType.SUGGESTION_SEARCH_TYPE);
        return sendRequest(new SuggestionRequest(option));
    }

    @Override
    public void setListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        // Later results are still parsed but go nowhere until setListener is called again.
        listener = null;
    }

}
