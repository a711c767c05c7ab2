package com.jalratix.streetsupplychain.location;

import com.jalratix.streetsupplychain.core.Manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AreaLookup.
 */
public class AreaLookup {
	/**
	 * Find area.
	 *
	 * @param reqArea
	 *            the req area
	 * @return the string
	 */
	public static String findArea(String reqArea) {
		// Returns this empty string when no address part matches a known area name, or when the
		// governorates JSON cannot be read.
		String selectedArea = "";

		try {
			String[] addressArray = reqArea.split(",");
			List<String> areaNames = new ArrayList<String>();
			JSONObject govParent = new JSONObject(Manager.getInstance().getSession().getLocationMasterCacheData());

			JSONArray array = govParent.getJSONArray("Governorates");

			for (int i = 0; i < array.length(); i++) {

				JSONObject gover = array.getJSONObject(i);
				JSONArray area = gover.getJSONArray("Areas");
				for (int j = 0; j < area.length(); j++) {

					areaNames.add(area.getJSONObject(j).getString("AreaName"));
				}

			}
			// Parts are compared without their surrounding spaces, so in "a, b" the second part
			// is "b". The first part in address order that matches wins.
			for (String addressPart : addressArray) {
				if (areaNames.contains(addressPart.trim())) {
					return addressPart.trim();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return selectedArea;
	}

}
