package com.telraria.magicbox.reader.constants;

/**
 * Reader options shared by the settings screen, the page builder and the SMIL player. They live
 * for the whole process, so a choice made in one book carries over to the next.
 */
public class ReaderConstants {

	/**
	 * The three reader options start on, the same values the settings screen applies on its first
	 * opening, so hotspots, bookmarks and read-along behave alike before and after it is opened.
	 */
	public static boolean isTurnPageAutoSMIL = true;
	public static boolean isHighlightWordSMIL = true;
	public static boolean isShowHotspots = true;

	/**
	 * True until the settings screen has applied its defaults once.
	 */
	public static boolean INITIALIZE_FIRST_TIME_OF_SETTING = true;

	/**
	 * Set when a book's search data maps two page labels to one spine item, i.e. a spread stored as
	 * a single page.
	 */
	public static boolean isTwoPageViewInSinglePage = false;
}
