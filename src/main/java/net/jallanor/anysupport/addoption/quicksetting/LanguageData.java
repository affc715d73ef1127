/*
 * Mutable holder for one language entry used by the quick-setting code: a numeric id plus a title
 * string and a code string, filled through the three-argument constructor or the setters.
 */
package net.jallanor.anysupport.addoption.quicksetting;

public class LanguageData {

	private long languageId;
	private String languageTitle;
	private String languageCode;
	
	/**
	 * Leaves the id at 0 and both strings null until the setters run.
	 */
	public LanguageData() {
		
	}

	public LanguageData(long id, String title, String code) {
		languageId = id;
		languageTitle = title;
		languageCode = code;
	}

	public long getId() {
		return languageId;
	}

	public void setId(long languageId) {
		this.languageId = languageId;
	}

	public String getTitle() {
		return languageTitle;
	}
	
	public void setTitle(String languageTitle) {
		this.languageTitle = languageTitle;
	}

	public String getCode() {
		return languageCode;
	}

	public void setCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
}
