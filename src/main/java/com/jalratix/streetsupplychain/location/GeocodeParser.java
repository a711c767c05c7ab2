package com.jalratix.streetsupplychain.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class GeocodeParser.
 */
public class GeocodeParser {

	/**
	 * Parses the geocode result.
	 *
	 * @param object            the object
	 * @return the list
	 */
	public List<HashMap<String, String>> parseGeocodeResult(JSONObject object) {

		String country = "";
		String address = "";
		Double lat = 0.0, lon = 0.0;

		HashMap<String, String> hm = new HashMap<String, String>();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		try {
			// A coordinate that is not a Double fails the cast and is caught below. Coordinates
			// not read before a failure stay 0.0.
			lat = (Double) object.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").get("lat");
			lon = (Double) object.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").get("lng");

			JSONArray array = object.getJSONObject("result").getJSONArray("address_components");
			for (int i = 0; i < array.length(); i++) {
				JSONObject comp = array.getJSONObject(i);
				// Matching is a substring test on the array's JSON text, so "locality" also
				// matches "sublocality" types. When several components match, the last one
				// overwrites the earlier ones.
				if (comp.getJSONArray("types").toString().contains("sublocality") || comp.getJSONArray("types").toString().contains("sublocality_level_1")
						|| comp.getJSONArray("types").toString().contains("locality")) {
					address = comp.getString("long_name");
				}
				if (comp.getJSONArray("types").toString().contains("country")) {
					country = comp.getString("long_name");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always returns a one-element list. On failure, missing fields keep their defaults, 0.0
		// or "".
		hm.put("lat", Double.toString(lat));
		hm.put("lng", Double.toString(lon));
		hm.put("city", address);
		hm.put("country", country);

		list.add(hm);

		return list;
	}
}
