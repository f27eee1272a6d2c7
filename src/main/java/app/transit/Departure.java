/*
 * Holds one departure of a line at a scheduled time, with an optional real-time estimate, and
 * formats its times for display. Departures sort by real time. Each formatting method returns an
 * empty string when its time is missing, and clock times use HomeActivity's shared formatter.
 */
package app.transit;

import com.drarenor.transitworld.main.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Departure implements Comparable<Departure> {
	
	/**
	 * Shared by every instance; it formats the day, then the abbreviated month name, in the device
	 * locale.
	 */
	private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd-MMM", Locale.getDefault());
	
	public Date scheduledTime;

	// If realtime info is not available, saved as scheduled
	public Date realTime;

	public String line;
	public String direction = "";
	public int platform = -1;
	public int color = 0xffbcbcbc;
	public String note = null;
	
	private long lastUpdated = 0;

	private Departure() {
		
	}

	@Override
	public int compareTo(Departure another) {
		// Departures without a real time are treated as equal
		if (realTime == null || another.realTime == null)
			return 0;
		return realTime.compareTo(another.realTime);
	}

	/**
	 * A field-by-field copy; the Date objects are shared with the original rather than cloned, so
	 * changing a Date changes it in both.
	 */
	public Departure copy() {
		Departure departure = new Departure();
		departure.realTime = realTime;
		departure.scheduledTime = scheduledTime;
		departure.line = line;
		departure.direction = direction;
		departure.platform = platform;
		departure.color = color;
		departure.lastUpdated = lastUpdated;
		departure.note = note;

		return departure;
	}
	
	/**
	 * A null direction is stored as an empty string, so callers never need a null check on it.
	 */
	public Departure(Date scheduledTime, Date realTime, String line, String direction, int platform, int color, String note) {
		this.scheduledTime = scheduledTime;
		this.realTime = realTime;
		this.line = line;
		this.direction = direction == null ? "" : direction;
		this.platform = platform;
		this.color = color;
		this.note = note;
	}
	
	/**
	 * A scheduled-only departure: the real time mirrors the scheduled time, the color keeps its
	 * grey default and the note stays null.
	 */
	public Departure(Date scheduledTime, String line, String direction, int platform) {
		this.scheduledTime = scheduledTime;
		this.realTime = scheduledTime;
		this.line = line;
		this.direction = direction == null ? "" : direction;
		this.platform = platform;
	}

	public String formatDayMonth() {
		return realTime != null ? dayMonthFormat.format(realTime) : "";
	}

	public String formatRealTime() {
		return realTime != null ? HomeActivity.getTimeFormat().format(realTime) : "";
	}

	public String formatScheduledTime() {
		return scheduledTime != null ? HomeActivity.getTimeFormat().format(scheduledTime) : "";
	}

	@Override
	public String toString() {
		return String.format("Departure [realtime=%s, line=%s, direction=%s]", realTime, line, direction);
	}
}
