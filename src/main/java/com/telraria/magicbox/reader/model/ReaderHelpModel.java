package com.telraria.magicbox.reader.model;

/**
 * One card of the reader help grid: a title, its description and the name of its picture under
 * the help images folder.
 */
public class ReaderHelpModel {

	private String helpTitle;
	private String helpDescription;
	private String imagePath;

	public String getHelpTitle() {
		return helpTitle;
	}

	public void setHelpTitle(String helpTitle) {
		this.helpTitle = helpTitle;
	}

	public String getHelpDescription() {
		return helpDescription;
	}

	public void setHelpDescription(String helpDescription) {
		this.helpDescription = helpDescription;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
