/*
 * Holds a contact's name, phone number and photo as a mutable bean with no checks; each field
 * stays null until its setter is called.
 */
package com.veltalio;

import android.graphics.Bitmap;

/**
 * A picked contact: name, phone number and photo.
 */
public class Contact {
	private String name;
	private String number;
	private Bitmap profile_picture;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Bitmap getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(Bitmap profile_picture) {
		this.profile_picture = profile_picture;
	}
}
