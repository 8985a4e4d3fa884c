/*
 * Keeps one shared tenant configuration for the app: getInstance creates the object on first use,
 * and setValues fills its names, app ID and server paths from a configuration map. The app ID
 * depends on the portrait_only resource and on AppConstants.iSLoginWithCompanyName, so both must
 * be settled before setValues runs. The visibility flags have getters only; nothing in this class
 * assigns them, so each getter reports false.
 */
package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.Map;

public class TenantManager {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static TenantManager tenancyManager;
	/**
	 * Filled by setValues from the AppName, Tenant, DeviceType and AppID or AppIDPhone keys, each
	 * trimmed.
	 */
	private String appName;
	private String tenant;
	private String deviceType;
	private String appID;

	private boolean isFiltersVisible;
	private boolean isGradeFiltersVisible;
	private boolean isSubjectFiltersVisible;
	private boolean isProductTypeFiltersVisible;
	private boolean isDownloadFiltersVisible;

	private boolean isLeftViewVisible;
	private boolean isPollViewVisible;
	private boolean isProfilePicVisible;
	private boolean isSortingsVisible;
	private boolean isNotificationsVisible;
	private boolean isGotoAdminVisible;
	private boolean isSearchVisible;
	private boolean isSettingsVisible;
	private boolean isInkPadVisible;
	private boolean isToDoLogin;
	private boolean isRecentSortingVisible;
	private boolean isTitleSortingVisible;
	private boolean isHomeWorkListVisible;
	private boolean isPrivacyPolicyVisible;
	private boolean isLexileSortingVisible;
	private boolean isTinCanEnable;
	private boolean isMReadOfflineEnable;
	private boolean isProductOrderSortAvailable;
	private boolean isDrawingAvailable;
	private boolean isForgotPasswordAvailable;
	private boolean isRegisterLinkAvailable;
	private boolean isAudioRecordingAvailable;
	private boolean isTeacherRecordingAvailable;
	private boolean isReaderThumbnailVisible;
	private boolean isAssessmentsVisible;
	private boolean isCleverButtonVisible;
	private boolean isProfilePicMenuVisibility;
	private boolean isSelectedTextSearchVisible;
	private boolean isSelectedTextDefineVisible;
	private boolean isSelectedTextSpeakVisible;
	private boolean isCollaborationMenuVisible;
	private boolean isStudentAnalyticsOption;
	private boolean isPageLevelTTs;
	private boolean isTeacherOption;
	private boolean isTeacherResourcesOption;
	private boolean isClassOption;
	private boolean isProductExpiryTextVisible;
	private boolean isSortingVisibleStudent;
	private boolean isPageLoaderVisible;
	private boolean isTeacherNotificationsVisible;
	private boolean isSalesForceVisible;
	/**
	 * serverPath, keaServerPath and contentServerPath come from ServerURLPath, KeaServerPath and
	 * ContentServerInitial, and stay null until setValues reads them.
	 */
	private String serverPath;
	private String httpsEnabled;
	private String keaServerPath;
	private String contentServerPath;

	/**
	 * Private so getInstance is the only way to obtain the object.
	 */
	private TenantManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static TenantManager getInstance() {
		if (tenancyManager == null) {
			tenancyManager = new TenantManager();
		}
		return tenancyManager;
	}

