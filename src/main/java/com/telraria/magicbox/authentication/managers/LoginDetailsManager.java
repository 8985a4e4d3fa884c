/*
 * Keeps one signed-in user's profile taken from a response map and derives role and screen type
 * from it. setLoginDetails copies the map's fields, turns the "type" value into the static role
 * flags and hands "deviceViewName" to setViewType. getLoginType later maps the resulting view type
 * to a login type. The assigned book list is set, extended and rendered as a quoted,
 * comma-separated string.
 */
package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the logged-in user's details. Role flags, userRole, userPassword and viewType are
 * static, so all instances share them and setNull leaves them as they are.
 */
public class LoginDetailsManager implements PersistenceConstants {


	/**
	 * Login type codes; getLoginType returns only LOGINTYPE_TEACHER or LOGINTYPE_STUDENT.
	 */
	public final static byte LOGINTYPE_TEACHER = 1;
	public final static byte LOGINTYPE_STUDENT = 2;
	public final static byte LOGINTYPE_SKIP = 3;
	public final static byte LOGINTYPE_PUBLISHER = 4;
	public final static byte LOGIN_TYPE_ADMIN = 5;
	private String userName;
	private String token;
	private String firstName;
	private String lastName;
	private int tenantId;
	private String tenantName;
	private String title;
	private String userStatus;
	private String guid;
	/**
	 * Null until setAssignedBookIds runs and again after setNull; the add, index and string
	 * methods need it set.
	 */
	private ArrayList<String> assignedBookIds;
	public static String userRole;
	public static String userPassword;

	/**
	 * Role names matched against the map's "type" value, ignoring case.
	 */
	public static final String SCHOOL_ADMIN = "SCHOOL_ADMIN";
	public static final String TEACHER = "TEACHER";
	public static final String DISTRICT_ADMIN = "DISTRICT_ADMIN";
	public static final String IND_USER = "IND_USER";
	public static final String IND_TEACHER = "IND_TEACHER";
	public static final String IND_LEARNER = "IND_LEARNER";
	public static final String ECOM_USER = "ECOM_USER";
	public static final String LEARNER = "LEARNER";

	/**
	 * Set together by setLoginDetails, at most one true since the role names differ; an unknown or
	 * null role leaves all false.
	 */
	public static boolean isSchoolAdmin;
	public static boolean isTeacher;
	public static boolean isStudent;
	public static boolean isDistrictAdmin;
	public static boolean isIndividualUser;
	public static boolean isIndividualTeacher;
	public static boolean isIndividualLearner;
	public static boolean isEcomUser;

	/**
	 * View names read by setViewType: SCREEN_ONE gives the learner view type, SCREEN_TWO the
	 * teacher view type.
	 */
	public static final String screen_type_one = "SCREEN_ONE";
	public static final String screen_type_two = "SCREEN_TWO";
	public static final byte VIEW_TYPE_TEACHER = 1;
	public static final byte VIEW_TYPE_LEARNER = 2;
	/**
	 * setViewType never assigns VIEW_TYPE_SCHOOLADMIN, and getLoginType treats it like any unknown
	 * type.
	 */
	public static final byte VIEW_TYPE_SCHOOLADMIN = 6;
	/**
	 * Starts at 0, matching no view type, until setViewType recognises a name.
	 */
	public static byte viewType;

	public static boolean isSchoolAdmin() {
		return isSchoolAdmin;
	}

	public static void setSchoolAdmin(boolean schoolAdmin) {
		isSchoolAdmin = schoolAdmin;
	}

	public static boolean isIndividualUser() {
		return isIndividualUser;
	}

	public static void setIndividualUser(final boolean individualUser) {
		isIndividualUser = individualUser;
	}

	public static boolean isIndividualLearner() {
		return isIndividualLearner;
	}

	public static void setIndividualLearner(final boolean individualLearner) {
		isIndividualLearner = individualLearner;
	}

	public static boolean isIndividualTeacher() {
		return isIndividualTeacher;
	}

	public static void setIndividualTeacher(final boolean individualTeacher) {
		isIndividualTeacher = individualTeacher;
	}

	public static boolean isTeacher() {
		return isTeacher;
	}

	public static void setTeacher(final boolean teacher) {
		isTeacher = teacher;
	}

	public static boolean isStudent() {
		return isStudent;
	}

	public static void setStudent(final boolean student) {
		isStudent = student;
	}

	public static boolean isEcomUser() {
		return isEcomUser;
	}

	public static void setEcomUser(final boolean ecomUser) {
		isEcomUser = ecomUser;
	}

	public static boolean isDistrictAdmin() {
		return isDistrictAdmin;
	}

	public static void setDistrictAdmin(final boolean districtAdmin) {
		isDistrictAdmin = districtAdmin;
	}

