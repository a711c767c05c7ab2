package com.labelprint.sdk.comm.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the key=value pairs from the query part of a URL.
 */
public class KeyValueParser {

    /**
     * Returns the pairs after the first '?', split on '&' and then at the first '='. For example,
     * "http://host/p?mB=00A0B1C2D3E4&mW=1" gives {mB=00A0B1C2D3E4, mW=1}. A pair without '=' maps
     * to an empty value, and a URL without '?' gives an empty map. Values are not URL-decoded.
     */
    public Map<String, String> parse(String url) {
        Map<String, String> pairs = new LinkedHashMap<>();
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return pairs;
        }
        for (String pair : url.substring(queryStart + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                pairs.put(pair, "");
            } else {
                pairs.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return pairs;
    }
}
