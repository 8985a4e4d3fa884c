/*
 * Holds one shared set of per-tenant feature flags and app details that the rest of the app reads
 * through getters. setValues takes a settings map in which each entry is itself a map. For each
 * setting it calls findValueForVisibility, which reads a "visibilty" string as a boolean and
 * records any "userType" list in mapUserTypeForKey under the setting's key. setAppDetails
 * separately copies a fixed set of string entries out of a preferences map. Both setters must run
 * on the instance from getInstance before its getters return parsed values; until then booleans
 * read false and strings read null.
 */
package com.telraria.magicbox.authentication.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TenantSettingsManager {
    /**
     * Counts every non-null setting value parsed by findValueForVisibility, summed over all
     * setValues calls because it is never reset; it is only printed.
     */
    private int count = 0;
    private Object value;
    private boolean LoginViewVisibilty;
    private boolean isAboutUsVisible;
    private boolean isLogoutVisible;
    private boolean isPrivacyPolicyVisible;
    private boolean LibraryCardMetaDataVisibility;
    private boolean productAccessCodeRedemptionEnable;
    private boolean RecentSortVisibilty;
    private boolean LexileSortVisibilty;
    private boolean SalesForceSSOLogInVisibility;
    private boolean StudentSortByVisibility;
    private boolean RegisterUserVisibilty;
    private boolean NameAndProfilePicVisibility;
    private boolean AssessmentOnPhoneVisibilty;
    private boolean AccountOptionVisibilty;
    private boolean StudentAnalyticsOptionVisibility;
    private boolean AnalyticsDataCapture;
    private boolean AppReadOnlyMode;
    private boolean isProductOrderSortVisible;
    private boolean ReaderDynamicConfiguration;
    private boolean CrashLoggerAvailabilty;
    private boolean isTitleSortVisible;
    private boolean isAuthorSortVisible;
    private boolean isRecentSortVisible;
    private boolean isLexileSortVisible;
    private boolean isExploreViewVisible;
    private boolean isMobyReadViewVisible;
    private boolean isForgotPasswordVisible;
    private boolean isAssignmentViewVisible;
    private boolean isGotoAdminVisible;
    private boolean isCollaborationVisible;
    private boolean isPollViewVisible;
    public boolean isInkPadVisible;
    private boolean AppLocalization;
    private boolean isTeacherNotificationsVisible;
    private boolean isTeacherSortByVisibile;
    private boolean isStudentSortByVisibile;
    private boolean isSalesForceVisible;
    private boolean isReaderAudioRecorderVisible;
    private boolean isReaderAudioRecorderTeacherSubmissionVisible;
    private boolean isTeacherResourcesVisible;
    private boolean isMobihelpVisible;
    private boolean isZendeskHelpVisible;
    private boolean isZendeskLiveChatVisible;
    private boolean isStudentAnalyticsVisible;
    private boolean isAssessmentVisible;
    private boolean NucleiVisibility;
    private boolean CollectionsVisibilty;
    private boolean PoweredByLinkVisibility;
    private boolean HeaderUserProfileImageVisibilty;
    private boolean LoginUserNameEmailIdTitleVisibility;
    private boolean AllowDynamicReaderConfig;
    private boolean ReaderTextDefineSearchVisibility;
    private boolean SyncProductResources;
    private boolean EnableTimerBasedSync;
    private boolean Mobihelp;
    private String contentServerPath;
    private String serverPath;
    public boolean isSearchVisible;
    private boolean isSettingsVisible;
    private boolean isLeftPanelVisible;
    private boolean isNotificationsVisible;
    private boolean isFiltersVisible;
    private boolean isProfilePicVisible;
    private boolean isNameProfilePicVisible;
    private boolean isCleverLogInVisible;
    private boolean isCampionSsoVisible;
    private boolean isAppSyncVisible;
    private boolean isClassResourcesVisible;
    private boolean isMultiLanguageVisible;
    private boolean isProductExpiryTextVisible;
    private boolean isVoiceSearchEnable;
    private boolean isGoogleClassRoomLogInVisible;
    private boolean isMyResourcesVisible;
    private boolean isTinCanEnable;
    private boolean isMReadOfflineEnable;
    private boolean isCustomLibraryBarEnable;
    private boolean isCustomFilterVisible;
    private boolean isFavoriteVisible;
    private boolean isAssignedBooksVisible;
    private boolean isDRMEnable;
    private boolean isElasticSearchEnable;
    private boolean isHeartBeatEnable;
    private boolean isLibraryOptimizationEnable;
    /**
     * Holds the same map object passed to setAppDetails, not a copy, so later changes the caller
     * makes to that map show here; null until setAppDetails runs.
     */
    public HashMap<String, String>  HashMapFromPreferences;
    /**
     * Maps a setting key to the user types listed in that setting's "userType" entry; replaced
     * with a new empty map at the start of each setValues call and null before the first one.
     */
    HashMap<String,List<String>> mapUserTypeForKey;

    private String appID;
    private String consumerKey;
    private String homeworkS3Path;
    private String nucleiBucketData;
    private String nucleiDomain;
    private String nucleiPass;
    private String nucleiRealm;
    private String tenantPrimaryDomain;
    private String tenantName;
    private String appName;
    private String deviceType;
    private String tenant;


    /**
     * Returns true whatever the tenant settings hold; no field or setting is read.
     */
    public boolean isKeaScormEnable() {
        return true;
    }

    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static TenantSettingsManager instance = null;

    /**
     * The first call creates the instance and every later call returns that same object, so
     * settings applied through one reference are seen through all others.
     */
    public static TenantSettingsManager getInstance(){
        if(instance == null) {
            instance = new TenantSettingsManager();
            return instance;
        }
        return instance;
    }


    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private TenantSettingsManager(){}

    /**
     * Each value looked up here is passed to findValueForVisibility, which casts it to HashMap, so
     * every present value must be a HashMap. A key that is absent gives false, apart from
     * AppSyncVisibilty, EnableTimerBasedSync and DRMEnable, which default to true.
     */
    public  void setValues(Map<String,Object> userSettingsHashMap) {
        // Starting with a fresh map drops user-type lists left from an earlier call, so a key
        // removed from the new settings no longer appears in getMapForUSerRole.
        mapUserTypeForKey=new HashMap<>();

        isProductOrderSortVisible = findValueForVisibility("ProductOrderSortVisibilty",userSettingsHashMap.get("ProductOrderSortVisibilty"));
        isAboutUsVisible = findValueForVisibility("AboutUsVisibilty",userSettingsHashMap.get("AboutUsVisibilty"));
        isLogoutVisible = findValueForVisibility("LogoutVisibility",userSettingsHashMap.get("LogoutVisibility"));
        isForgotPasswordVisible = findValueForVisibility("ForgotPasswordVisibilty", userSettingsHashMap.get("ForgotPasswordVisibilty"));
        isAssignmentViewVisible = findValueForVisibility("AssignmentViewVisibilty", userSettingsHashMap.get("AssignmentViewVisibilty"));
        isTeacherResourcesVisible = findValueForVisibility("TeacherResourcesVisibility", userSettingsHashMap.get("TeacherResourcesVisibility"));
        this. isGotoAdminVisible = findValueForVisibility("GotoAdminVisibilty", userSettingsHashMap.get("GotoAdminVisibilty"));
        // The raw value is kept so the null check below can tell an absent key from one whose
        // "visibilty" is not "true"; findValueForVisibility returns false in both cases.
        Object  appSyncVisibilty = userSettingsHashMap.get("AppSyncVisibilty");
        this. isAppSyncVisible = findValueForVisibility("AppSyncVisibilty",appSyncVisibilty);
        // An absent AppSyncVisibilty turns app sync on, whereas a present entry without
        // "visibilty" set to "true" leaves it off.
        if(appSyncVisibilty==null){
            isAppSyncVisible=true;
        }

        // Same absent-means-true rule as app sync: a missing EnableTimerBasedSync enables
        // timer-based sync.
        Object  timerBasedSyncSetting = userSettingsHashMap.get("EnableTimerBasedSync");
        this. EnableTimerBasedSync = findValueForVisibility("EnableTimerBasedSync",timerBasedSyncSetting);
        if(timerBasedSyncSetting==null){
            EnableTimerBasedSync=true;
        }

        this. isSearchVisible = findValueForVisibility("SearchVisibilty", userSettingsHashMap.get("SearchVisibilty"));
        this. isNotificationsVisible = findValueForVisibility("NotificationsVisibilty", userSettingsHashMap.get("NotificationsVisibilty"));
        this. isFiltersVisible = findValueForVisibility("FiltersVisibilty", userSettingsHashMap.get("FiltersVisibilty"));
        this. isSettingsVisible = findValueForVisibility("SettingsVisibilty", userSettingsHashMap.get("SettingsVisibilty"));
        this. isInkPadVisible = findValueForVisibility("InkPadVisibilty", userSettingsHashMap.get("InkPadVisibilty"));
        this.isTitleSortVisible = findValueForVisibility("TitleSortVisibilty", userSettingsHashMap.get("TitleSortVisibilty"));
        this. isLeftPanelVisible = findValueForVisibility("LeftPanelVisibilty", userSettingsHashMap.get("LeftPanelVisibilty"));
        this. isPrivacyPolicyVisible = findValueForVisibility("PrivacyPolicyVisibilty", userSettingsHashMap.get("PrivacyPolicyVisibilty"));
        // The collaboration flag is taken from the "NucleiVisibility" setting, so
        // isCollaborationVisible reflects that key.
        this. isCollaborationVisible = findValueForVisibility("NucleiVisibility", userSettingsHashMap.get("NucleiVisibility"));
        // The profile picture flag comes from the "HeaderUserProfileImageVisibilty" setting.
        this. isProfilePicVisible = findValueForVisibility("HeaderUserProfileImageVisibilty", userSettingsHashMap.get("HeaderUserProfileImageVisibilty"));
        this. isPollViewVisible = findValueForVisibility("PollViewVisibilty", userSettingsHashMap.get("PollViewVisibilty"));
        this. isStudentAnalyticsVisible = findValueForVisibility("StudentAnalyticsOptionVisibility", userSettingsHashMap.get("StudentAnalyticsOptionVisibility"));
        this. isAssessmentVisible = findValueForVisibility("AssessmentVisibilty", userSettingsHashMap.get("AssessmentVisibilty"));
        this. isCleverLogInVisible=findValueForVisibility("CleverLogInVisibility",userSettingsHashMap.get("CleverLogInVisibility"));
        this. isClassResourcesVisible=findValueForVisibility("ClassResourcesVisibility",userSettingsHashMap.get("ClassResourcesVisibility"));
        this.isLexileSortVisible=findValueForVisibility("LexileSortVisibilty", userSettingsHashMap.get("LexileSortVisibilty"));
        this. isRecentSortVisible=findValueForVisibility("RecentSortVisibilty",userSettingsHashMap.get("RecentSortVisibilty"));
        this.isStudentSortByVisibile= findValueForVisibility("StudentSortByVisibility",userSettingsHashMap.get("StudentSortByVisibility"));
        this. isTeacherSortByVisibile=findValueForVisibility("TeacherSortByVisibility",userSettingsHashMap.get("TeacherSortByVisibility"));
        this. isSalesForceVisible=findValueForVisibility("SalesForceSSOLogInVisibility",userSettingsHashMap.get("SalesForceSSOLogInVisibility"));
        this.isNameProfilePicVisible= findValueForVisibility("NameAndProfilePicVisibility",userSettingsHashMap.get("NameAndProfilePicVisibility"));
        // The "Mobihelp" setting feeds isMobihelpVisible, which its getter returns; the field
        // named Mobihelp is not set here.
        this. isMobihelpVisible = findValueForVisibility("Mobihelp", userSettingsHashMap.get("Mobihelp"));
        this. isZendeskHelpVisible = findValueForVisibility("Zendeskhelp",userSettingsHashMap.get("Zendeskhelp"));
        this. isZendeskLiveChatVisible = findValueForVisibility("ZendeskLiveChatSdk",userSettingsHashMap.get("ZendeskLiveChatSdk"));
        this.isMultiLanguageVisible=findValueForVisibility("MultiLanguageVisibility",userSettingsHashMap.get("MultiLanguageVisibility"));
        this.isTeacherNotificationsVisible=findValueForVisibility("TeacherNotificationsVisibilty",userSettingsHashMap.get("TeacherNotificationsVisibilty"));
        this.isProductExpiryTextVisible=findValueForVisibility("ProductExpiryTextVisibility",userSettingsHashMap.get("ProductExpiryTextVisibility"));
        this.isReaderAudioRecorderTeacherSubmissionVisible=findValueForVisibility("ReaderAudioRecorderTeacherSubmissionVisibility",userSettingsHashMap.get("ReaderAudioRecorderTeacherSubmissionVisibility"));
        this.isReaderAudioRecorderVisible=findValueForVisibility("ReaderAudioRecorderVisibility",userSettingsHashMap.get("ReaderAudioRecorderVisibility"));

       this. isTinCanEnable=findValueForVisibility("isTinCanEnable",userSettingsHashMap.get("isTinCanEnable"));
       this. isMReadOfflineEnable=findValueForVisibility("isMReadOfflineEnable",userSettingsHashMap.get("isMReadOfflineEnable"));
       this. isVoiceSearchEnable=findValueForVisibility("isVoiceSearchEnable",userSettingsHashMap.get("isVoiceSearchEnable"));
       this. isCampionSsoVisible=findValueForVisibility("CampionSsoVisibility",userSettingsHashMap.get("CampionSsoVisibility"));
       this. isGoogleClassRoomLogInVisible=findValueForVisibility("isGoogleClassRoomLogInVisible",userSettingsHashMap.get("isGoogleClassRoomLogInVisible"));
        this. isMyResourcesVisible= findValueForVisibility("MyResourcesVisibility", userSettingsHashMap.get("MyResourcesVisibility"));
        this.isExploreViewVisible=findValueForVisibility("ExploreViewVisibility",userSettingsHashMap.get("ExploreViewVisibility"));
        this.isCustomLibraryBarEnable=findValueForVisibility("CustomLibraryBottomBarVisibility",userSettingsHashMap.get("CustomLibraryBottomBarVisibility"));
        this.isCustomFilterVisible=findValueForVisibility("CustomFilterSortingBarVisibility",userSettingsHashMap.get("CustomFilterSortingBarVisibility"));
        this. isFavoriteVisible=findValueForVisibility("FavoriteVisibility",userSettingsHashMap.get("FavoriteVisibility"));
        this. isAuthorSortVisible=findValueForVisibility("AuthorSortVisibility",userSettingsHashMap.get("AuthorSortVisibility"));
        this. isAssignedBooksVisible=findValueForVisibility("AssignedBooksVisibility",userSettingsHashMap.get("AssignedBooksVisibility"));
        // Unlike the other flags, DRMEnable is parsed only when present, and a missing key leaves
        // DRM enabled.
        Object  isSrmEnable = userSettingsHashMap.get("DRMEnable");
        if(isSrmEnable != null) {
            this.isDRMEnable = findValueForVisibility("DRMEnable", isSrmEnable);
        }else{
            this.isDRMEnable = true;
        }
        this. isElasticSearchEnable=findValueForVisibility("ElasticSearchEnable",userSettingsHashMap.get("ElasticSearchEnable"));

        // This setting is what isRedeemCodeVisible returns.
        this. productAccessCodeRedemptionEnable=findValueForVisibility("ProductAccessCodeRedemptionEnable",userSettingsHashMap.get("ProductAccessCodeRedemptionEnable"));
        this. LibraryCardMetaDataVisibility=findValueForVisibility("LibraryCardMetaDataVisibility",userSettingsHashMap.get("LibraryCardMetaDataVisibility"));
        this. isMobyReadViewVisible=findValueForVisibility("MobyReadVisibility",userSettingsHashMap.get("MobyReadVisibility"));
        this. isHeartBeatEnable=findValueForVisibility("HeartbeatCallBackAvailable",userSettingsHashMap.get("HeartbeatCallBackAvailable"));
        this. isLibraryOptimizationEnable=findValueForVisibility("LibraryOptimization",userSettingsHashMap.get("LibraryOptimization"));
        this. AssessmentOnPhoneVisibilty=findValueForVisibility("AssessmentOnPhoneVisibilty",userSettingsHashMap.get("AssessmentOnPhoneVisibilty"));

    }

    // Reads the "visibilty" flag of a setting and records its "userType" list under the given key
    public boolean findValueForVisibility(String key,Object value){
        // Stays false when value is null or when the map has no "visibilty" entry.
        boolean isVisible = false;
        // Prints the raw value and the running count to standard output on every call, including
        // null values.
        System.out.println("value is"+value +"count is " + count);

        if (value != null){
            // The cast succeeds only for a HashMap. Every entry value is later read with toString,
            // so values under "visibilty" and "userType" must be non-null.
            HashMap<String, Object> map = (HashMap<String, Object>)value;
            Set set = map.entrySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Only the exact key "visibilty" is read as the flag; any other spelling is
                // ignored and leaves the result false.
                if(((String) (entry.getKey())).equals("visibilty")) {
                    // Case-sensitive text match: a Boolean true or the string "true" gives true,
                    // while "TRUE", "1" or "yes" give false.
                    isVisible =  "true".equals(entry.getValue().toString()) ? true : false;
                }
                if(((String)(entry.getKey())).equals("userType")){


                    // The list text is split on commas and brackets and double quotes are
                    // stripped, without trimming. For example ["teacher","student"] gives teacher
                    // and student, but a list printed as [teacher, student] gives teacher and "
                    // student" with a leading space.
                    String[] split=entry.getValue().toString().split(",");
                    List<String> userTypes;

                    userTypes = new ArrayList<>();

                    for (int i = 0; i < split.length; i++) {
                       split[i] = split[i].replace("[", "");

                        split[i] = split[i].replace("]", "");

                        split[i] = split[i].replace("\"", "");

                        userTypes.add(split[i]);
                    }

                    // Stores the list under the setting key passed in, replacing any list already
                    // held for that key. mapUserTypeForKey is created in setValues, so a direct
                    // call carrying a "userType" entry needs setValues to have run first.
                    mapUserTypeForKey.put(key, userTypes);
                }

            }
            // Counted once per non-null value, whether or not it held either recognised entry.
            count++;
        }

        return isVisible;
    }


    /**
     * Copies nine fixed entries from the preferences map into fields. Any key absent from the map
     * leaves its field null, and each call overwrites all nine fields.
     */
    public void setAppDetails(HashMap<String, String> hashMap) {
        this.HashMapFromPreferences = hashMap;
        appID =hashMap.get("appId");
        consumerKey =hashMap.get("consumerKey");
        // The lookup key is spelled "homeWorkS3Path", with a capital W, unlike the field and
        // getter names.
        homeworkS3Path =hashMap.get("homeWorkS3Path");
        nucleiBucketData =hashMap.get("nucleiBucketData");
        nucleiDomain =hashMap.get("nucleiDomain");
        nucleiPass =hashMap.get("nucleiPass");
        nucleiRealm =hashMap.get("nucleiRealm");
        tenantPrimaryDomain =hashMap.get("tenantPrimaryDomain");
        tenantName =hashMap.get("tenantName");
    }

    /**
     * Null until setAppDetails has run with an "appId" entry.
     */
    public String getAppID() {
        return appID;
    }

    public  String consumerKey() {return consumerKey;}

    public String homeworkS3Path(){return  homeworkS3Path; }

    public String nucleiBucketData(){  return nucleiBucketData;}

    public String nucleiDomain() {
        return nucleiDomain;
    }

    /**
     * Returns whatever setAppDetails read from the "nucleiPass" entry, or null if it was absent.
     */
    public String nucleiPass() { return  nucleiPass ;
    }

    public String nucleiRealm() {
        return nucleiRealm ;
    }

    public String tenantPrimaryDomain(){  return tenantPrimaryDomain;  }

    public  String tenantName() {  return  tenantName;
    }



    /**
     * Always returns true; the AboutUsVisibilty setting is exposed separately through
     * isAboutUsVisible.
     */
    public boolean isAboutVisible() {
        return true;
    }

    /**
     * Always returns true; the LogoutVisibility value parsed by setValues does not affect this
     * result.
     */
    public boolean isLogoutVisible() {
        return true;
    }

    public boolean isProductOrderSortVisible() {
        return isProductOrderSortVisible;
    }

    /**
     * Always returns true regardless of the PrivacyPolicyVisibilty setting parsed in setValues.
     */
    public boolean isPrivacyPolicyVisible() {
        return true;
    }

    public boolean isForgotPasswordVisible() {
        return isForgotPasswordVisible;
    }

    public boolean isAssignmentViewVisible() {
        return isAssignmentViewVisible;
    }

    public boolean isGotoAdminVisible() {
        return isGotoAdminVisible;
    }

    /**
     * True when AppSyncVisibilty was absent from the last settings map, or present with
     * "visibilty" equal to "true".
     */
    public boolean isAppSyncVisible() {
        return isAppSyncVisible;
    }

    /**
     * True when EnableTimerBasedSync was absent or marked "true".
     */
    public boolean isEnableTimerBasedSync() {
        return EnableTimerBasedSync;
    }

    public boolean isSearchVisible() {
        return isSearchVisible;
    }
    public boolean isNotificationsVisible() {
        return isNotificationsVisible;
    }
    public boolean isTeacherNotificationsVisible() {
        return isTeacherNotificationsVisible;
    }

    public boolean isFiltersVisible() {
        return isFiltersVisible;
    }

    public boolean isTitleSortVisible() {
        return isTitleSortVisible;
    }
    public boolean isRecentSortVisible(){
        return isRecentSortVisible;
    }
    public boolean isSettingsVisible() {
        return isSettingsVisible;
    }
    /**
     * Reflects the "HeaderUserProfileImageVisibilty" setting, not a setting named after profile
     * pictures.
     */
    public boolean isProfilePicVisible(){
        return isProfilePicVisible;
    }
    public boolean isNameProfilePicVisible(){
        return isNameProfilePicVisible;
    }
    public boolean isMobihelpVisible(){
        return isMobihelpVisible;
    }
    public boolean isZendeskHelpVisible(){
        return isZendeskHelpVisible;
    }
    public boolean isZendeskLiveChatVisible(){
        return isZendeskLiveChatVisible;
    }
    public boolean isClassResourcesVisible(){
        return isClassResourcesVisible;
    }
    public boolean isTeacherResourcesVisible(){
        return isTeacherResourcesVisible;
    }
    public boolean isMyResourcesVisible(){
        return isMyResourcesVisible;
    }
    public boolean isReaderAudioRecorderTeacherSubmissionVisible(){
        return isReaderAudioRecorderTeacherSubmissionVisible;
    }
    public boolean isReaderAudioRecorderVisible(){
        return isReaderAudioRecorderVisible;
    }

    /**
     * The same value can also be read directly through the public isInkPadVisible field.
     */
    public boolean isInkPadVisible() {
        return isInkPadVisible;
    }
    public boolean isStudentSortByVisible() {
        return isStudentSortByVisibile;
    }

    public boolean isProductExpiryTextVisible() {
        return isProductExpiryTextVisible;
    }
    public boolean isTeacherSortByVisible(){
        return isTeacherSortByVisibile;
    }

    public boolean isLeftPanelVisible() {
        return isLeftPanelVisible;
    }
    public boolean isLexileSortVisible() {
        return isLexileSortVisible;
    }

    public boolean isStudentAnalyticsVisible() {
        return isStudentAnalyticsVisible;
    }
    public boolean isAssessmentVisible() {
        return isAssessmentVisible;
    }
    public boolean isPollViewVisible() {
        return isPollViewVisible;
    }
    /**
     * Driven by the "NucleiVisibility" setting.
     */
    public boolean isCollaborationVisible() {
        return isCollaborationVisible;
    }
    public boolean isMultiLanguageVisible() {
        return isMultiLanguageVisible;
    }

