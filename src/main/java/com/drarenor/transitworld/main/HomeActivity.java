/*
 * Runs the start screen. It fixes a position once in onCreate, then fills one shared ListView with
 * nearby departures, all stations or all lines; a drawer switches between these lists and opens
 * other screens. In online mode, nearby departures come from a Volley request to the backend and
 * are parsed with Gson; otherwise they come from the offline GTFS reader. The online switch stores
 * the mode and reloads the list. The showingNearby flag records which list is on screen, which
 * guides both the back button and late network answers. Static fields hold the saved places, city
 * and holiday lists and the time format for other screens.
 */
package com.drarenor.transitworld.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import api.ApiResponse;
import app.offline.OfflineDeparture;
import app.prompt.GamePrompt;
import app.transit.Departure;
import app.transit.StationInfo;
import app.util.TransitUtils;
import billing.PremiumStore;
import navigation.Navigation;
import places.SavedObjectList;
import transit.gtfs.GtfsReader;
import transit.gtfs.GtfsUtils;
import transit.gtfs.ServiceCalendar;
import util.NetworkMapUtils;

/**
 * The hub: the departures near the user, from the offline timetable or the online backend, the
 * route planner, and the drawer that leads to every other screen.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The saved places and trips, shared with the route planner.
     */
    public static SavedObjectList savedPlacesStore;
    /**
     * Filled from resources in onCreate and empty until then; both become fixed-size lists from
     * Arrays.asList.
     */
    public static List<String> supportedCities = new ArrayList<>();
    public static List<String> holidays = new ArrayList<>();
    /**
     * Set in onCreate from the device setting; getTimeFormat fills it from the default locale if
     * it is read before then.
     */
    private static SimpleDateFormat timeFormat;

    private GtfsReader gtfsReader;
    private RequestQueue requestQueue;
    private List<String> serviceDays;
    /**
     * The position used by every nearby query: either the device fix or the configured city
     * centre, with located telling which.
     */
    private double latitude;
    private double longitude;
    private boolean located;
    private ListView stationList;
    private TextView screenTitle;
    private TextView statusText;
    private DrawerLayout drawerLayout;
    /**
     * True while the nearby departures list is shown; the all-stations and all-lines lists clear
     * it.
     */
    private boolean showingNearby = true;

    /**
     * The device's time format, 24-hour or 12-hour; before Home has started, the one of the
     * default locale.
     */
    public static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat = AppUtils.getTimeFormat(((SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)).toPattern());
        }
        return timeFormat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // Always replaces any format created from the locale, so other screens follow the device's
        // 12- or 24-hour setting once Home has started.
        timeFormat = AppUtils.getTimeFormat(((SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(this)).toPattern());
        supportedCities = Arrays.asList(getResources().getStringArray(R.array.supported_cities));
        holidays = Arrays.asList(getResources().getStringArray(R.array.holidays));
        serviceDays = Arrays.asList(getResources().getStringArray(R.array.service_days));
        // Loaded once per process; a recreated Home keeps the existing store shared with the
        // planner.
        if (savedPlacesStore == null) {
            savedPlacesStore = AppUtils.loadSavedObjects(this, new Gson());
        }
        // Initialises the default Firebase app only when none exists yet, and before the token
        // request that follows.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        AppUtils.ensureFirebaseToken(this);
        AnalyticsEvents.trackSessionStart(getString(R.string.app_name));

        requestQueue = Volley.newRequestQueue(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        screenTitle = findViewById(R.id.screenTitle);
        statusText = findViewById(R.id.statusText);
        stationList = findViewById(R.id.stationList);

        findViewById(R.id.menuButton).setOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        Switch onlineSwitch = findViewById(R.id.onlineSwitch);
        onlineSwitch.setChecked(AppUtils.isOnlineMode(this));
        // Stores the new mode before reloading, since showNearby reads the mode back from
        // AppUtils.
        onlineSwitch.setOnCheckedChangeListener((button, checked) -> {
            AppUtils.setOnlineMode(this, checked);
            showNearby();
        });
        findViewById(R.id.planRouteButton).setOnClickListener(view -> openRoutePlanner());
        statusText.setOnClickListener(view -> AppUtils.openAppSettings(this));

        final ListView drawerList = findViewById(R.id.drawerList);
        // The premium flag is read once here to build the menu.
        final ArrayList<DrawerMenuItem> menus = DrawerMenuItem.getCityMenus(isPremium());
        drawerList.setAdapter(new DrawerMenuAdapter(this, menus));
        // Positions index the same menus list that was given to the adapter.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            onMenuSelected(menus.get(position));
        });

        // locate must run first, since showNearby queries around the position it sets.
        locate();
        showNearby();
    }

    @Override
    public void onBackPressed() {
        // A drawer list returns to the nearby departures first.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (!showingNearby) {
            showNearby();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The last known device position when location is on and permitted, else the city centre of
     * R.string.lat/lng; a tap on the notice then leads to the app's settings.
     */
    private void locate() {
        // Starts from the configured city centre so a position exists even when no provider has a
        // fix.
        latitude = Double.parseDouble(getString(R.string.lat));
        longitude = Double.parseDouble(getString(R.string.lng));
        located = false;
        // Either location permission is enough, and location services must also be on.
        boolean usable = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && AppUtils.isLocationEnabled(this);
        if (usable) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Takes the first enabled provider that has a cached fix and requests no new one; with
            // permission but no cached fix, the city centre remains and located stays false.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    located = true;
                    break;
                }
            }
        }
        // The notice appears only when location is unusable; having permission without a cached
        // fix still hides it.
        statusText.setText(R.string.location_off);
        statusText.setVisibility(usable ? View.GONE : View.VISIBLE);
    }

    /**
     * The offline timetable, opened when first needed, so that online mode works without it.
     */
    private GtfsReader gtfsReader() {
        if (gtfsReader == null) gtfsReader = new GtfsReader(this);
        return gtfsReader;
    }

    private boolean isPremium() {
        // The premium flag is a boolean in private preferences under a key from NetworkMapUtils,
        // and is false when absent.
        return getSharedPreferences("ANASOLUTE_BILLING", MODE_PRIVATE).getBoolean(NetworkMapUtils.getBillingKey(this), false);
    }

    private void openRoutePlanner() {
        AnalyticsEvents.trackStartRoutePlanner();
        Intent intent = new Intent(this, RoutePlannerActivity.class);
        // Without a fix, the start fields are empty strings rather than the city centre, so the
        // planner gets no start point.
        intent.putExtra("startPlaceName", located ? getString(R.string.your_location) : "");
        intent.putExtra("startPlaceAddress", "");
        intent.putExtra("startPlaceLat", located ? String.valueOf(latitude) : "");
        intent.putExtra("startPlaceLng", located ? String.valueOf(longitude) : "");
        intent.putExtra("startPlaceId", "");
        intent.putExtra("destinationPlaceName", "");
        intent.putExtra("isMyLocationAvailable", located);
        startActivity(intent);
    }

    /**
     * The stops near the user with their next departures, from the backend in online mode, else
     * from the offline timetable.
     */
    private void showNearby() {
        showingNearby = true;
        screenTitle.setText(R.string.nearby_stops);
        // Offline mode answers at once from the local timetable; note that nearbyStopInfos takes
        // longitude before latitude.
        if (!AppUtils.isOnlineMode(this)) {
            showStations(GtfsUtils.nearbyStopInfos(gtfsReader(), (float) longitude, (float) latitude,
                    ServiceCalendar.dateToMinuteIndex(new Date()), serviceDays), "Home");
            return;
        }
        // Departures are requested for the current position and the current time.
        String url = TransitUtils.buildRequestUrl(getString(R.string.aws_departures_url), latitude, longitude, new Date());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // The answer can arrive after the user has opened another list or switched
                    // offline; it is dropped then, so it cannot replace what is shown.
                    if (showingNearby && AppUtils.isOnlineMode(this)) {
                        ApiResponse apiResponse = new Gson().fromJson(response.toString(), ApiResponse.class);
                        showStations(TransitUtils.parseRoutes(apiResponse, new Date()), "HomeOnline");
                    }
                },
                error -> Toast.makeText(this, R.string.slow_or_no_network, Toast.LENGTH_SHORT).show());
        // Timeout of 8000 ms and no retries, so a failure shows the toast after about eight
        // seconds and the previous list stays on screen.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 0.0F));
        requestQueue.add(request);
    }

    /**
     * Lists stations; with departures (nearby) a row shows the next ones per line and direction,
     * without (all stations) it shows the lines that stop there. A row opens its departures.
     */
    private void showStations(final List<StationInfo> stations, final String source) {
        // The empty-result toast applies only to nearby departures; an empty station list just
        // shows nothing.
        if (stations.isEmpty() && showingNearby) {
            Toast.makeText(this, R.string.no_departures, Toast.LENGTH_SHORT).show();
        }
        stationList.setAdapter(new ArrayAdapter<StationInfo>(this, 0, stations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                StationInfo station = stations.get(position);
                View row = inflateRow(convertView, parent);
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.map_station_marker);
                ((TextView) row.findViewById(R.id.title)).setText(station.name);
                ((TextView) row.findViewById(R.id.distanceText)).setText(station.formatDistance());
                TextView subTitle = row.findViewById(R.id.subTitle);
                TextView details = row.findViewById(R.id.details);
                // A station without departures gets its lines as HTML in the subtitle and blank
                // details; with departures, the subtitle holds the times and details the plain
                // line names.
                if (station.departures.isEmpty()) {
                    subTitle.setText(station.lineNames == null ? "" : Html.fromHtml(station.getLinesText()));
                    details.setText("");
                } else {
                    subTitle.setText(nextDeparturesText(station));
                    details.setText(station.lineNames == null ? "" : TextUtils.join(", ", station.lineNames));
                }
                return row;
            }
        });
        stationList.setOnItemClickListener((parent, view, position, id) -> {
            StationInfo station = stations.get(position);
            AnalyticsEvents.trackStationDepartures(position, source);
            // Stations without departures hand over null, so the departures screen rebuilds them
            // from the offline timetable by id.
            Navigation.openDepartures(this, station.stationId, station.name, station.departures.isEmpty() ? null : station);
        });
    }

    /**
     * One line per line and direction: "line → direction: time, time, time".
     */
    static String nextDeparturesText(StationInfo station) {
        StringBuilder text = new StringBuilder();
        // Directions of one line are held in a TreeMap, so they come in key order.
        for (Map.Entry<String, java.util.TreeMap<String, List<Departure>>> line : station.departuresByLineAndDirection.entrySet()) {
            for (Map.Entry<String, List<Departure>> direction : line.getValue().entrySet()) {
                if (text.length() > 0) text.append('\n');
                text.append(line.getKey()).append(" \u2192 ").append(direction.getKey()).append(": ");
                List<Departure> departures = direction.getValue();
                for (int i = 0; i < Math.min(3, departures.size()); i++) {
                    text.append(i > 0 ? ", " : "").append(departures.get(i).formatRealTime());
                }
            }
        }
        return text.toString();
    }

    /**
     * Shared by all three lists; each list sets all four text views, so a reused row shows nothing
     * from before.
     */
    private View inflateRow(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(this).inflate(R.layout.station_item, parent, false);
    }

    /**
     * The lines of the timetable with their type icon, colour and direction.
     */
    private void showLines() {
        showingNearby = false;
        screenTitle.setText(R.string.all_lines);
        final List<OfflineDeparture> lines = GtfsUtils.toRouteInfos(gtfsReader());
        stationList.setAdapter(new ArrayAdapter<OfflineDeparture>(this, 0, lines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                OfflineDeparture line = lines.get(position);
                View row = inflateRow(convertView, parent);
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(line.getIconRes());
                TextView title = row.findViewById(R.id.title);
                title.setText(line.getName());
                title.setTextColor(line.getColorValue());
                ((TextView) row.findViewById(R.id.subTitle)).setText(line.getDir());
                ((TextView) row.findViewById(R.id.details)).setText(line.getType());
                ((TextView) row.findViewById(R.id.distanceText)).setText("");
                return row;
            }
        });
        // Line rows open nothing, so the click handler left by a station list is removed.
        stationList.setOnItemClickListener(null);
    }

    private void onMenuSelected(DrawerMenuItem item) {
        switch (item) {
            case MENU_GO_PREMIUM:
                // When the purchase callback reports false, only a toast is shown.
                PremiumStore.purchase(this, purchased -> {
                    if (!purchased) Toast.makeText(this, R.string.premium_unavailable, Toast.LENGTH_SHORT).show();
                });
                break;
            case MENU_STATIONS:
                // showingNearby is cleared before showStations, so an empty result shows no toast
                // and back returns to the nearby list.
                showingNearby = false;
                screenTitle.setText(R.string.all_stations);
                // stopInfosNear takes latitude before longitude, the reverse of nearbyStopInfos.
                showStations(GtfsUtils.stopInfosNear(gtfsReader(), (float) latitude, (float) longitude), "Stations");
                break;
            case MENU_DEPARTURES:
                showLines();
                break;
            case MENU_TRANSIT_MAPS:
                startActivity(new Intent(this, TransitMapListActivity.class));
                break;
            case MENU_TARIFF:
                AnalyticsEvents.trackOpenTariffInfo();
                startActivity(new Intent(this, TariffPlanListActivity.class));
                break;
            case MENU_CLEAR_HISTORY:
                AppUtils.clearHistoryAndNotify(this);
                break;
            case MENU_FEEDBACK:
                AppUtils.showFeedbackDialog(this);
                break;
            // Both entries open the app's store page.
            case MENU_EXPLORE_MORE:
            case MENU_RATE_US:
                Navigation.openStorePage(this, getPackageName());
                break;
            case MENU_BREAK:
                // The game prompt uses the first stop returned; nothing happens when there are
                // none.
                List<StationInfo> stops = GtfsUtils.stopInfosNear(gtfsReader(), (float) latitude, (float) longitude);
                if (!stops.isEmpty()) {
                    GamePrompt.createGamePrompt(this, stops.get(0).stationId, stops.get(0).name, getString(R.string.game_package)).show();
                }
                break;
            case MENU_ABOUT:
                startActivity(new Intent(this, GenericWebViewActivity.class).putExtra("url", getString(R.string.about_url)));
                break;
            default:
                break;
        }
    }
}
