/*
 * Builds the URL query once, in the constructor, from the option's keyword, city and city limit.
 * toUrl then joins that query to a server address.
 */
package com.baidu.platform.core.suggestion;

import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The suggestion request that an option asks for: its keyword, its city, and whether the answers
 * keep to that city.
 */
public class SuggestionRequest {

    public static final String PATH = "/place/v2/suggestion";

    private final String query;

    public SuggestionRequest(SuggestionSearchOption option) {
        // A keyword such as "coffee shop" is encoded as query=coffee+shop. A null keyword becomes
        // query= with nothing after it.
        StringBuilder sb = new StringBuilder("output=json&query=").append(encode(option.mKeyword));
        // region is left out when no city is given, but city_limit is always sent.
        if (option.mCity != null) {
            sb.append("&region=").append(encode(option.mCity));
        }
        sb.append("&city_limit=").append(option.mCityLimit);
        query = sb.toString();
    }

    public String toUrl(String server) {
        return server + PATH + "?" + query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
