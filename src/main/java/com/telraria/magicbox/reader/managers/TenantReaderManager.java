/*
 * Holds per-tenant reader feature switches parsed from a configuration map, plus the saved login
 * type. setValues runs a fixed list of feature names through getFeatureEnabledValue and stores
 * each result as a boolean that the getters return. getFeatureEnabledValue picks the current
 * tenant's section of the map and reads that feature's enabled entry. The login-type helpers
 * compare list entries in the map with the static LoginType, which only the two-argument
 * constructor reads from shared preferences. getInstance lazily creates a shared instance through
 * the private constructor, which reads no preferences.
 */
package com.telraria.magicbox.reader.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This Singleton class handles tenant-based reader configs.
 * 
 */

public class TenantReaderManager {
	/**
	 * Assigned only by getInstance; the public constructor builds separate objects and never sets
	 * it.
	 */
	public static TenantReaderManager instance = null;
	public Map<String, Object> readerValues = null;
	/**
	 * The map most recently given to setValues or to the public constructor.
	 */
	public Map<String, Object> readerConfig;
	public Activity mActivity;
	private boolean isTextToSpeechVisible;
	private boolean isDrawingToolVisible;
	private boolean isDefineVisible;
	private boolean isGoogleVisible;
	private boolean isWikipediaVisible;
	private boolean isThumbnailVisible;
	private boolean isAudioRecordingVisible;
	private boolean isReaderPageLoaderVisible;
	private boolean isPageLevelAudioRecordingVisible;
	private boolean isReaderSmilManualPageTurnVisible;
	private boolean isReaderOnTapNoteVisible;
	private boolean isReaderCreateNoteVisible;
	private boolean isReaderCreateHighlightVisible;
	private boolean isReaderReadSpeakerVisible;
	private boolean isReaderSearchVisible;
	private boolean isReaderVoiceSearchEnable;
	/**
	 * Static, so every instance and every static helper sees the values from the latest
	 * public-constructor call. LoginType is null when no type preference is stored.
	 */
	public static SharedPreferences sharedPreference;
	public static String LoginType;
	public boolean isNotificationsVisible;
	private boolean isToggleButtonEnable=false;


	public boolean isToggleButtonEnable() {
		return isToggleButtonEnable;
	}

	private boolean isPollViewVisible;

	private TenantReaderManager() {
	}

