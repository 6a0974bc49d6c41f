/*
 * Holds a search's error code, NO_ERROR unless set otherwise, and a list of suggestions that
 * starts empty.
 */
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions a search found, or the error that kept it from finding any.
 */
public class SuggestionResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR, SEARCH_SERVER_INTERNAL_ERROR
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public double latitude;
        public double longitude;
    }

    public ERRORNO error = ERRORNO.NO_ERROR;

    private final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

    public SuggestionResult() {
    }

    public SuggestionResult(ERRORNO error) {
        this.error = error;
    }

    /**
     * Returns the live list rather than a copy, so whoever fills the result adds to it here.
     */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
