package com.anythink.core.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for TopOn ads (not served): 
 * what one shown ad was: its placement and the extras the app set.
 */
public class ATAdInfo {
    private final String placementId;
    private final Map<String, Object> localExtra;

    public ATAdInfo(String placementId, Map<String, Object> localExtra) {
        this.placementId = placementId;
        this.localExtra = localExtra;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("placementId", placementId);
            for (Map.Entry<String, Object> extra : localExtra.entrySet()) {
                json.put(extra.getKey(), extra.getValue());
            }
            return json.toString();
        } catch (JSONException e) {
            return placementId;
        }
    }
}
