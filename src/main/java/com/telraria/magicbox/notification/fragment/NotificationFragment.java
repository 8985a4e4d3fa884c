/*
 * Shows the user's notifications in a dialog, built from notification JSON cached by
 * PersistenceManager and parsed with Gson into NotificationObject rows that carry day headers
 * ("Today", "Yesterday" or a formatted date) and a time of day. The list is built in onCreateView,
 * and the "mark all" view rebuilds it with every row flagged read while collecting the ids that
 * were unread; if the device is online it then requests service 36 from WebManager, with this
 * fragment as the listener. The static flags selectAllRead and nCOUNT are set while parsing and
 * reset on each new dialog. The host activity must implement Callback, and receives nCOUNT when
 * the dialog is destroyed.
 */
package com.telraria.magicbox.notification.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.notification.adapter.NotificationAdapter;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationObject;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotificationFragment extends DialogFragment implements WebServiceListener {

	/**
	 * Host context stored in onAttach; onStart and onCreateView read resources and the theme from
	 * it, so they depend on attach having run first.
	 */
	public Context activity;
	public TextView markAllTextView;
	/**
	 * Static, so the flag outlives this dialog; it is set back to false when a new dialog is
	 * created.
	 */
	public static boolean selectAllRead;
	/**
	 * Overwritten with readUnreadCount each time the cached data is parsed; onDestroy hands the
	 * latest value to the host through Callback.
	 */
	public static int nCOUNT;
	/**
	 * Set by newInstance and cleared in onDestroy only while it still points at the instance being
	 * destroyed.
	 */
	public static NotificationFragment notiDialogFragInstance;

	/**
	 * Ids of notifications that were unread when the list was rebuilt with everything marked read;
	 * recreated in onCreate and shared with every adapter this dialog builds.
	 */
	public ArrayList<Integer> unselectedReadNotificationIdList;

	private View rootViewNotificationsList;
	private CardView cardView;
	Fragment mFragment;

	Callback callback;

	private NotificationAdapter notificationAdapter;

	/**
	 * The list currently given to the adapter; the mark-all handler clears it and replaces it with
	 * a freshly parsed one.
	 */
	private ArrayList<NotificationObject> deserializeObjectNotification;
	private ArrayList<NotificationObject> notificationObjectList;

	private RecyclerView recyclerView;
	/**
	 * Scratch values written by getDateFromNotification for one notification at a time; the list
	 * builders read newTimeFormat right after that call, so it always holds the current item's
	 * time.
	 */
	String dateWithDay = null;
	String newTimeFormat = null;
	String serverNotificationDate = null;

	public static NotificationFragment newInstance(Fragment mFragment) {
		// The new dialog is kept in the static field until onDestroy clears it.
		notiDialogFragInstance = new NotificationFragment();
		return notiDialogFragInstance;

	}

	public NotificationFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("first", "on create");
		// setStyle takes effect only when called before the dialog is created, which is why it
		// runs here in onCreate.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		// A new dialog starts with no remembered unread ids and without the mark-all state left by
		// an earlier dialog.
		unselectedReadNotificationIdList = new ArrayList<Integer>();
		selectAllRead = false;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.activity = activity;
		Log.e("first", "on attach");
		// Fails fast with the host class name, because onDestroy calls callback unconditionally.
		if(this.activity instanceof Callback) {
			callback = (Callback) this.activity;
		} else {
			throw new RuntimeException(this.activity.getClass().getSimpleName() + " must implement Callback");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {

		super.onStart();
		// Only the two density ids checked below get a fixed width from the NOTIFICATION_WIDTH
		// integer resource, with wrap-content height; every other density keeps the dialog's
		// default size.
		String densityId = AppUtil.getDeviceDensityId();
		Log.d("Display :",activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH)+" Density :"+densityId);
		if(densityId.equals(String.valueOf(5))){
			// onStart can run without a dialog, for example when the fragment is not shown as one,
			// so sizing is skipped then.
			if (getDialog() == null)
				return;
			int dialogWidth = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
			getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		}else if(densityId.equals(String.valueOf(6))){
			if (getDialog() == null)
				return;
			int dialogWidth = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
			getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootViewNotificationsList = inflater.inflate(R.layout.notification_fragment, container, false);
		recyclerView = (RecyclerView) rootViewNotificationsList.findViewById(R.id.recycler_listView);
		markAllTextView = (TextView) rootViewNotificationsList.findViewById(R.id.markAll);
		cardView = (CardView) rootViewNotificationsList.findViewById(R.id.card_view);

		markAllTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllRead = true;
			}
		});

		// On layouts that are not portrait-only, the dialog is drawn without a background frame
		// and pinned to the top-right corner.
		if(!(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)))
		{

			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			Window window = getDialog().getWindow();

			WindowManager.LayoutParams wlp = window.getAttributes();

			// place the dialog just below the action bar
			TypedValue abValue = new TypedValue();
			// actionBarSize resolves to a dimension resource, which is converted to pixels; with
			// Gravity.TOP, setting y to that height places the dialog's top edge at the bottom of
			// the action bar.
			activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, abValue, true);
			int abHeight = abValue.resourceId;
			int abSize = getResources().getDimensionPixelSize(abHeight);

			wlp.x = 0;
			wlp.y = abSize;

			window.setGravity(Gravity.RIGHT | Gravity.TOP);
			window.setAttributes(wlp);
		}
		// When nothing is cached, or the cached list is empty, no layout manager or adapter is set
		// and the list stays blank.
		deserializeObjectNotification = getNotificationDataFromPreferenceManager();
		if (deserializeObjectNotification != null && deserializeObjectNotification.size() > 0) {
			notificationAdapter = new NotificationAdapter(getActivity(), deserializeObjectNotification, unselectedReadNotificationIdList);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(notificationAdapter);
		}


		markAllTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the list the current adapter holds before a new one is parsed with
				// selectAllRead set, so every row is rebuilt as read.
				if (deserializeObjectNotification != null)
					deserializeObjectNotification.clear();
				selectAllRead = true;
				deserializeObjectNotification = getNotificationDataFromPreferenceManager();
				if (deserializeObjectNotification != null && deserializeObjectNotification.size() > 0) {
					notificationAdapter = new NotificationAdapter(getActivity(), deserializeObjectNotification, unselectedReadNotificationIdList);
					recyclerView.setAdapter(notificationAdapter);
				}
				// Covers the case where parsing found nothing: an adapter from an earlier build
				// may still be attached and is told to redraw.
				if (notificationAdapter != null)
					notificationAdapter.notifyDataSetChanged();

				String notificationCountData = PersistenceManager.getNotificationCountData();
				if(notificationCountData != null){
					Gson gson = new Gson();
					NotificationCountResponse countResponse = gson.fromJson(notificationCountData,NotificationCountResponse.class);
					NotificationCountResponse.InnerObjects innerObjects = countResponse.innerObjects;
				}

				// Without a connection only the local rows change; the request to the server is
				// not made.
				if(AppUtil.isInternetAvailableOnDevice()) {
					WebManager.getService(36, NotificationFragment.this).getData();
				}
			}


		});

		return rootViewNotificationsList;
	}


	/**
	 * Returns null when no notification data is cached; otherwise it also sets nCOUNT and picks
	 * the read-all builder while selectAllRead is true.
	 */
	private ArrayList<NotificationObject> getNotificationDataFromPreferenceManager() {
		String notificationsData = PersistenceManager.getNotificationsData();
		ArrayList<NotificationObject> list = null;
		if(notificationsData != null){
			Gson gson = new Gson();
			NotificationResponse notificationResponse = gson.fromJson(notificationsData,NotificationResponse.class);
			NotificationResponse.InnerObjects innerObjects = notificationResponse.innerObjects;
			ArrayList<NotificationResponse.InnerObjects.NotificationList> notificationList = innerObjects.notificationList;
			nCOUNT = innerObjects.readUnreadCount;
			if(selectAllRead){
				list = deserializeDataOfNotificationSelectAll(notificationList);
			}else{
				list = deserializeDataOfNotification(notificationList);
			}

		}
		return list;
	}

	/**
	 * Builds one row per notification in server order. For three notifications from today, today
	 * and yesterday the headers come out "Today", "" and "Yesterday", because a header is given
	 * only when the day differs from the previous item's.
	 */
	private ArrayList<NotificationObject> deserializeDataOfNotification(ArrayList<NotificationResponse.InnerObjects.NotificationList> notificationList) {
		notificationObjectList = new ArrayList<NotificationObject>();
		String headerDate = "";
		for (int i = 0; i < notificationList.size(); i++) {
			NotificationResponse.InnerObjects.NotificationList.EntityDetails entity = notificationList.get(i).entityDetail;
			String createdDay = getDateFromNotification(notificationList.get(i).createdOn);
			// the date header is only shown on the first notification of each day
			String dayHeader = "";
			if (headerDate.equals("") || !headerDate.equals(createdDay))
				dayHeader = createdDay;
			String creatorUserName = notificationList.get(i).creatorUserName;
			String description = notificationList.get(i).description;
			String learnerUserName = notificationList.get(i).learnerUserName;
			String messageString = notificationList.get(i).message;
			int notificationId = notificationList.get(i).notificationId;
			String notificationType = notificationList.get(i).notificationType;
			String notificationCategory = notificationList.get(i).notificationCategory;
			String notificationGroup = notificationList.get(i).notificationGroup;
			boolean isread = notificationList.get(i).isread;
			String titleString = notificationList.get(i).title;
			// Valid only because getDateFromNotification ran for this same item a few lines above
			// and left its time in newTimeFormat.
			String timeOfDay = newTimeFormat;
			String entityAuthor = entity.entityAuthor;
			int entityId = entity.entityId;
			String entityTitle = entity.entityTitle;
			String imgURL = entity.imgURL;
			int id = entity.id;
			int objectId = entity.object_id;

			notificationObjectList.add(new NotificationObject(dayHeader, creatorUserName, description,
					learnerUserName, messageString, notificationId, notificationType, notificationCategory,
					notificationGroup, titleString, null, null, null, timeOfDay, isread, entityAuthor, entityId, entityTitle, imgURL,
					id, objectId));

			headerDate = createdDay;

		}
		return notificationObjectList;
	}

	/**
	 * Same as deserializeDataOfNotification, except that each row is marked read and the ids of
	 * rows that were unread are collected for the adapter.
	 */
	private ArrayList<NotificationObject> deserializeDataOfNotificationSelectAll(ArrayList<NotificationResponse.InnerObjects.NotificationList> notificationList) {
		notificationObjectList = new ArrayList<NotificationObject>();
		unselectedReadNotificationIdList.clear();
		String headerDate = "";
		for (int i = 0; i < notificationList.size(); i++) {
			NotificationResponse.InnerObjects.NotificationList.EntityDetails entity = notificationList.get(i).entityDetail;
			String createdDay = getDateFromNotification(notificationList.get(i).createdOn);
			String dayHeader = "";
			if (headerDate.equals("") || !headerDate.equals(createdDay))
				dayHeader = createdDay;
			String creatorUserName = notificationList.get(i).creatorUserName;
			String description = notificationList.get(i).description;
			String learnerUserName = notificationList.get(i).learnerUserName;
			String messageString = notificationList.get(i).message;
			int notificationId = notificationList.get(i).notificationId;
			String notificationType = notificationList.get(i).notificationType;
			String notificationCategory = notificationList.get(i).notificationCategory;
			String notificationGroup = notificationList.get(i).notificationGroup;
			String titleString = notificationList.get(i).title;
			String timeOfDay = newTimeFormat;
			String entityAuthor = entity.entityAuthor;
			int entityId = entity.entityId;
			String entityTitle = entity.entityTitle;
			String imgURL = entity.imgURL;
			int id = entity.id;
			int objectId = entity.object_id;
			// every notification is shown as read; remember the ones that were unread
			boolean isread = notificationList.get(i).isread;
			// Both branches end with true; the branch only decides whether the id is recorded as
			// previously unread.
			if(isread){
				isread = true;
			}else{
				isread = true;
				// The list is cleared at the start of this method, so each unread id appears once.
				unselectedReadNotificationIdList.add(notificationId);
			}


			notificationObjectList.add(new NotificationObject(dayHeader, creatorUserName, description,
					learnerUserName, messageString, notificationId, notificationType, notificationCategory,
					notificationGroup, titleString, null, null, null, timeOfDay, isread, entityAuthor, entityId, entityTitle, imgURL,
					id, objectId));

			headerDate = createdDay;

		}
		return notificationObjectList;
	}

	/**
	 * Parses the server timestamp, stores its date and its 12-hour time in the scratch fields, and
	 * returns the day label used as the row header.
	 */
	private String getDateFromNotification(String createdOn) {
		Calendar cal = GregorianCalendar.getInstance();

		Date notiDate = null;
		// The Z pattern expects an RFC 822 zone such as +0530; the parsed instant is then
		// formatted in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			notiDate = sdf.parse(createdOn);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(notiDate);

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		serverNotificationDate = dateFormat.format(notiDate);
		// With the hh:mm a pattern a time of 15:05 is formatted as 03:05 PM, as the 12-hour time
		// shown on each row.
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		newTimeFormat = timeFormat.format(notiDate);
		String dateName = checkTodayDateOrNot(serverNotificationDate);
		if (dateName != null)
			dateWithDay = dateName;
		else
			dateWithDay = serverNotificationDate;

		return dateWithDay;
	}

	/**
	 * Compares formatted day strings rather than timestamps, so any time on the current calendar
	 * day counts as today. Returns the input unchanged when it is neither today nor yesterday.
	 */
	private String checkTodayDateOrNot(String notificationDate) {
		SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");
		Date javaDateCur = new Date();
		String currentDate = curFormater.format(javaDateCur);
		if (notificationDate.equalsIgnoreCase(currentDate))
			notificationDate = "Today";
		else {
			if (isYesterday(javaDateCur, notificationDate))
				notificationDate = "Yesterday";
		}
		return notificationDate;
	}

	/**
	 * Calendar arithmetic handles month and year rollover: on the first day of a month, yesterday
	 * becomes the last day of the previous month before the strings are compared.
	 */
	public static boolean isYesterday(Date date, String notificationDateString) {
		SimpleDateFormat curFormater = new SimpleDateFormat("dd-MMM-yyyy");
		Calendar calYesterday = new GregorianCalendar();
		calYesterday.setTime(date);
		calYesterday.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterdayDate = calYesterday.getTime();
		String beforeDate = curFormater.format(yesterdayDate);
		if (notificationDateString.equalsIgnoreCase(beforeDate))
			return true;
		return false;
	}

	/**
	 * Implemented by the host activity; the count is delivered once, when the dialog is destroyed.
	 */
	public interface Callback {
		public void callBackNotificationCount(int notificationCount);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLogs.e("Notification Fragment Count :"+nCOUNT);
		// Reports the count from the last parse, which may come from a mark-all rebuild if one
		// happened.
		callback.callBackNotificationCount(nCOUNT);
		// The check keeps a newer dialog, created before this one finished destroying, from losing
		// its static reference.
		if (notiDialogFragInstance == this)
			notiDialogFragInstance = null;
	}

	/**
	 * Results of the mark-all request made in onCreateView arrive through these listener methods,
	 * tagged with the request's id.
	 */
	@Override
	public void onServiceBegin(int requestTag) {

	}

	@Override
	public void onValidationError(ValidationError[] validationErrors, int requestTag) {

	}

	@Override
	public void onServiceSuccess(MasterResponse response, int requestTag) {

	}

	@Override
	public void onServiceError(String responseString, int requestTag, int statusCode) {

	}



}
