/*
 * A plain mutable record describing one country's transit map file, with its region and agency
 * details. create fills every field except lastModified, which stays 0, and toString gives a
 * one-line summary for logging.
 */
package app.transit;

public class CountryMapInfo {
	public String fileName;
	public String displayName;
	public String mapUrl;
	public long lastModified = 0;
	public String agencyUrl;
	public String agencyName;
	public String country;
	public boolean visible = false;
	public String regionName;
	public String regionCode;

	public static CountryMapInfo create(String country, String fileName, String regionCode, String regionName, String displayName,
						 String agencyName, String mapUrl, String agencyUrl, boolean visible) {
		CountryMapInfo info = new CountryMapInfo();
		info.country = country;
		info.fileName = fileName;
		info.regionCode = regionCode;
		info.regionName = regionName;
		info.displayName = displayName;
		info.agencyName = agencyName;
		info.mapUrl = mapUrl;
		info.agencyUrl = agencyUrl;
		info.visible = visible;
		return info;
	}
	
	@Override
	public String toString() {
		// The summary leaves out lastModified, visible and both region fields.
		return String.format("Transit Map Info: [Country=%s, File Name=%s, Display Name=%s, Agency Name = %s, Map Url=%s, Agency Url=%s]", country, fileName,
				displayName, agencyName, mapUrl, agencyUrl);
	}

}
