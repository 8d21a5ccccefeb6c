/*
 * Carries one alarm between the database helper, the SMS sender and the distance check as a
 * mutable bean with no validation. The nine-argument constructor leaves id at 0, so the row id
 * exists only after setId.
 */
package com.veltalio;

/**
 * One stored alarm: a location alert ("IN" or "OUT") or the panic alert ("PANIC"). Status "0" is
 * inactive, "1" active and "2" in progress. Names are joined with "," and numbers with ";".
 */
public class Alarm {
	private int id;
	private String title;
	/**
	 * Each name ends with the separator, e.g. "Ann,", as the creation flow stores it.
	 */
	private String names;
	/**
	 * Each number ends with ";", e.g. "111;"; split(";") drops the trailing empty piece.
	 */
	private String sms;
	/**
	 * Place name shown to the user, e.g. a geocoder address line, or the "selected" text for a map
	 * tap.
	 */
	private String tlocation;
	/**
	 * "LAT,LNG" text, e.g. "43.25,-2.5", which the distance check parses.
	 */
	private String location;
	private String message;
	/**
	 * Radius in meters; the creation screen gives values such as 100, 500 or 1000.
	 */
	private int distance;
	private String status;
	private String type;

	public Alarm() {
	}

	public Alarm(String title, String names, String sms, String tlocation, String location,
			String message, int distance, String status, String type) {
		this.title = title;
		this.names = names;
		this.sms = sms;
		this.tlocation = tlocation;
		this.location = location;
		this.message = message;
		this.distance = distance;
		this.status = status;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getTlocation() {
		return tlocation;
	}

	public void setTlocation(String tlocation) {
		this.tlocation = tlocation;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Alarm [id=" + id + ", title=" + title + ", names=" + names + ", sms=" + sms
				+ ", tlocation=" + tlocation + ", location=" + location + ", message=" + message
				+ ", distance=" + distance + ", status=" + status + ", type=" + type + "]";
	}
}
