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
		String city = "";
		Double lat = 0.0, lon = 0.0;

		HashMap<String, String> hm = new HashMap<String, String>();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		try {
			lat = object.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			lon = object.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");

			JSONArray array = object.getJSONObject("result").getJSONArray("address_components");
			for (int i = 0; i < array.length(); i++) {
				JSONObject comp = array.getJSONObject(i);
				// Matching is a substring test on the array's JSON text, so "locality" also
				// matches "sublocality" types. When several components match, the last one
				// overwrites the earlier ones.
				if (comp.getJSONArray("types").toString().contains("sublocality") || comp.getJSONArray("types").toString().contains("sublocality_level_1")
						|| comp.getJSONArray("types").toString().contains("locality")) {
					city = comp.getString("long_name");
				}
				if (comp.getJSONArray("types").toString().contains("country")) {
					country = comp.getString("long_name");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without the expected fields gives no place.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}

		// Returns a one-element list, or an empty one when the reply cannot be read.
		hm.put("lat", Double.toString(lat));
		hm.put("lng", Double.toString(lon));
		hm.put("city", city);
		hm.put("country", country);

		list.add(hm);

		return list;
	}
}