	/**
	 * AppName, Tenant and DeviceType must map to strings; a missing key makes trim throw
	 * NullPointerException out of the method before appID or any path is set.
	 */
	public void setValues(final Map<String, Object> tenancyValues) {
		this.appName = ((String) tenancyValues.get("AppName")).trim();
		this.tenant = ((String) tenancyValues.get("Tenant")).trim();
		this.deviceType = ((String) tenancyValues.get("DeviceType")).trim();
		// On devices without the portrait lock the plain AppID is always used.
		if (! MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
			this.appID = ((String) tenancyValues.get("AppID")).trim();
		} else {
			// Portrait-only devices use AppID for company-name login and otherwise prefer
			// AppIDPhone when that key exists; for example, portrait-only with company-name login
			// off and both keys present gives AppIDPhone's value.
			if (AppConstants.iSLoginWithCompanyName) {
				this.appID = ((String) tenancyValues.get("AppID")).trim();
			} else {
				// containsKey only checks the key; a key mapped to null still throws on trim.
				if(tenancyValues.containsKey("AppIDPhone")){
					this.appID = ((String) tenancyValues.get("AppIDPhone")).trim();
				}
				else{
					this.appID = ((String) tenancyValues.get("AppID")).trim();
				}
			}
		}
		AppLogs.e("Setting appId as "+appID);
		// Paths are read in order inside one try, so a missing KeaServerPath updates serverPath,
		// prints the trace and leaves keaServerPath and contentServerPath with their earlier
		// values.
		try {
			this.serverPath = ((String) tenancyValues.get("ServerURLPath")).trim();
			this.keaServerPath = ((String) tenancyValues.get("KeaServerPath")).trim();
			this.contentServerPath = ((String) tenancyValues.get("ContentServerInitial")).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPrivacyPolicyVisible() {
		return isPrivacyPolicyVisible;
	}

	public String getAppName() {
		return appName;
	}

	public String getTenant() {
		return tenant;
	}

	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Holds the value chosen by the branching in setValues; null before setValues runs.
	 */
	public String getAppID() {
		return appID;
	}

	public String getServerPath() {
		return serverPath;
	}

	public String getContentServerPath() {return contentServerPath;}

	public boolean isFiltersVisible() {
		return isFiltersVisible;
	}

	public boolean isGradeFiltersVisible() {
		return isGradeFiltersVisible;
	}

	public boolean isSubjectFiltersVisible() {
		return isSubjectFiltersVisible;
	}

	public boolean isProductTypeFiltersVisible() {
		return isProductTypeFiltersVisible;
	}

	public boolean isDownloadFiltersVisible() {
		return isDownloadFiltersVisible;
	}

	public boolean isLeftViewVisible() {
		return isLeftViewVisible;
	}

	public boolean isPollViewVisible() {
		return isPollViewVisible;
	}

	public boolean isProfilePicVisible() {
		return isProfilePicVisible;
	}

	public boolean isSortingsVisible() {
		return isSortingsVisible;
	}

	public boolean isNotificationsVisible() {
		return isNotificationsVisible;
	}

	public boolean isGotoAdminVisible() {
		return isGotoAdminVisible;
	}

	public boolean isSearchVisible() {
		return isSearchVisible;
	}

	public boolean isSettingsVisible() {
		return isSettingsVisible;
	}

	public boolean isInkPadVisible() {
		return isInkPadVisible;
	}

	public boolean isToDoLogin() {
		return isToDoLogin;
	}

	public boolean isRecentSortingVisible() {
		return isRecentSortingVisible;
	}

	public boolean isTitleSortingVisible() {
		return isTitleSortingVisible;
	}

	public boolean isHomeWorkListVisible() {
		return isHomeWorkListVisible;
	}

	public boolean isLexileSortingVisible() {
		return isLexileSortingVisible;
	}

	public boolean isTinCanEnable() {
		return isTinCanEnable;
	}

	public boolean isMReadOfflineEnable() {
		return isMReadOfflineEnable;
	}

	/**
	 * Reports isProductOrderSortAvailable under this getter name.
	 */
	public boolean isproductOrderSortVisible() {
		return isProductOrderSortAvailable;
	}

	/**
	 * Reports isDrawingAvailable.
	 */
	public boolean isDrawingToolAvaliable() {
		return isDrawingAvailable;
	}

	public boolean isForgotPasswordAvailable() {
		return isForgotPasswordAvailable;
	}

	public boolean isRegisterLinkAvailable() {
		return isRegisterLinkAvailable;
	}

	public boolean isAudioRecordingFeatureAvailable() {
		return isAudioRecordingAvailable;
	}

	public boolean isTeacherAudioRecordingFeatureAvailable() {
		return isTeacherRecordingAvailable;
	}

	public boolean isReaderThumbnailVisible() {
		return isReaderThumbnailVisible;
	}

	public boolean isAssessmentsVisible() {
		return isAssessmentsVisible;
	}

	public boolean isCleverButtonVisible() {
		return isCleverButtonVisible;
	}

	public boolean isProfilePicMenuVisibility() {
		return isProfilePicMenuVisibility;
	}

	public boolean isSelectedTextSearchVisible() {
		return isSelectedTextSearchVisible;
	}

	public boolean isSelectedTextDefineVisible() {
		return isSelectedTextDefineVisible;
	}

	public boolean isSelectedTextSpeakVisible() {
		return isSelectedTextSpeakVisible;
	}

	public boolean isCollaborationMenuVisible() {
		return isCollaborationMenuVisible;
	}

	public boolean isStudentAnalyticsOption() {
		return isStudentAnalyticsOption;
	}

	public boolean isPageLevelTTs() {
		return isPageLevelTTs;
	}

	public boolean isTeacherResourcesOption() {
		return isTeacherResourcesOption;
	}

	public boolean isTeacherOption() {
		return isTeacherOption;
	}

	/**
	 * Reports isClassOption.
	 */
	public boolean isClassOptionOption() {
		return isClassOption;
	}

	public boolean isSortingVisibleStudent() {
		return isSortingVisibleStudent;
	}

	public boolean isPageLoaderVisible() {
		return isPageLoaderVisible;
	}

	public boolean isTeacherNotificationsVisible() {
		return isTeacherNotificationsVisible;
	}

	public boolean isProductExpiryTextVisible(){
		return isProductExpiryTextVisible;
	}

	public boolean isSalesForceVisible(){
		return isSalesForceVisible;
	}

	/**
	 * Returns whichever ran later: the trimmed KeaServerPath from setValues or the value passed to
	 * setKeaServerPath.
	 */
	public String getKeaServerPath() {
		return keaServerPath;
	}

	/**
	 * Stores the path as given, without the trimming setValues applies; a later setValues that
	 * reaches KeaServerPath replaces it.
	 */
	public void setKeaServerPath(String keaServerPath) {
		this.keaServerPath = keaServerPath;
	}
}
