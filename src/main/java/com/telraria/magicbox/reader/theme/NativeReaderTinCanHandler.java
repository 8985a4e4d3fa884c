package com.telraria.magicbox.reader.theme;

import android.app.Activity;
import android.content.ContentValues;

import com.google.gson.Gson;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.tincan.model.TinCanRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Records Tin Can (xAPI) statements for what the user does inside content: an attempt on a
 * product, each resource opened (video, audio, image, link, document, animation, SMIL read-along)
 * and the time spent on it, and the logout. Statements are stored in ProductTinCanInformation,
 * from where TinCanTimeTask sends them to the server.
 */
public class NativeReaderTinCanHandler {

	private static final String VERB_INITIALIZED = "http://adlnet.gov/expapi/verbs/initialized";
	private static final String VERB_TERMINATED = "http://adlnet.gov/expapi/verbs/terminated";
	private static final String VERB_ATTEMPTED = "http://adlnet.gov/expapi/verbs/attempted";
	private static final String VERB_EXPERIENCED = "http://adlnet.gov/expapi/verbs/experienced";
	private static final String VERB_LOGGED_OUT = "https://w3id.org/xapi/adl/verbs/logged-out";

	private Activity activity;
	private long attemptStartTime;
	/**
	 * Start time of each open resource, keyed by type and reference, so its time spent can be
	 * reported when it closes.
	 */
	private HashMap<String, Long> resourceStartTimes = new HashMap<String, Long>();

	public NativeReaderTinCanHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Records the action at once, e.g. "logout" when the user signs out.
	 */
	public NativeReaderTinCanHandler(Activity activity, String userType, String ipAddress, String deviceUUID,
									 String action, String appName, String deviceType) {
		this.activity = activity;
		TinCanRequest statement = buildStatement(VERB_LOGGED_OUT, action, appName, "application", null,
				userType, deviceUUID, appName, deviceType);
		saveStatement(action, statement);
	}

	/**
	 * Starts the attempt on the product now open.
	 */
	public void initializeAttempt() {
		attemptStartTime = System.currentTimeMillis();
		saveStatement("product", buildStatement(VERB_INITIALIZED, "initialized", getProductId(), "product", null));
	}

	/**
	 * Ends the attempt begun by initializeAttempt, with the seconds spent since.
	 */
	public void terminateAttempt() {
		String timeSpent = attemptStartTime > 0 ? secondsSince(attemptStartTime) : "0";
		attemptStartTime = 0;
		saveStatement("product", buildStatement(VERB_TERMINATED, "terminated", getProductId(), "product", timeSpent));
	}

	/**
	 * A resource of the given type ("video", "audio", "image", "link", "document", "animation",
	 * "smil") was opened; reference is its path, address or page.
	 */
	public void setProductResourceAttempt(String type, String reference) {
		resourceStartTimes.put(type + "|" + reference, System.currentTimeMillis());
		saveStatement(type, buildStatement(VERB_ATTEMPTED, "attempted", reference, type, null));
	}

	/**
	 * The resource was closed or paused; the time since its attempt is reported. A resource with no
	 * recorded attempt reports 0 seconds.
	 */
	public void setProductResourceTimeSpend(String type, String reference) {
		Long startTime = resourceStartTimes.remove(type + "|" + reference);
		String timeSpent = startTime == null ? "0" : secondsSince(startTime);
		saveStatement(type, buildStatement(VERB_EXPERIENCED, "experienced", reference, type, timeSpent));
	}

	/**
	 * Read-along audio stopped or paused on the given page.
	 */
	public void setSMILTimeSpend(String type, String pageNumber) {
		setProductResourceTimeSpend(type, pageNumber);
	}

	private String secondsSince(long startTime) {
		return String.valueOf((System.currentTimeMillis() - startTime) / 1000);
	}

	/**
	 * The product id is known when the statements come from the reader; elsewhere it stays unset.
	 */
	private String getProductId() {
		if (activity instanceof ReaderLaunchActivity) {
			return ((ReaderLaunchActivity) activity).productID;
		}
		return null;
	}

	private TinCanRequest buildStatement(String verbId, String verbName, String objectId, String objectType, String timeSpent) {
		TenantManager tenantManager = TenantManager.getInstance();
		TinCanRequest statement = buildStatement(verbId, verbName, objectId, objectType, timeSpent,
				PersistenceManager.getUserTypeFromSharedPreference(activity), AppUtil.getDeviceUUID(),
				tenantManager.getAppName(), tenantManager.getDeviceType());
		String productId = getProductId();
		if (productId != null && !productId.equals(objectId)) {
			statement.context.contextActivities.parent.id = productId;
			statement.context.contextActivities.parent.objectType = "Activity";
		}
		return statement;
	}

	private TinCanRequest buildStatement(String verbId, String verbName, String objectId, String objectType,
										 String timeSpent, String userType, String deviceUUID, String appName,
										 String deviceType) {
		TinCanRequest statement = new TinCanRequest();
		String userName = MagicBoxApp.loginDetails.getUserName();
		statement.id = UUID.randomUUID().toString();
		statement.version = "1.0.0";
		statement.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
		statement.actor.name = userName;
		statement.actor.objectType = "Agent";
		statement.actor.account.name = userName;
		statement.actor.account.homePage = TenantManager.getInstance().getServerPath();
		statement.verb.id = verbId;
		statement.verb.display.englishUS = verbName;
		statement.object.id = objectId;
		statement.object.objectType = "Activity";
		statement.object.definition.name.englishUS = objectType;
		statement.object.definition.type = objectType;
		statement.object.definition.extensions.timeSpent = timeSpent;
		statement.object.definition.extensions.DeviceID = deviceUUID;
		statement.object.definition.extensions.DeviceType = deviceType;
		statement.object.definition.extensions.AppName = appName;
		statement.object.definition.extensions.userType = userType;
		return statement;
	}

	/**
	 * Values are bound, not spliced into the SQL. A failure is only logged, so tracking never
	 * interrupts reading.
	 */
	private void saveStatement(String type, TinCanRequest statement) {
		try {
			ContentValues values = new ContentValues();
			values.put("TinCanType", type);
			values.put("Transaction_ID", statement.id);
			values.put("TinCanObject", new Gson().toJson(statement));
			ReadOfflineDatabaseHandler.getInstance(activity).getWritableDatabase()
					.insert("ProductTinCanInformation", null, values);
		} catch (Exception e) {
			AppLogs.e("NativeReaderTinCanHandler", "statement not stored: " + e);
		}
	}
}