	public void setLoginDetails(final Map<String, Object> map) {

		this.token = (String) map.get("token");
		this.firstName = (String) map.get("firstName");
		this.lastName = (String) map.get("lastName");
		// The cast unboxes an Integer, so a missing tenantId throws NullPointerException and a
		// non-Integer value throws ClassCastException, with the fields above already updated.
		this.tenantId = (int) map.get("tenantId");
		this.tenantName = (String) map.get("tenantName");
		this.title = (String) map.get("title");
		this.guid = (String) map.get("guid");
		// userRole is static, so each call overwrites the role for every instance before the flags
		// are recomputed from it.
		userRole = (String) map.get("type");

		isSchoolAdmin = SCHOOL_ADMIN.equalsIgnoreCase(userRole);
		isStudent = LEARNER.equalsIgnoreCase(userRole);
		isDistrictAdmin = DISTRICT_ADMIN.equalsIgnoreCase(userRole);
		isIndividualUser = IND_USER.equalsIgnoreCase(userRole);
		isIndividualTeacher = IND_TEACHER.equalsIgnoreCase(userRole);
		isTeacher = TEACHER.equalsIgnoreCase(userRole);
		isEcomUser = ECOM_USER.equalsIgnoreCase(userRole);
		isIndividualLearner = IND_LEARNER.equalsIgnoreCase(userRole);

		this.userName = (String) map.get("userName");
		this.userStatus =  (String) map.get("userStatus");
		// deviceViewName must be present since setViewType trims it; this runs last, so a failure
		// here leaves every other field already set.
		setViewType((String) map.get("deviceViewName"));

	}

	public String getUserName() {
		return userName;
	}

	public String getTitle() {
		return title;
	}

	public byte getLoginType() {

		try {
			// Unknown view types, including the initial 0 and VIEW_TYPE_SCHOOLADMIN, throw inside
			// the try; the catch prints the trace and the method falls through to
			// LOGINTYPE_TEACHER, so viewType 6 returns 1.
			switch (getViewType()) {
				case VIEW_TYPE_TEACHER:return LOGINTYPE_TEACHER;
				case VIEW_TYPE_LEARNER:return LOGINTYPE_STUDENT;
				default:throw new IllegalArgumentException("invalid reset type");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return LOGINTYPE_TEACHER;
	}

	public ArrayList<String> getAssignedBookIds() {
		return assignedBookIds;
	}

	public String getAssignedBookIdsString() {
		String assignedProductIds = "";

		// Each id is wrapped in single quotes and followed by a comma, then the trailing comma is
		// cut: ["a","b"] gives 'a','b' and an empty list gives an empty string.
		for (int i = 0; i < assignedBookIds.size(); i++) {
			assignedProductIds = assignedProductIds + "'" + assignedBookIds.get(i) + "',";
		}

		if (assignedProductIds.length() > 0)
			assignedProductIds = assignedProductIds.substring(0, assignedProductIds.length() - 1);


		return assignedProductIds;
	}

	public void setAssignedBookIds(final ArrayList<String> assignedBookIds) {
		// Stores the caller's list itself, so addAssignedBookIds later adds into that same list
		// object.
		this.assignedBookIds = assignedBookIds;
	}

	public void addAssignedBookIds(final ArrayList<String> assignedBookIds) {
		// Needs a list set by setAssignedBookIds first; duplicates are kept.
		this.assignedBookIds.addAll(assignedBookIds);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(final String guid) {
		this.guid = guid;
	}

	/**
	 * Resets only per-instance fields; afterwards the book-id methods fail until a new list is
	 * set.
	 */
	public void setNull() {
		this.tenantId = 0;
		this.token = null;
		this.firstName = null;
		this.lastName = null;
		this.tenantName = null;
		this.title = null;
		this.userName = null;
		this.userStatus = null;
		this.assignedBookIds = null;
		this.guid = null;

	}

	public String getAssignedProductId(int position) {
		// position must lie between 0 and the list size minus 1.
		return assignedBookIds.get(position);
	}

	public static byte getViewType() {
		return viewType;
	}

	public static void setViewType(String viewName) {
		// The name is trimmed and compared ignoring case, so " screen_one " selects
		// VIEW_TYPE_LEARNER; an unmatched name leaves the previous viewType.
		if (LoginDetailsManager.screen_type_one.equalsIgnoreCase(viewName.trim())) {
			LoginDetailsManager.viewType = LoginDetailsManager.VIEW_TYPE_LEARNER;
		} else if (LoginDetailsManager.screen_type_two.equalsIgnoreCase(viewName.trim())) {
			LoginDetailsManager.viewType = LoginDetailsManager.VIEW_TYPE_TEACHER;
		}
		AppLogs.e(LoginDetailsManager.viewType);
	}

	public static String getUserRole() {
		return userRole;
	}

}
