/*
 * Bundles the theme data for one element: its name, three ThemeColor values for background, text
 * and tint, and a ThemeImage, each exposed through a plain getter and setter.
 */
package com.telraria.magicbox.reader.theme;

public class ThemeItem 
{
	/**
	 * Fields start null and each setter stores the given reference directly, so a getter returns
	 * exactly what was last set, or null if nothing was.
	 */
	private String elementName;
	private ThemeColor backgroundColor;
	private ThemeColor textColor;
	private ThemeColor tintColor;
	
	private ThemeImage elementImage;

	public String getElementName() {
		return elementName;
	}
	
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	
	public ThemeColor getBackgroundColor() 
	{
		return backgroundColor;
	}
	public void setBackgroundColor(ThemeColor backgroundColor) 
	{
		this.backgroundColor = backgroundColor;
	}
	
	public ThemeColor getTextColor() 
	{
		return textColor;
	}
	public void setTextColor(ThemeColor textColor) 
	{
		this.textColor = textColor;
	}
	public ThemeColor getTintColor() 
	{
		return tintColor;
	}
	public void setTintColor(ThemeColor tintColor) 
	{
		this.tintColor = tintColor;
	}
	
	public ThemeImage getElementImage() {
		return elementImage;
	}
	
	public void setElementImage(ThemeImage elementImage) {
		this.elementImage = elementImage;
	}
}
