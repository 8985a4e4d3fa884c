package com.telraria.magicbox.reader.theme;

/**
 * Colours of one theme element for its three states, as the theme file writes them (for example
 * "#FF0000"). A state the file leaves out holds "".
 */
public class ThemeColor
{
	private String normalColor;
	private String selectedColor;
	private String disabledColor;

	public String getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(String normalColor) {
		this.normalColor = normalColor;
	}

	public String getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}

	public String getDisabledColor() {
		return disabledColor;
	}

	public void setDisabledColor(String disabledColor) {
		this.disabledColor = disabledColor;
	}
}
