package com.telraria.magicbox.reader.theme;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.tabs.TabLayout;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.constants.ContentNoteContants;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderThemeParser {

	/**
	 * Raw text of the theme file, set by initializeContentThemeData and kept after parsing.
	 */
	public String jsonStr;
	public String jsonPath;
	public String imagesPath;
	/**
	 * Raw status string last read from the database by getallDataForTeacherRecording, in the form
	 * status#####lastAction, or null when the hotspot has no stored record.
	 */
	public String resultStr;
	/**
	 * Hotspot id of the most recent getContentNoteTeacherRecordingImage(String) call.
	 */
	public String hotspotId;
	/**
	 * Icon URI produced by the most recent recording icon lookup for a hotspot.
	 */
	public String resultStrPath;
	/**
	 * Activity that supplies the product id, the SMIL, TTS and highlight switch views, and the
	 * database context; the parser also writes isInsertFinish on it when the device is offline.
	 */
	ReaderLaunchActivity readerAct;
	/**
	 * Static, so every parser instance shares one map and reads whatever the latest constructor
	 * and parse left in it. Keys are the ElementName strings from the theme file.
	 */
	public static HashMap<String, ThemeItem> themeDict;
	
	/**
	 * Replaces the shared map with an empty one, so constructing a second parser discards the
	 * entries of the first, even for code that still holds the old instance. The map stays empty
	 * until initializeContentThemeData runs, and lookups in the meantime return null, which the
	 * styling methods turn into their fallbacks.
	 */
	public ReaderThemeParser(String filePath, String imagesFolderPath, ReaderLaunchActivity reader) {
		jsonPath = filePath;
        readerAct = reader;
        imagesPath = imagesFolderPath;
		themeDict = new HashMap<String, ThemeItem>();
	}
	
	// Function to Initialize theme data
	public boolean initializeContentThemeData()
	{
		// Stays false unless the whole array is processed without an exception.
		boolean isThemeParsed = false;
		try
		{
			// The top level of the file must be a JSON array; any other shape throws from the
			// JSONArray constructor and ends the parse with false.
			jsonStr = AppUtil.readFileData(jsonPath);
			JSONArray jsonArray = new JSONArray(jsonStr);
			for(int i = 0; i < jsonArray.length(); i++)
			{
				// optJSONObject returns null for array elements that are not objects, such as
				// strings or numbers, and those elements are skipped.
				JSONObject json = jsonArray.optJSONObject(i);
				if(json != null)
				{
					ThemeItem item = new ThemeItem();
					// The element name is the key the styling methods look up, so it must match
					// their fixed names exactly, including case.
					item.setElementName(json.optString("ElementName"));

					// Background Colors
					if(json.has("BackgroundColor"))
					{
						// If BackgroundColor is present but is not an object, optJSONObject gives
						// null and the next optString call throws. That ends the whole parse with
						// false and keeps only the elements stored so far.
						JSONObject colorsJSON = json.optJSONObject("BackgroundColor");
						ThemeColor bgColor = new ThemeColor();
						bgColor.setNormalColor(colorsJSON.optString("Normal", ""));
						bgColor.setSelectedColor(colorsJSON.optString("Selected", ""));
						bgColor.setDisabledColor(colorsJSON.optString("Disabled", ""));
						item.setBackgroundColor(bgColor);
					}

					if(json.has("TintColor"))
					{
						ThemeColor tintColor = new ThemeColor();
						// Unlike the other keys, TintColor is a plain string rather than a
						// Normal/Selected/Disabled object, so only the normal slot of the
						// ThemeColor is filled.
						tintColor.setNormalColor(json.optString("TintColor", ""));
						item.setTintColor(tintColor);
					}

					// Text Colors
					if(json.has("TextColor"))
					{
						// Colors are stored as strings and parsed only when applied, so an invalid
						// color shows up later as an exception in a styling method, not here.
						JSONObject colorsJSON = json.optJSONObject("TextColor");
						ThemeColor textColor = new ThemeColor();
						textColor.setNormalColor(colorsJSON.optString("Normal", ""));
						textColor.setSelectedColor(colorsJSON.optString("Selected", ""));
						textColor.setDisabledColor(colorsJSON.optString("Disabled", ""));
						item.setTextColor(textColor);
					}

					// Element Image
					if(json.has("Image"))
					{
						JSONObject imgJSON = json.optJSONObject("Image");
						ThemeImage elementImage = new ThemeImage();
						// Image values are file names relative to the images folder. The styling
						// methods prepend imagesPath without adding a separator, so either the
						// folder path ends with one or the names start with one.
						elementImage.setNormalImage(imgJSON.optString("Normal", ""));
						elementImage.setSelectedImage(imgJSON.optString("Selected", ""));
						elementImage.setDisabledImage(imgJSON.optString("Disabled", ""));
						item.setElementImage(elementImage);
					}

					// A later element with the same name replaces an earlier one, so the last
					// occurrence in the file wins.
					themeDict.put(item.getElementName(), item);
				}
			}
			isThemeParsed = true;
		}
		catch(Exception e)
		{
			// Entries stored before the failure remain in the shared map, so a partly valid file
			// still themes the elements that came before the failure.
			e.printStackTrace();
		}
		return isThemeParsed;
	}

	/* ****************************************************************************************/
	// Function to Setup Reader Base Design, as per theme
	public void setUpReaderBaseDesign()
	{
	}

	// Function to Setup Reader Menu Design
	public void setUpReaderMenuDesign()
	{
	}

	// Function to Setup Action Bar Menu Design
	public void setUpActionBarDesign(Toolbar tb, Menu menu)
	{
		// Get actionbar bg image
		ThemeItem actionBar = themeDict.get("Header");

		// Action Bar Background Color
		try
		{
			// When there is no Header entry, actionBar is null and this call throws, so a missing
			// entry and an invalid color both end in the fallback color below.
			String backgroundColor = actionBar.getBackgroundColor().getNormalColor();
			tb.setBackground(new ColorDrawable(Color.parseColor(backgroundColor)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Color from the app's resources, used whenever the theme gives no usable header
			// background.
			tb.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.temporarytheme));
		}

		// Overflow
		setOverflowButtonImage(tb, "Header_OverflowMenu");

		// Search item
		try
		{
			// Each menu item has its own try block so that a failure for one icon does not stop
			// the later ones. findItem returns null for items the current menu does not contain,
			// and those items are skipped.
			MenuItem search = menu.findItem(R.id.action_reader_search);
			if(search != null)
			{
				setReaderHeaderBarMenuItemImage(search, "Header_Search", false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Drawing Tool
		try
		{
			MenuItem drawingTool = menu.findItem(R.id.action_reader_drawing_tool);
			if(drawingTool != null)
			{
				setReaderHeaderBarMenuItemImage(drawingTool, "Header_Drawing", false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Settings
		try
		{
			MenuItem settings = menu.findItem(R.id.action_reader_settings);
			if(settings != null)
			{
				// The settings item always uses the tablet element name, since that is the only
				// settings name setReaderHeaderBarMenuItemImage matches.
				setReaderHeaderBarMenuItemImage(settings, "Header_Settings_Button_Tablet", false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Audio Recording
		try
		{
			MenuItem audio = menu.findItem(R.id.action_page_level_recording);
			if(audio != null)
			{
				setReaderHeaderBarMenuItemImage(audio, "Header_Audio_Recorder", false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Help
		try
		{
			MenuItem help = menu.findItem(R.id.action_reader_help);
			if(help != null)
			{
				setReaderHeaderBarMenuItemImage(help, "Header_Help_Button", false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to Setup Action Bar Menu OverFlow - Design
	public void setUpActionBarOverFlowDesign()
	{
	}

	// Function to Setup Reader Page Design
	public void setUpReaderPageDesign(ReaderFragment readerFragment)
	{
		try
		{
			/* Color */
			ThemeItem pageItem = themeDict.get("Reader_Page");
			// The page color and the audio icons share one try block, so a missing Reader_Page
			// entry or an invalid color also prevents the audio buttons from being themed.
			String color = pageItem.getBackgroundColor().getNormalColor();
			readerFragment.view.setBackgroundColor(Color.parseColor(color));

			/* Image */
			ThemeItem imgItem = themeDict.get("Page_AudioRecorderIcon");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			// The left and right page audio buttons get the same normal image, and no selected
			// image is used here.
			UIUtil.loadBitmapAsynchronously(null, readerFragment.pageAudioPlayBtnLeft, imagesPath+imgNormalPath);
			UIUtil.loadBitmapAsynchronously(null, readerFragment.pageAudioPlayBtnRight, imagesPath+imgNormalPath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*************************************/

	// Function to get the hotspot icon for non text content notes; falls back to the bundled asset
	public String getContentNoteNonTextImage(int type)
	{
		// Starts as the link asset, which the LINK and PRODUCT_LINK cases and any unlisted type
		// keep. The other cases overwrite it with their own asset before trying the theme.
		String imageName = "file:///android_asset/content_notes_img/note_link.png";
		String  result = null;

		switch (type)
		{
			// AUDIO
			case ContentNoteContants.CONTENT_NOTE_TYPE_AUDIO: {
				imageName = "file:///android_asset/content_notes_img/note_audio.png";
				try {
					// Each media case tries its theme entry first. For example, an AUDIO note with
					// no Page_ContentNoteAudio_Icon entry throws here and returns the note_audio
					// asset.
					ThemeItem imgItem = themeDict.get("Page_ContentNoteAudio_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					result="file://" + imagesPath + imgNormalPath;
				} catch (Exception e) {
					e.printStackTrace();
					result=imageName;
				}
				return result;
			}
			// IMAGE
			case ContentNoteContants.CONTENT_NOTE_TYPE_IMAGE: {
				imageName = "file:///android_asset/content_notes_img/note_image.png";
				try {
					ThemeItem imgItem = themeDict.get("Page_ContentNoteImage_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					result="file://" + imagesPath + imgNormalPath;
				} catch (Exception e) {
					e.printStackTrace();
					result=imageName;
				}
				return result;
			}
			// VIDEO
			case ContentNoteContants.CONTENT_NOTE_TYPE_VIDEO: {
				imageName = "file:///android_asset/content_notes_img/note_video.png";
				try {
					ThemeItem imgItem = themeDict.get("Page_ContentNoteVideo_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					result="file://" + imagesPath + imgNormalPath;
				} catch (Exception e) {
					e.printStackTrace();
					result=imageName;
				}
				return result;
			}
			// WEB LINK
			case ContentNoteContants.CONTENT_NOTE_TYPE_LINK: {
				// No asset is assigned for links, so a failed lookup returns the note_link asset
				// set at the top.
				try {
					ThemeItem imgItem = themeDict.get("Page_ContentNoteURL_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					result="file://" + imagesPath + imgNormalPath;
				} catch (Exception e) {
					e.printStackTrace();
					result=imageName;
				}
				return result;
			}
			// PRODUCT LINK
			case ContentNoteContants.CONTENT_NOTE_TYPE_PRODUCT_LINK: {
				// Product links use their own theme entry but share the link asset when that
				// lookup fails.
				try {
					ThemeItem imgItem = themeDict.get("Page_ContentProductLink_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					result="file://" + imagesPath + imgNormalPath;
				} catch (Exception e) {
					e.printStackTrace();
					result=imageName;
				}
				return  result;
			}
			// DOCUMENT
			case ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT: {
				imageName = "file:///android_asset/content_notes_img/note_doc.png";
				try {
					ThemeItem imgItem = themeDict.get("Page_ContentNoteDocument_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					result="file://" + imagesPath + imgNormalPath;
				} catch (Exception e) {
					e.printStackTrace();
					result=imageName;
				}
				return  result;
			}

		}
		// Reached only for types not listed in the switch, because every case returns; those types
		// get the link asset without any theme lookup.
		return  imageName;
	}

	// Function to Setup Content Hotspot text
	public String getContentNoteTextImage()
	{
		// Asset URI returned unchanged when the text note icon entry or its image is absent.
		String result = "file:///android_asset/content_notes_img/note_text.png";
		try
		{
			ThemeItem imgItem = themeDict.get("Page_ContentNoteText_Icon");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			 result="file://" + imagesPath + imgNormalPath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// Function to Setup Content Hotspot for Recording
	public String getContentNoteTeacherRecordingImage()
	{
		// Plain recording icon for callers without a hotspot id; the hotspot overload chooses
		// between this entry and the submitted one.
		String result = "file:///android_asset/content_notes_img/audio_icon_page.png";
		try
		{
			ThemeItem imgItem = themeDict.get("Page_ContentNoteRecording_Icon");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			result="file://" + imagesPath + imgNormalPath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// Function to Setup Content Hotspot for Recording
	public String getContentNoteTeacherRecordingImage(String hspId)
	{

		// Each call overwrites hotspotId, resultStrPath and resultStr on this instance.
		hotspotId = hspId;
		// When the device is offline, the activity's isInsertFinish flag is set before the status
		// lookup; the status is read from the database handler either way.
		if(!AppUtil.isInternetAvailableOnDevice())
		{
			// getting data from database only
			readerAct.isInsertFinish=true;

		}
		// The result is kept in resultStrPath as well as returned.
		resultStrPath = getallDataForTeacherRecording(hotspotId);
		
		return resultStrPath;
	}

	// Picks the recording icon from the stored resource status ("<status>#####<lastAction>")
	public String getallDataForTeacherRecording( String hspId)
	{
		String userID= readerAct.productID;

		// The status string splits on the separator, e.g. "SUBMIT#####INSERT" gives status "SUBMIT"
		// and lastAction "INSERT". A null status leaves both null, which selects the plain
		// recording icon below.
		resultStr=AudioAnnotationsDBHandler.getInstance(readerAct).getResourceStatus(hspId);
		String imgPath=null;
		String status= null;
		String lastAction = null;
		if(resultStr!=null) {
			// Only the first two parts are used. For example, SUBMIT#####INSERT#####X still gives
			// status SUBMIT and lastAction INSERT.
			String bits[] = resultStr.split("#####");
			status = bits[0];
			lastAction = bits[1];
		}
		try {
			// The plain icon is used when there is no stored record, when the last action was
			// DELETE, or for an unsubmitted insert. Testing status == null first keeps lastAction
			// from being read while it is still null.
			if(status==null||lastAction.equals("DELETE")||(status.equals("NOTSUBMIT")&&lastAction.equals("INSERT")))
			{
				ThemeItem imgItem = themeDict.get("Page_ContentNoteRecording_Icon");
				String imgNormalPath = imgItem.getElementImage().getNormalImage();

				// This branch builds the path from the images folder of the parser the activity
				// holds, while the submitted branch uses this instance's imagesPath. The two match
				// when the activity holds this parser.
				imgPath="file://" +readerAct.readerThemeParser.imagesPath+imgNormalPath;
			}
			else
			{
				// Trace: SUBMIT with INSERT, or PENDING with INSERT, picks the submitted icon. Any
				// other combination not caught above, such as SUBMIT with UPDATE, falls to the
				// plain icon.
				if((status.equals("SUBMIT")&&lastAction.equals("INSERT"))||(status.equals("PENDING")&&lastAction.equals("INSERT")))
				{
					ThemeItem imgItem = themeDict.get("Page_ContentNoteRecordingSubmitted_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					imgPath="file://" + imagesPath + imgNormalPath;
				}
				else
				{
					ThemeItem imgItem = themeDict.get("Page_ContentNoteRecording_Icon");
					String imgNormalPath = imgItem.getElementImage().getNormalImage();
					imgPath="file://" +readerAct.readerThemeParser.imagesPath+imgNormalPath;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing theme entry for either icon, returns an empty path
			// instead of a bundled asset, unlike the other icon getters.
			imgPath ="";
		}
		return imgPath;
	}


	// Function to Setup Content Hotspot for Assessment
	public String getAssessmentPageIconImage()
	{
		// Asset returned when the Page_Assessment_Icon entry or its image is absent.
		String result = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
		try
		{
			ThemeItem imgItem = themeDict.get("Page_Assessment_Icon");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			result="file://" + imagesPath + imgNormalPath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// Function to Setup Content Hotspot for Assessment Question
	public String getAssessmentQuestionIconImage()
	{
		String result = null;
		try
		{
			// The entry acts only as a gate: if it or its image is absent, the call throws and the
			// bundled asset below is returned.
			ThemeItem imgItem = themeDict.get("Page_Assessment_Icon");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			// The URI always names onpage_question_hotspot.png inside the images folder, whatever
			// image the theme entry lists.
			result="file://" + imagesPath + "onpage_question_hotspot.png";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result ="file:///android_asset/content_notes_img/assessmetHotpsot.png";
		}
		return result;
	}

	// Function to Setup Content Hotspot for Quiz
	public String getQuizPageIconImage()
	{
		// Quiz hotspots fall back to the same asset as assessments.
		String result = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
		try
		{
			ThemeItem imgItem = themeDict.get("Page_Quiz_Icon");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			result="file://" + imagesPath + imgNormalPath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	// Function to Setup Drawer Theme for Normal and Selected State
	public void setAutoPageButtonImage(Button button, boolean selected)
	{
		try
		{
			// The three page-view drawer buttons share this pattern: a missing entry throws inside
			// the try, and the button keeps its current image.
			ThemeItem orientationItem = themeDict.get("Drawer_Menu_AutoPageView");
			if(selected)
			{
				String bkImage = orientationItem.getElementImage().getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
			else
			{
				String bkImage = orientationItem.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Function to Setup Drawer Theme for Normal and Selected State
	public void setOnePageButtonImage(Button button, boolean selected)
	{
		try
		{
			ThemeItem orientationItem = themeDict.get("Drawer_Menu_OnePageView");
			if(selected)
			{
				String bkImage = orientationItem.getElementImage().getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
			else
			{
				String bkImage = orientationItem.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to Setup Drawer Theme for Normal and Selected State
	public void setTwoPageButtonImage(Button button, boolean selected)
	{
		try
		{
			ThemeItem orientationItem = themeDict.get("Drawer_Menu_TwoPageView");
			if(selected)
			{
				String bkImage = orientationItem.getElementImage().getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
			else
			{
				String bkImage = orientationItem.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to Setup Page Bookmark icon for Normal and Selected State
	public void setBookMarkStateImageFor(Button button, boolean selected)
	{
		try
		{
			ThemeItem bookItem = themeDict.get("Page_Bookmark_Icon");
			if(selected)
			{
				String bkImage = bookItem.getElementImage().getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
			else
			{
				String bkImage = bookItem.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath + bkImage);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to Setup Word Highlighting switch image; the selected image is shown when SMIL is off
	public void setSMILSettingsImageForState(boolean isSMIL)
	{
		try
		{
			// With isSMIL true, the Normal image is loaded into the activity's highlight switch;
			// with isSMIL false, the Selected image is loaded.
			ThemeItem imgItem = themeDict.get("Drawer_Settings_Switch_Word_Highlighting");
			if(!isSMIL)
			{
				String imgSelectedPath = imgItem.getElementImage().getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, readerAct.switchTextHighlight, imagesPath+imgSelectedPath);
			}
			else
			{
				String imgNormalPath = imgItem.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, readerAct.switchTextHighlight, imagesPath+imgNormalPath);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to Setup SMIL Button Theme for Button State (0 disabled, 1 normal, 2 playing)
	public void setSMILThemeState(int state)
	{
		try
		{
			// The draggable background is loaded first and outside the switch, so a missing
			// Drawing_Tool_Draggable_Button entry throws before any state styling and leaves the
			// SMIL button untouched.
			ThemeItem imgItem = themeDict.get("Drawing_Tool_Draggable_Button");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(readerAct.bookSMILDragView, null, imagesPath + imgNormalPath);
			AppLogs.e("SMIL Layout theme state and imagePath:"+state+", "+imagesPath + imgNormalPath);
			// State 0 uses the disabled color and image, 1 the normal ones and 2 the selected
			// ones; any other value only reloads the draggable background.
			switch (state)
			{
				case 0:
				{
					ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
					String disableTxtColor = smilItem.getTextColor().getDisabledColor();
					// Color.parseColor accepts strings such as #RRGGBB. A string it cannot parse
					// throws here, and the background change that follows is skipped.
					ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(disableTxtColor));

					String disableImage = smilItem.getElementImage().getDisabledImage();
					AppLogs.e("SMIL Layout theme state and imagePath:"+state+", "+imagesPath + imgNormalPath);
					// The bitmap is taken straight from ImageCache before setBackground, instead
					// of going through the UIUtil loaders used elsewhere.
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+disableImage));
					readerAct.bookSMILMenuBtn.setBackground(background);
				}
				break;

				case 1:
				{
					ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
					String normalTxtColor = smilItem.getTextColor().getNormalColor();
					ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(normalTxtColor));

					String normalImage = smilItem.getElementImage().getNormalImage();
					AppLogs.e("SMIL Layout theme state and imagePath:"+state+", "+imagesPath + imgNormalPath);
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+normalImage));
					readerAct.bookSMILMenuBtn.setBackground(background);
				}
				break;

				case 2:
				{
					ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
					String selectedTxtColor = smilItem.getTextColor().getSelectedColor();
					ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(selectedTxtColor));

					String selectedImage = smilItem.getElementImage().getSelectedImage();
					AppLogs.e("SMIL Layout theme state and imagePath:"+state+", "+imagesPath + imgNormalPath);
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+selectedImage));
					readerAct.bookSMILMenuBtn.setBackground(background);
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Applies the same images and colors to the same SMIL views as setSMILThemeState, without the
	 * log lines.
	 */
	public void setMyNotesIconsState(int state)
	{
		try
		{
			ThemeItem imgItem = themeDict.get("Drawing_Tool_Draggable_Button");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(readerAct.bookSMILDragView, null, imagesPath + imgNormalPath);

			switch (state)
			{
				case 0:
				{
					ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
					String disableTxtColor = smilItem.getTextColor().getDisabledColor();
					ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(disableTxtColor));

					String disableImage = smilItem.getElementImage().getDisabledImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+disableImage));
					readerAct.bookSMILMenuBtn.setBackground(background);
				}
				break;

				case 1:
				{
					ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
					String normalTxtColor = smilItem.getTextColor().getNormalColor();
					ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(normalTxtColor));

					String normalImage = smilItem.getElementImage().getNormalImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+normalImage));
					readerAct.bookSMILMenuBtn.setBackground(background);
				}
				break;

				case 2:
				{
					ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
					String selectedTxtColor = smilItem.getTextColor().getSelectedColor();
					ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(selectedTxtColor));

					String selectedImage = smilItem.getElementImage().getSelectedImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+selectedImage));
					readerAct.bookSMILMenuBtn.setBackground(background);
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Function to Setup  PageTTS Button for Button State
	public void setPageTTSThemeState(int state)
	{
		try
		{
			// Same draggable image as the SMIL methods, loaded into the first-page TTS view.
			ThemeItem imgItem = themeDict.get("Drawing_Tool_Draggable_Button");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(readerAct.bookPgeTTS, null, imagesPath + imgNormalPath);

			switch (state)
			{
				case 0:
				{
					ThemeItem smilItem = themeDict.get("Page_TTS_Button");
					// Page_TTS_Button must have a TextColor object as well as an Image, because
					// the color is read first and a missing one throws before the background is
					// set.
					String disableTxtColor = smilItem.getTextColor().getDisabledColor();

					String disableImage = smilItem.getElementImage().getDisabledImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+disableImage));
					readerAct.PageTTsMenuBtn.setBackground(background);
				}
				break;

				case 1:
				{
					ThemeItem smilItem = themeDict.get("Page_TTS_Button");
					String normalTxtColor = smilItem.getTextColor().getNormalColor();

					String normalImage = smilItem.getElementImage().getNormalImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+normalImage));
					readerAct.PageTTsMenuBtn.setBackground(background);
				}
				break;

				case 2:
				{
					ThemeItem smilItem = themeDict.get("Page_TTS_Button");
					String selectedTxtColor = smilItem.getTextColor().getSelectedColor();

					String selectedImage = smilItem.getElementImage().getSelectedImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+selectedImage));
					readerAct.PageTTsMenuBtn.setBackground(background);
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Function to Setup second page TTS Button for Button State
	public void setPageTTSThemeStatePage2(int state)
	{
		try
		{
			ThemeItem imgItem = themeDict.get("Drawing_Tool_Draggable_Button");
			String imgNormalPath = imgItem.getElementImage().getNormalImage();
			// Mirrors setPageTTSThemeState but targets the second-page TTS view and its menu
			// button.
			UIUtil.loadBitmapAsynchronously(readerAct.bookTwoPgeTTS, null, imagesPath + imgNormalPath);

			switch (state)
			{
				case 0:
				{
					ThemeItem smilItem = themeDict.get("Page_TTS_Button");
					String disableTxtColor = smilItem.getTextColor().getDisabledColor();

					String disableImage = smilItem.getElementImage().getDisabledImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+disableImage));
					readerAct.twoPageTTsMenuBtn.setBackground(background);
				}
				break;

				case 1:
				{
					ThemeItem smilItem = themeDict.get("Page_TTS_Button");
					String normalTxtColor = smilItem.getTextColor().getNormalColor();

					String normalImage = smilItem.getElementImage().getNormalImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+normalImage));
					readerAct.twoPageTTsMenuBtn.setBackground(background);
				}
				break;

				case 2:
				{
					ThemeItem smilItem = themeDict.get("Page_TTS_Button");
					String selectedTxtColor = smilItem.getTextColor().getSelectedColor();

					String selectedImage = smilItem.getElementImage().getSelectedImage();
					BitmapDrawable background = new BitmapDrawable(null, ImageCache.getImageBitmap(imagesPath+selectedImage));
					readerAct.twoPageTTsMenuBtn.setBackground(background);
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/*************************************/

	/* Common Functions */

	// Function to Setup Button Design - top drawable resource and bold typeface when selected
	public void setUpReaderButtonThemeForState(Button button, int intValue, int drawableId, boolean selected)
	{
		try
		{
			ThemeItem buttonItem = themeDict.get(drawableId);
			if(selected)
			{
				// drawableId is set as the top compound drawable. Both branches set the same
				// drawable, and only the typeface depends on selected.
				button.setCompoundDrawablesWithIntrinsicBounds(0, drawableId , 0, 0);
				button.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				button.setCompoundDrawablesWithIntrinsicBounds(0, drawableId , 0, 0);
				button.setTypeface(null, Typeface.NORMAL);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the selected or normal image of the named entry into an ImageButton through the
	 * four-argument loader.
	 */
	public void setUpReaderImageButtonThemeForState(ImageButton button, String elementName, boolean selected)
	{
		try
		{
			// A missing entry leaves the button unchanged.
			ThemeItem buttonItem = themeDict.get(elementName);
			if(selected)
			{
				String bkImage = buttonItem.getElementImage().getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, null);
			}
			else
			{
				String bkImage = buttonItem.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Tab variant: sets the icon of the tab at tabIndex from the drawableId resource; the selected
	 * and unselected branches set the same icon.
	 */
	public void setUpReaderButtonThemeForState(TabLayout tabLayout, int tabIndex, int drawableId, boolean selected)
	{
		try
		{
			ThemeItem buttonItem = themeDict.get(drawableId);

			if(selected)
			{
				// getTabAt returns null for an index outside the tab range, which throws and is
				// caught, leaving the tabs unchanged.
				tabLayout.getTabAt(tabIndex).setIcon(MagicBoxApp.appContext.getResources().getDrawable(drawableId));
			}
			else
			{
				tabLayout.getTabAt(tabIndex).setIcon(MagicBoxApp.appContext.getResources().getDrawable(drawableId));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * btnID selects the tab: 1 bookmarks, 2 highlights, 3 notes, 4 collaboration; any other value
	 * does nothing. The same number is passed to the loader along with loadFromAsset.
	 */
	public void setUpReaderHeaderTabBarMyNotesThemeForState(boolean loadFromAsset, Button button, int intValue, int btnID, boolean selected)
	{
		if(btnID == 1)
		{
			// bookmarks
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 1);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 1);
				}
			}
			catch(Exception e)
			{
				try
				{
					// When the theme entry or its image is absent, the bundled drawable for the
					// state is used instead, through setUpReaderButtonThemeForState, which also
					// makes the text bold when selected.
					setUpReaderButtonThemeForState(button, intValue, selected ? R.drawable.reader_bookmarks_selected_tab : R.drawable.reader_bookmarks_normal_tab, selected);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		if(btnID == 3)
		{
			// notes
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 3);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 3);
				}
			}
			catch(Exception e)
			{
				try
				{
					setUpReaderButtonThemeForState(button, intValue, selected ? R.drawable.reader_notes_selected_tab : R.drawable.reader_notes_normal_tab, selected);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// The id checks are separate ifs rather than else-ifs, but each compares against a
		// different constant, so at most one block runs.
		if(btnID == 2)
		{
			// highlights
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 2);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 2);
				}
			}
			catch(Exception e)
			{
				try
				{
					setUpReaderButtonThemeForState(button, intValue, selected ? R.drawable.reader_highlights_selected_tab : R.drawable.reader_highlights_normal_tab, selected);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		if(btnID == 4)
		{
			// collaboration
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 4);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, button, imagesPath+bkImage, loadFromAsset, 4);
				}
			}
			catch(Exception e)
			{
				try
				{
					setUpReaderButtonThemeForState(button, intValue, selected ? R.drawable.reader_colloboration_selected_tab : R.drawable.reader_colloboration_normal_tab, selected);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * TabLayout variant with the same id mapping, but a theme failure is only logged and no
	 * bundled drawable is set.
	 */
	public void setUpReaderHeaderTabBarMyNotesThemeForState(boolean loadFromAsset,TabLayout tabLayout, int intValue, int btnID, boolean selected)
	{

		if(btnID == 1)
		{
			// bookmarks
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 1);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Bookmark_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 1);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		if(btnID == 3)
		{
			// notes
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 3);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Notes_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 3);
				}
			}
			catch(Exception e)
			{

				e.printStackTrace();
			}
		}

		if(btnID == 2)
		{
			// highlights
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 2);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Highlights_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 2);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		if(btnID == 4)
		{
			// collaboration
			try
			{
				if(selected)
				{
					String bkImage = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset, 4);
				}
				else
				{
					String bkImage = themeDict.get("Reader_Header_Collaboration_Tabbar").getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(tabLayout, null, imagesPath+bkImage, loadFromAsset,4);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// Function to Setup Header MenuItem icons
	public void setUpReaderHeaderThemeForState(MenuItem item, String elementName)
	{
		// Only these three element names are handled; any other name does nothing. Search is
		// decoded from the file on the calling thread via Drawable.createFromPath.
		if(elementName.equals("Header_Search"))
		{
			try
			{
				String bkImage = themeDict.get(elementName).getElementImage().getNormalImage();
				item.setIcon(Drawable.createFromPath(imagesPath+bkImage));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(elementName.equals("Header_Help_Button"))
		{
			try
			{
				// The entry must exist, or the call throws and the icon is left as it is; when it
				// exists, the bundled help drawable is shown rather than the theme image.
				themeDict.get(elementName).getElementImage().getNormalImage();
				item.setIcon(R.drawable.reader_help_normal);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(elementName.equals("Header_Settings_Button_Tablet"))
		{
			try
			{
				// Same pattern for settings: the entry must exist, and the bundled settings
				// drawable is shown.
				themeDict.get(elementName).getElementImage().getNormalImage();
				item.setIcon(R.drawable.reader_settings_normal);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// Function to Setup Segmented Button Design - Background and Text Color
	public void setUpSegmentThemeForState(Button button, boolean selected)
	{
		try
		{
			ThemeItem segmentItem = themeDict.get("Drawer_Segmented_Buttons");
			if(selected)
			{
				// Selected buttons take the Normal background and text colors, and unselected
				// buttons take the Selected colors, so a theme wanting a highlighted selected
				// segment puts those colors under Normal.
				button.setBackgroundColor(Color.parseColor(segmentItem.getBackgroundColor().getNormalColor()));
				button.setTextColor(Color.parseColor(segmentItem.getTextColor().getNormalColor()));
			}
			else
			{
				button.setBackgroundColor(Color.parseColor(segmentItem.getBackgroundColor().getSelectedColor()));
				button.setTextColor(Color.parseColor(segmentItem.getTextColor().getSelectedColor()));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to tint the Toolbar overflow icon
	public void setOverflowButtonColor(Toolbar bar, int color)
	{
		// getOverflowIcon may return null when the toolbar has no overflow icon, and then nothing
		// is tinted.
		Drawable drawable = bar.getOverflowIcon();
		if (drawable != null)
		{
			// wrap makes the drawable tintable on older platforms, and mutate gives it its own
			// state so the tint does not spread to other drawables loaded from the same resource.
			drawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(drawable.mutate(), color);
			bar.setOverflowIcon(drawable);
		}
	}

	// Function to set the Toolbar overflow icon, only when the theme defines the element
	public void setOverflowButtonImage(Toolbar bar, String elementName)
	{
		Drawable drawable = bar.getOverflowIcon();
		try
		{
			ThemeItem overFlowItem = themeDict.get(elementName);
			// The entry acts only as a gate: a missing element throws, and the current icon stays.
			overFlowItem.getElementImage().getNormalImage();
			// The icon that is set is always the bundled overflow drawable.
			Drawable background = MagicBoxApp.appContext.getResources().getDrawable(R.drawable.reader_overflow_menu_normal);

			// The icon is replaced only when the toolbar already has one.
			if (drawable != null)
			{
				bar.setOverflowIcon(background);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}




	/**************************************/

	/* TAB ACTIONS */

	// Function to Setup Action Bar MenuItems - Image
	public void setReaderHeaderBarMenuItemImage(MenuItem item, String elementName, boolean selected)
	{
		// One try covers every block, so a missing entry for the matched name throws and leaves
		// the item's icon as it was.
		try
		{
			// Search Icon
			if(elementName.equals("Header_Search"))
			{
				// Each element name matches at most one block, and unknown names do nothing. The
				// icon is loaded asynchronously, so it may change after this method returns.
				ThemeItem buttonItem = themeDict.get("Header_Search");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// Drawing Icon
			if(elementName.equals("Header_Drawing"))
			{
				ThemeItem buttonItem = themeDict.get("Header_Drawing");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// Setting Icon
			if(elementName.equals("Header_Settings_Button_Tablet"))
			{
				ThemeItem buttonItem = themeDict.get("Header_Settings_Button_Tablet");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// Audio Recorder Settings
			if(elementName.equals("Header_Audio_Recorder"))
			{
				ThemeItem buttonItem = themeDict.get("Header_Audio_Recorder");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// Help Settings
			if(elementName.equals("Header_Help_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Header_Help_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Function to Setup Tab Bar Design - Normal and Selected State - Image
	public void setReaderBottomBarMenuItemImage(MenuItem item, String elementName, boolean selected)
	{
		// Handles five bottom bar names for menu items; a missing entry for the matched name
		// throws into the catch, and the icon stays.
		try
		{
			// All Pages
			if(elementName.equals("Reader_Tabbar_AllPages_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_AllPages_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// Manage Notes
			if(elementName.equals("Reader_Tabbar_AddNotes_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_AddNotes_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// TOC
			if(elementName.equals("Reader_Tabbar_TOC_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_TOC_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			// My Notes
			if(elementName.equals("Reader_Tabbar_MyNotes_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_MyNotes_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}

			//My Resources
			if(elementName.equals("Reader_Tabbar_Resources_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_Resources_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(item, imagesPath+bkImage);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	//Function to Setup My Resources Tab bar Design
	public void setReaderMyResourcesItemImage(boolean loadFromAsset, Button button, String elementName, boolean selected)
	{
		// Covers eight resource tab names: assessment, text, image, audio, video, document,
		// animation and link.
		try
		{
			// Assessment
			if(elementName.equals("Reader_Header_Resources_Assessment_Tabbar"))
			{
				// loadFromAsset is passed through to the loader unchanged. Unknown element names do
				// nothing.
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Assessment_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Text
			if(elementName.equals("Reader_Header_Resources_Text_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Text_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Image
			if(elementName.equals("Reader_Header_Resources_Image_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Image_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Audio
			if(elementName.equals("Reader_Header_Resources_Audio_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Audio_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Video
			if(elementName.equals("Reader_Header_Resources_Video_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Video_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Document
			if(elementName.equals("Reader_Header_Resources_Doc_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Doc_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Animation
			if(elementName.equals("Reader_Header_Resources_Animation_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Animation_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Link
			if(elementName.equals("Reader_Header_Resources_Link_Tabbar"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Header_Resources_Link_Tabbar");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//Function to load a help image from the theme images folder
	public void setHelpImageForImageView(ImageView imgHelpBtn, String name)
	{
		// name is appended to the images folder directly, with no theme lookup, so it must be a
		// file name inside that folder.
		UIUtil.loadBitmapAsynchronously(imgHelpBtn, null, imagesPath+name);
	}


	//Function to Setup Reader Bottom Bar button images
	public void setReaderBottomBarImages(boolean loadFromAsset,Button button, String elementName, boolean selected)
	{
		// Each matched name loads the selected or normal image, with loadFromAsset passed through;
		// a missing entry throws into the catch and leaves the button as it was.
		try
		{
			// All Pages
			if(elementName.equals("Reader_Tabbar_AllPages_Button"))
			{
				// Unknown element names do nothing. Text_Button is handled here but not by
				// setReaderBottomBarMenuItemImage.
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_AllPages_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// TOC
			if(elementName.equals("Reader_Tabbar_TOC_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_TOC_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// Manage Notes
			if(elementName.equals("Reader_Tabbar_AddNotes_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_AddNotes_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage,loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage,loadFromAsset);
				}
			}
			//My Resources
			if(elementName.equals("Reader_Tabbar_Resources_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_Resources_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}
			// My Notes
			if(elementName.equals("Reader_Tabbar_MyNotes_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_MyNotes_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}

			// My Text
			if(elementName.equals("Reader_Tabbar_Text_Button"))
			{
				ThemeItem buttonItem = themeDict.get("Reader_Tabbar_Text_Button");
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage, loadFromAsset);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Reader Settings
	public void setUpReaderSetting(ToggleButton button, String elementName, boolean selected)
	{
		// One Page
		if(elementName.equals("Reader_One_PageView_Icon"))
		{
			// The lookup runs outside the try, but it only returns null for a missing entry. The
			// dereference below throws inside the try, so the toggle keeps its image and text.
			ThemeItem buttonItem = themeDict.get("Reader_One_PageView_Icon");
			try
			{
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage);
					// Only the on-text is set when selected, and only the off-text otherwise, both
					// with the same label, so the other state's text stays as it was before.
					button.setTextOn(AppUtil.getStringResourceByName(R.string.text_text_settings_one_page));
					button.setTextColor(AppUtil.getColor(R.color.colorPrimary));
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage);
					button.setTextOff(AppUtil.getStringResourceByName(R.string.text_text_settings_one_page));
					// Unselected toggles use the hint color and selected ones the primary color,
					// both taken from app resources rather than the theme.
					button.setTextColor(AppUtil.getColor(R.color.colorSearchTextHint));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Two Page
		if(elementName.equals("Reader_Two_PageView_Icon"))
		{
			// The two-page toggle follows the one-page pattern with its own label string.
			ThemeItem buttonItem = themeDict.get("Reader_Two_PageView_Icon");
			try
			{
				if(selected)
				{
					String bkImage = buttonItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage);
					button.setTextOn(AppUtil.getStringResourceByName(R.string.text_text_settings_two_page));
					button.setTextColor(AppUtil.getColor(R.color.colorPrimary));
				}
				else
				{
					String bkImage = buttonItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(button, imagesPath+bkImage);
					button.setTextOff(AppUtil.getStringResourceByName(R.string.text_text_settings_two_page));
					button.setTextColor(AppUtil.getColor(R.color.colorSearchTextHint));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
