/*
 * Turns a raw answer string into a SuggestionResult and passes it on. parse maps each failure case
 * to an error code: no answer, a bad status, unreadable JSON and an empty list. Otherwise it
 * builds one SuggestionInfo per result item. onResponse runs parse and then hands the result to
 * the callback given to setCallback.
 */
package com.baidu.platform.core.suggestion;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.platform.base.SearchResultCallback;
import com.baidu.platform.base.SearchType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the suggestion server's answer into a SuggestionResult and hands it to its callback.
 */
public class SuggestionTask {

    private SearchResultCallback<SuggestionResult> callback;
    private SearchType searchType;

    public void setCallback(SearchResultCallback<SuggestionResult> callback) {
        this.callback = callback;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    /**
     * @param answer the server's answer, or null when none came
     */
    public void onResponse(String answer) {
        SuggestionResult result = parse(answer);
        // With no callback set, the parsed result is simply dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * An answer is {"status":0,"result":[{"name","city","district","location":{"lat","lng"}}]};
     * a status other than 0 or an answer that can't be read is a server error.
     */
    public SuggestionResult parse(String answer) {
        if (answer == null) {
            return new SuggestionResult(SuggestionResult.ERRORNO.NETWORK_ERROR);
        }
        try {
            JSONObject json = new JSONObject(answer);
            // A missing status reads as -1, so only an explicit 0 counts as success.
            if (json.optInt("status", -1) != 0) {
                return new SuggestionResult(SuggestionResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            }
            JSONArray items = json.optJSONArray("result");
            // A missing or empty result list is reported as not found, not as an empty success.
            if (items == null || items.length() == 0) {
                return new SuggestionResult(SuggestionResult.ERRORNO.RESULT_NOT_FOUND);
            }
            SuggestionResult result = new SuggestionResult();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                // name is required. An item without it throws JSONException, and the whole answer
                // then becomes a server error, even if the other items were good.
                info.key = item.getString("name");
                // city and district fall back to "" when they are absent.
                info.city = item.optString("city");
                info.district = item.optString("district");
                JSONObject location = item.optJSONObject("location");
                // Without a location, the coordinates are left unset. A location that lacks lat or
                // lng fails the whole answer.
                if (location != null) {
                    info.latitude = location.getDouble("lat");
                    info.longitude = location.getDouble("lng");
                }
                result.getAllSuggestions().add(info);
            }
            return result;
        } catch (JSONException e) {
            return new SuggestionResult(SuggestionResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
    }
}
