package com.telraria.magicbox.reader.interfaces;

/**
 * Callback for the reader's search, setting and TOC states.
 * 
 */
public interface CallBackSetting
{
	/**
	 * Receives the search, setting and TOC flags together in one call.
	 */
	public void callBackSettingCount(boolean isSearch, boolean isSetting,
			boolean isTOC);

}
