package com.baidu.mapapi.search.sug;

/**
 * What a suggestion search asks for: the keyword, the city it is about, and whether the answers
 * must stay inside that city.
 */
public class SuggestionSearchOption {
    public String mKeyword;
    public String mCity;
    public boolean mCityLimit;

    /**
     * Each setter returns this so calls chain, e.g. keyword(k).city(c).citylimit(true); mCityLimit
     * defaults to false.
     */
    public SuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        mCity = city;
        return this;
    }

    public SuggestionSearchOption citylimit(boolean cityLimit) {
        mCityLimit = cityLimit;
        return this;
    }
}