public boolean isTinCanEnable() {
    return isTinCanEnable;
}
    public boolean isMReadOfflineEnable() {
        return isMReadOfflineEnable;
    }

    /**
     * Returns the live map held by this instance, not a copy, so callers see later additions. A
     * reference taken before a later setValues call keeps the old map because setValues installs a
     * new one. The result is null before setValues has run.
     */
    public HashMap<String, List<String>> getMapForUSerRole(){

        return mapUserTypeForKey;
    }
    public boolean isCustomLibraryBarEnable(){
return isCustomLibraryBarEnable;
    }

public  boolean isAuthorSortVisible(){
        return isAuthorSortVisible;
}

/**
 * True when DRMEnable was absent from the settings, so DRM stays on unless a present entry is not
 * marked "true".
 */
public boolean isDRMEnable(){
        return isDRMEnable;
}

    public boolean isExploreViewVisible() {
        return isExploreViewVisible;
    }

    public boolean isFavoriteVisible() {
        return isFavoriteVisible;
    }
    public boolean isAssignedBooksVisible(){
                return isAssignedBooksVisible;
        }
        public boolean isCustomFilterVisible(){
                return isCustomFilterVisible;
        }
        /**
         * Returns the parsed AboutUsVisibilty setting, unlike isAboutVisible, which is fixed at
         * true.
         */
        public boolean isAboutUsVisible(){
                return isAboutUsVisible;
        }


    /**
     * Reflects the "ProductAccessCodeRedemptionEnable" setting.
     */
    public boolean isRedeemCodeVisible() {
        return productAccessCodeRedemptionEnable;
    }

    public boolean LibraryCardMetaDataVisibility() {
        return LibraryCardMetaDataVisibility;
    }

    public boolean isMobyReadViewVisible() {
        return isMobyReadViewVisible;
    }

    /**
     * Driven by the "HeartbeatCallBackAvailable" setting.
     */
    public boolean isHeartBeatEnable() {
        return isHeartBeatEnable;
    }

    /**
     * Driven by the "LibraryOptimization" setting.
     */
    public boolean isLibraryOptimizationEnable() {
        return isLibraryOptimizationEnable;
    }

    /**
     * Driven by the "AssessmentOnPhoneVisibilty" setting.
     */
    public boolean isAssessmentOnPhoneVisibilty() {
        return AssessmentOnPhoneVisibilty;
    }
}
