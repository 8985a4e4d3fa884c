package com.telraria.magicbox.reader.theme;

/**
 * Image file names of one theme element for its three states, relative to the theme's images
 * folder. A state the file leaves out holds "".
 */
public class ThemeImage
{
	private String normalImage;
	private String selectedImage;
	private String disabledImage;

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}

	public String getDisabledImage() {
		return disabledImage;
	}

	public void setDisabledImage(String disabledImage) {
		this.disabledImage = disabledImage;
	}
}
