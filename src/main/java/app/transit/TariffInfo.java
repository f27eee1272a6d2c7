/*
 * A plain mutable record describing one transit tariff file for a region and agency, with its
 * validity window kept as raw strings. create fills every field, and toString gives a one-line
 * summary for logging.
 */
package app.transit;

public class TariffInfo {
	public String fileName;
	public String displayName;
	public String validFrom;
	public String validUntil;
	public String agencyUrl;
	public String agencyName;
	public String country;
	public boolean visible = false;
	public String regionName;
	public String regionCode;

	public static TariffInfo create(String country, String fileName, String regionCode, String regionName, String displayName,
									String agencyName, String validFrom, String validUntil, String agencyUrl, boolean visible) {
		TariffInfo info = new TariffInfo();
		info.country = country;
		info.fileName = fileName;
		info.regionCode = regionCode;
		info.regionName = regionName;
		info.displayName = displayName;
		info.agencyName = agencyName;
		info.validFrom = validFrom;
		info.validUntil = validUntil;
		info.agencyUrl = agencyUrl;
		info.visible = visible;
		return info;
	}
	
	@Override
	public String toString() {
		// The summary leaves out visible and both region fields, so two tariffs that differ only
		// by region log the same.
		return String.format("Transit Tariff Info: [Country=%s, File Name=%s, Display Name=%s, Agency Name = %s, Valid from=%s, Valid until=%s, Agency Url=%s]",
				country, fileName, displayName, agencyName, validFrom, validUntil, agencyUrl);
	}

}
