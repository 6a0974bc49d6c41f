/*
 * Kinds of search; suggestion search is the only one here.
 */
package com.baidu.platform.base;

public enum SearchType {
    SUGGESTION_SEARCH_TYPE
}
