// Stand-in for the MoPub SDK's ImpressionData (the SDK is not served here): the impression-level revenue data of
// one shown ad, kept as the JSON that the SDK hands over.
package com.mopub.network;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(String adUnitId, String adUnitFormat, Double publisherRevenue, String networkName) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("adunit_id", adUnitId);
        values.put("adunit_format", adUnitFormat);
        values.put("currency", "USD");
        values.put("publisher_revenue", publisherRevenue);
        values.put("network_name", networkName);
        this.json = new JSONObject(values);
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }

    public String getAdUnitFormat() {
        return json.optString("adunit_format", null);
    }

    public Double getPublisherRevenue() {
        return json.has("publisher_revenue") ? json.optDouble("publisher_revenue") : null;
    }

    public String getNetworkName() {
        return json.optString("network_name", null);
    }
}
