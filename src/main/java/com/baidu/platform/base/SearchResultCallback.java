/*
 * Takes one finished search result; SuggestionTask hands its parsed SuggestionResult here.
 */
package com.baidu.platform.base;

public interface SearchResultCallback<T> {
    void onResult(T result);
}
