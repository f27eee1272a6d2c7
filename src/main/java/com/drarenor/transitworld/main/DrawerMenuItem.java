/*
 * Defines the drawer entries, each pairing a title string resource, a fixed English subtitle and
 * an icon drawable, and builds the ordered lists the drawer shows. getCityMenus picks the free
 * list, which opens with the premium entry, or the premium list, which drops that entry and adds
 * the explore entry. Both lists share the stations, departures, maps, tariff, clear history, break
 * and about entries in that order, and the feedback, privacy and rate us entries appear in neither
 * list.
 */
package com.drarenor.transitworld.main;

import com.drarenor.transitworld.israel.R;

import java.util.ArrayList;

public enum DrawerMenuItem {
		
	MENU_GO_PREMIUM(R.string.go_premium, "No Ads", R.drawable.anasolute_premium),
	MENU_STATIONS(R.string.transit_stations, "Search and view stops",R.drawable.map_station_marker),
	MENU_DEPARTURES(R.string.title_activity_departures_list, "Departure lines", R.drawable.train_icon),
	MENU_TRANSIT_MAPS(R.string.transit_maps, "Transit maps around the world", R.drawable.download_map_icon),
	MENU_TARIFF(R.string.tariff_info, "Know how much to pay", R.drawable.tariff),
	MENU_CLEAR_HISTORY(R.string.clear_history, "Clear History", R.drawable.delete_history),
	MENU_FEEDBACK(R.string.feedback, "We're listening!", R.drawable.feedback_icon),
	MENU_EXPLORE_MORE(R.string.explore, "More from developer", R.drawable.store_icon),
	MENU_PRIVACY(R.string.privacy, "Privacy policy", R.drawable.ic_privacy),
	MENU_RATE_US(R.string.rate_us, "Rate us on store!", R.drawable.rate_us_icon),
	MENU_BREAK(R.string.timepass, "Quick break", R.drawable.timepass),
	MENU_ABOUT(R.string.about, "Get to know about us", R.drawable.about_icon);
	
    /**
     * mTitle and mIcon are Android resource ids; DrawerMenuAdapter reads them directly for each
     * row.
     */
    int mIcon;
    int mTitle;
    String mSubtitle;
    
    DrawerMenuItem(int title, String subtitle, int icon) {
    	mTitle = title;
    	mSubtitle = subtitle;
    	mIcon = icon;
	}

    /**
     * Each call returns a newly built list, so a caller can change it without affecting later
     * calls.
     */
    public static ArrayList<DrawerMenuItem> getCityMenus(boolean isPremium) {
    	if (isPremium)
    		return getProCityMenus();
    	else {
    		return getFreeCityMenus();
    	}
    }
    
    private static ArrayList<DrawerMenuItem> getFreeCityMenus() {
        ArrayList<DrawerMenuItem> items = new ArrayList<>();

			items.add(MENU_GO_PREMIUM);
        	items.add(MENU_STATIONS);
        	items.add(MENU_DEPARTURES);
        	items.add(MENU_TRANSIT_MAPS);
	        items.add(MENU_TARIFF);
	        items.add(MENU_CLEAR_HISTORY);
	        items.add(MENU_BREAK);
	        items.add(MENU_ABOUT);
    	
        return items;
    }

	private static ArrayList<DrawerMenuItem> getProCityMenus() {
		ArrayList<DrawerMenuItem> items = new ArrayList<>();

		items.add(MENU_STATIONS);
		items.add(MENU_DEPARTURES);
		items.add(MENU_TRANSIT_MAPS);
		items.add(MENU_TARIFF);
		items.add(MENU_CLEAR_HISTORY);
		items.add(MENU_EXPLORE_MORE);
		items.add(MENU_BREAK);
		items.add(MENU_ABOUT);

		return items;
	}
    
    /**
     * Holds only the transit maps and clear history entries.
     */
    private static ArrayList<DrawerMenuItem> getWorldMenus() {
        ArrayList<DrawerMenuItem> items = new ArrayList<>();
    	        	
        items.add(MENU_TRANSIT_MAPS);
        items.add(MENU_CLEAR_HISTORY);
    	
        return items;
    }
}
