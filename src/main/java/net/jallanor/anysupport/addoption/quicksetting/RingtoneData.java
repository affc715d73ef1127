/*
 * Mutable holder for one ringtone entry: a numeric id, a title and an android.net.Uri, filled
 * through the constructor or the setters; getUri returns the stored Uri object itself.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.net.Uri;

public class RingtoneData {
	
	private long ringtoneId;
	private String ringtoneTitle;
	private Uri ringtoneUri;
	
	/**
	 * Leaves the id at 0 and the title and Uri null until set.
	 */
	public RingtoneData() {
		
	}

	public RingtoneData(long id, String title, Uri uri) {
		ringtoneId = id;
		ringtoneTitle = title;
		ringtoneUri = uri;
	}

	public long getId() {
		return ringtoneId;
	}

	public void setId(long ringToneId) {
		this.ringtoneId = ringToneId;
	}

	public String getTitle() {
		return ringtoneTitle;
	}
	
	public void setTitle(String ringToneTitle) {
		this.ringtoneTitle = ringToneTitle;
	}

	public Uri getUri() {
		return ringtoneUri;
	}

	public void setUri(Uri ringToneUri) {
		this.ringtoneUri = ringToneUri;
	}
	
}
