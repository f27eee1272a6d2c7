/*
 * A plain mutable record for one transit map file, grouped by category and subcategory, with its
 * route and agency details, plus a lookup from category name to a drawable icon. create sets every
 * field except lastModified, which stays 0.
 */
package app.transit;

import com.drarenor.transitworld.israel.R;

public class TransitMapInfo {
	public String fileName;
	public String displayName;
	public String mapUrl;
	public long lastModified = 0;
	public String subcategoryName;
	public String subcategoryCode;
	public String agencyUrl;
	public String agencyName;
	public String route;
	public String category;
	public boolean visible = false;

	public static TransitMapInfo create(String category, String fileName, String subcategoryCode, String subcategoryName, String displayName, String route,
										String agencyName, String mapUrl, String agencyUrl, boolean visible) {
		TransitMapInfo info = new TransitMapInfo();
		info.category = category;
		info.fileName = fileName;
		info.subcategoryCode = subcategoryCode;
		info.subcategoryName = subcategoryName;
		info.displayName = displayName;
		info.route = route;
		info.agencyName = agencyName;
		info.mapUrl = mapUrl;
		info.agencyUrl = agencyUrl;
		info.visible = visible;
		return info;
	}
	
	@Override
	public String toString() {
		// The summary leaves out lastModified, visible and both subcategory fields.
		return String.format("Transit Map Info: [Category=%s, File Name=%s, Display Name=%s, Route=%s, Agency Name = %s, Map Url=%s, Agency Url=%s]", category, fileName,
				displayName, route, agencyName, mapUrl, agencyUrl);
	}

	/**
	 * The match is exact and case-sensitive on four known names, and any other name gets the
	 * default icon. A null category throws a NullPointerException, because a switch on a String
	 * calls hashCode.
	 */
	public static int iconForCategory(String category) {
		switch (category) {
			case "U-Bahn" :
				return R.drawable.ubahn;
			case "Bus" :
				return R.drawable.bus;
			case "Ferry" :
				return R.drawable.ferry;
			case "Tram" :
				return R.drawable.tram;
			default:
				return R.drawable.pt_default_icon;
		}
	}
}