	public TenantReaderManager(Activity activityRef, Map<String, Object> mappingResult) {
		mActivity = activityRef;
		readerConfig = mappingResult;
		sharedPreference = activityRef.getSharedPreferences(activityRef.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
		LoginType = sharedPreference.getString("type", null);

	}

	/**
	 * Creates the shared instance on first call; it has no activity or config until setValues is
	 * called.
	 */
	public static TenantReaderManager getInstance() {
		if (instance == null)
			instance = new TenantReaderManager();
		return instance;
	}

	/**
	 * Each flag becomes true only when the feature's enabled value prints as true in any letter
	 * case. A missing tenant, missing feature or missing enabled entry gives false. Example: a
	 * Search entry of {enabled=true} under the tenant key sets isReaderSearchVisible, because
	 * Boolean.TRUE prints as true.
	 */
	public void setValues(Map<String, Object> mappingResult) {
		try {
			readerConfig = mappingResult;

			getFeatureEnabledValue(mappingResult, "textToSpeech");
			isTextToSpeechVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "textToSpeech"));
			isDrawingToolVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "Drawing"));
			isDefineVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "Define"));
			isGoogleVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "Google"));
			isWikipediaVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "Wikipedia"));
			isThumbnailVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "Thumbnail"));
			isAudioRecordingVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "AudioRecording"));
			isReaderPageLoaderVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "ReaderPageLoader"));
			isPageLevelAudioRecordingVisible = Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "PageLevelAudioRecording"));
			isReaderOnTapNoteVisible=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "OnTapNote"));
			isReaderCreateNoteVisible=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "createNote"));
			isReaderCreateHighlightVisible=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "createHighlight"));
			isReaderReadSpeakerVisible=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "ReadSpeaker"));
			isReaderSearchVisible=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "Search"));
			isReaderSmilManualPageTurnVisible=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "SmilManualPageTurn"));
			isReaderVoiceSearchEnable=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "ReaderVoiceSearchEnable"));
			isToggleButtonEnable=Boolean.parseBoolean(getFeatureEnabledValue(mappingResult, "ReaderFullNormalMode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFeatureEnabledValue(Map<String, Object> mappingResult, String key) throws ParseException {
		String isEnabled = "false";

		try {

			// Tries the lowercased tenant name first, then the name as stored. If neither key
			// exists, iterating the null map throws, the catch prints the error and false is
			// returned. The casts need HashMap values, so any other Map type also ends in the
			// catch and gives false.
			Map<String, Object> tenantConfig = (HashMap<String, Object>) mappingResult.get(PersistenceManager.getTenantDetails("tenantName").toLowerCase());
			if (tenantConfig == null) {
				tenantConfig = (HashMap<String, Object>) mappingResult.get(PersistenceManager.getTenantDetails("tenantName"));
			}
			for (Map.Entry<String, Object> entry : tenantConfig.entrySet()) {
				String featureName = entry.getKey();
				if (featureName.equals(key)) {
					Map<String, Object> featureConfig = (HashMap<String, Object>) entry.getValue();
					// A feature with no enabled key makes findValueForKey return null, which
					// Boolean.parseBoolean later reads as false.
					isEnabled = findValueForKey(featureConfig, "enabled");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEnabled;
	}

	/**
	 * Scans the entries for an exact key match and returns that value's toString. It returns null
	 * when no key matches, or when the matched value is null, because toString then throws before
	 * val is assigned.
	 */
	public static String findValueForKey(Map<String, Object> map, String key) {
		String val = null;
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getKey().equals(key)) {
					val = entry.getValue().toString();

					System.out.println("isEnabled" + val);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;

	}

	/**
	 * True only when key maps to an ArrayList that contains the saved login type; a value of any
	 * other type gives false.
	 */
	public static boolean isLoginTypeListed(Map<String, Object> mappingResult, String key) {
		boolean isLogin = false;
		try {
			for (Map.Entry<String, Object> entry : mappingResult.entrySet()) {
				if (entry.getKey().equals(key)) {
					System.out.println(entry.getValue());
					if (entry.getValue() instanceof ArrayList<?>) {

						isLogin = containsLoginType((ArrayList) entry.getValue());
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogin;
	}

	/**
	 * Matches with LoginType.equals, so entries must be Strings of the same case. With LoginType
	 * sso, the list [guest, sso] gives true and [SSO] gives false. A null LoginType throws on the
	 * first entry, which the catch turns into false; an empty list gives false.
	 */
	public static boolean containsLoginType(ArrayList<? extends Object> loginTypes) {
		boolean isLogin = false;

		try {
			for (int i = 0; i < loginTypes.size(); i++) {
				if (LoginType.equals(loginTypes.get(i))) {
					isLogin = true;
					System.out.println("logintype is" + loginTypes.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogin;

	}

	public boolean isTextToSpeechVisible() {
		return isTextToSpeechVisible;
	}

	public boolean isDrawingToolVisible() {
		return isDrawingToolVisible;
	}

	public boolean isDefineVisible() {
		return isDefineVisible;
	}

	public boolean isGoogleVisible() {
		return isGoogleVisible;
	}

	public boolean isWikipediaVisible() {
		return isWikipediaVisible;
	}

	public boolean isAudioRecordingVisible() {
		return isAudioRecordingVisible;
	}

	public boolean ReaderPageLoaderVisible() {
		return isReaderPageLoaderVisible;
	}

	public boolean isPageLevelAudioRecordingVisible() {
		return isPageLevelAudioRecordingVisible;
	}

	public boolean isReaderCreateNoteVisible() {
		return isReaderCreateNoteVisible;
	}

	public  boolean isReaderCreateHighlightVisible() {
		return isReaderCreateHighlightVisible;
	}

	public  boolean isReaderOnTapNoteVisible() {
		return isReaderOnTapNoteVisible;
	}

	public  boolean isReaderReadSpeakerVisible() {
		return isReaderReadSpeakerVisible;
	}

	public  boolean isReaderSearchVisible() {
		return isReaderSearchVisible;
	}

	public  boolean isReaderSmilManualPageTurnVisible() {
		return isReaderSmilManualPageTurnVisible;
	}

	public boolean isReaderVoiceSearchEnable() {
		return true;
	}


	public boolean isThumbnailVisible() {
		return true;
	}

}
