/*
 * Shows notifications as cards in a RecyclerView, styles each card by its read state and category,
 * and turns a tap into a read mark plus navigation to the linked assessment, assignment or local
 * library item. A tap first restyles the card and calls callNotificationReadWebService. That
 * lowers the unread count stored as JSON in PersistenceManager, flags the cached notification list
 * and, when the device is online, sends the read flag through WebManager as request 18 with this
 * adapter as listener. Navigation then depends on the portrait_only resource, on tenant settings
 * from TenantSettingsManager, and on the BookData that SqliteHandler returns for the entity id.
 * Several exits close the notification screen: through NotificationFragment's static dialog
 * instance when hosted by HomeActivity, and by finishing the activity otherwise.
 */
package com.telraria.magicbox.notification.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.notification.fragment.NotificationFragment;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationObject;
import com.telraria.magicbox.notification.model.NotificationReadUnreadRequest;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;
import com.telraria.magicbox.notification.model.NotificationResponse;
import com.telraria.magicbox.notification.model.NotificationViewHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements WebServiceListener so that the read-flag request started in
 * callNotificationReadWebService reports back to onServiceSuccess here. The list given to the
 * constructor is stored by reference, so the caller and the adapter share it, and setRead calls
 * made here change the caller's objects.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> implements WebServiceListener {
    /**
     * Rows in display order. resetNotificationDataOnHeap uses the same index into the cached
     * NotificationResponse list, so the two lists must keep matching positions.
     */
    private ArrayList<NotificationObject> notificationListData;
    /**
     * Used to inflate colours, load images, open SQLite and start activities. When it is not a
     * HomeActivity, the click paths cast it to Activity in order to finish it, so it must be an
     * Activity.
     */
    private final Context context;
    private String previousDate = "";
    private String DateOfNotification = null;
    private String dateWithDay = null;
    private String newTimeFormat = null;
    private String newDateFormat = null;
    /**
     * Ids of still-unread notifications, supplied by the caller.
     * callSelectAllNotificationReadWebService only checks whether each entry is non-zero.
     */
    public ArrayList<Integer> unReadNotificationIdList;
    /**
     * Time of the last accepted navigation, taken from SystemClock.elapsedRealtime. It is shared
     * by the listeners of every row, so a tap on any card within 1000 ms of an accepted one is cut
     * short at the debounce checks. The starting value of 0 lets the first tap through once the
     * device has been up for more than a second.
     */
    private long mLastClickTime = 0;

    /**
     * Keeps both lists by reference without checking for null; getItemCount and every bind
     * dereference the notification list.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationObject> lists, ArrayList<Integer> unreadIdList) {
        notificationListData = lists;
        this.context = context;
        this.unReadNotificationIdList = unreadIdList;
    }

    private NotificationResponse.InnerObjects.NotificationList.EntityDetails entityDetails;

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout parameters from the card XML are not
        // resolved against the RecyclerView; the lint warning for this is suppressed.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card_item, null);
        return new NotificationViewHolder(view);
    }

    /**
     * Fills one card from the item at mPosition: date, type label, category icon, message, time,
     * optional entity block and read styling. It then installs a fresh click listener and, last,
     * applies the select-all styling when that static flag is set. The item getters used before
     * the listener (createdOn, title, category) are called without null checks, so these values
     * must be non-null.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final NotificationViewHolder holder, final int mPosition) {

        // An empty createdOn hides the date line; any other value is shown as is. The view is set
        // back to VISIBLE in the other branch, because a recycled holder may have had it hidden.
        if (notificationListData.get(mPosition).getCreatedOn().equals("")) {
            holder.textViewNotificationDate.setVisibility(View.GONE);
        } else {
            holder.textViewNotificationDate.setVisibility(View.VISIBLE);
            holder.textViewNotificationDate.setText(notificationListData.get(mPosition).getCreatedOn());
        }

        // The label comes from the title, compared without regard to case, and ASSIGNMENT and
        // Homework share one label. The icon below is chosen from the category instead, so label
        // and icon can come from different fields of the same item.
        if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("CONTENT")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_CONTENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Bulkproduct")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_BULKPRODUCT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Product")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_PRODUCT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("ASSESSMENT")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("COLLABORATION")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_COLLABORATION));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("ASSIGNMENT") || notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Homework")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Blog")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_BLOG));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Individual")) {
            holder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_INDIVIDUAL));
        }

        // The spoken description joins the raw title and a suffix string, not the localized label
        // set above.
        holder.textViewNotificationContentType.setContentDescription(notificationListData.get(mPosition).getTitle() + " " + MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_NOTIFICATIONS_TITLE_SUFFIX_LABEL));

        // CONTENT, Bulkproduct and Product share the content icon. Individual and every unmatched
        // category both end with the announcement icon, so a new category shows that icon until a
        // branch is added.
        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("CONTENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Bulkproduct") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Product")) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_content);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_assessment);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_collaboration);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_homework);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog")) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_blog);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Individual")) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_announcement);
        } else {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_announcement);
        }

        holder.textViewNotificationMessage.setText(notificationListData.get(mPosition).getMessage());
        // Time is shown as the item supplies it; no formatting is done here.
        holder.textViewNotificationTime.setText(notificationListData.get(mPosition).getTime());

        // The time view's spoken text is a prefix string followed by the same time value.
        holder.textViewNotificationTime.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_NOTIFICATIONS_TIME_PREFIX_LABEL) + " " + notificationListData.get(mPosition).getTime());

        // A non-zero entity id means the notification points at an item, so its title, author and
        // cover are shown. An id of 0 hides the whole block, including the cover.
        if (notificationListData.get(mPosition).getEntityId() != 0) {
            holder.ll_OtherContentType.setVisibility(View.VISIBLE);
            holder.textViewNotificationBookContentType.setText(notificationListData.get(mPosition).getEntityTitle());
            holder.textViewNotificationContentTypedata.setText(notificationListData.get(mPosition).getEntityAuthor());
            holder.imageViewBook.setVisibility(View.VISIBLE);
            // Picasso shows the default book drawable until the image from getImgURL loads into
            // the recycled ImageView.
            Picasso.with(context).load(notificationListData.get(mPosition).getImgURL()).placeholder(R.drawable.ic_book_default).into(holder.imageViewBook);
        } else {
            holder.ll_OtherContentType.setVisibility(View.GONE);
        }

        //checks if the notification is read or unread
        isReadNotification(holder, mPosition);

        // A new listener is set on every bind and captures mPosition. A tap therefore acts on the
        // item that held that position when the row was last bound.
        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                //when notification is clicked changed that notification color is gray
                holder.cardViewLayout.setCardElevation(3);
                holder.cardViewLayout.setRadius(9);
                Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                holder.textViewNotificationContentType.setTypeface(typeface);

                // Gives the card the same read look that isReadNotification applies, right away
                // and before any storage, network or navigation work.
                holder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
                holder.textviewNotificationRead.setVisibility(View.VISIBLE);
                holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));
                // Runs before any routing, so the item is marked read even when the tap ends in an
                // alert. An item that is already read leaves the counts and caches unchanged.
                callNotificationReadWebService(mPosition);

                // Only these six categories go on to navigation. Any other category, such as
                // Bulkproduct or Individual, or a null category, stops after being marked read.
                if (notificationListData.get(mPosition).getNotificationCategory() != null && (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("CONTENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Product"))) {
                    // The local book row is looked up by the entity id converted to a string. Null
                    // means there is no matching row, and each path below either shows an alert or
                    // routes without it.
                    final BookData bookData = SqliteHandler.getInstance(context).getBookData("" + notificationListData.get(mPosition).getEntityId());
                    // The portrait_only boolean resource splits the handling. Portrait-only
                    // devices take this first block; other devices take the three branches after
                    // it.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        if (bookData == null) {
                            // With no local book, assessments and assignments are decided by
                            // tenant settings alone. Other categories with no local book fall
                            // through to the checks below.
                            if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
                                // When the tenant does not allow these items on portrait-only
                                // devices, an alert explains why, and its OK button also closes
                                // the notification screen.
                                if (!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()) {
                                    // The message comes from nested conditions. An ASSESSMENT
                                    // category gives the assessment text; otherwise a title of
                                    // ASSIGNMENT or Homework gives the assignment text; anything
                                    // else gives the product-not-found text. For example, category
                                    // ASSIGNMENT with title Homework gives the assignment text.
                                    UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT") ? AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone) : notificationListData.get(mPosition).getTitle().equalsIgnoreCase("ASSIGNMENT") ? AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone) : notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Homework") ? AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone) : AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // HomeActivity shows the list in a dialog fragment
                                            // held statically by NotificationFragment, so closing
                                            // means dismissing that fragment. Any other host is
                                            // finished instead.
                                            if (context instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                                NotificationFragment.notiDialogFragInstance.dismiss();
                                            } else {
                                                UIUtil.dismissDialog();
                                                ((Activity) context).finish();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                                    return;
                                } else {
                                // Debounce. A tap less than 1000 ms after the last accepted one
                                // returns early. For example, with mLastClickTime at 5000, a tap
                                // at 5600 gives 600 and returns, while a tap at 6200 gives 1200,
                                // passes and stores 6200.
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();

                                // The notification screen is closed first; the static HomeActivity
                                // instance is then asked to open the item.
                                if (context instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                                // With the custom library bar, the target is found by the
                                // localized tab key. Otherwise checkClick receives a fixed number,
                                // 2 for assignments and 3 for assessments, together with the
                                // entity details id.
                                if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
                                    if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                        HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                                    } else {
                                        HomeActivity.homeActivity.checkClick(2, notificationListData.get(mPosition).getEntitiyDetailsId());
                                    }
                                } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
                                    if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                        HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                                    } else {
                                        HomeActivity.homeActivity.checkClick(3, notificationListData.get(mPosition).getEntitiyDetailsId());
                                    }
                                }
                                // With the phone setting on, a missing local book ends assessments
                                // and assignments here after the list is dismissed. Past this
                                // point, bookData can be null only for the other categories.
                                return;
                                }
                            }
                        } else if (!AppConstants.viewIds.contains(bookData.bookID) && !TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            // Reached when the book exists locally but its id is not in
                            // AppConstants.viewIds and library optimization is off. The alert ends
                            // the tap, and its OK also closes the screen. With optimization on,
                            // this path skips the viewIds check.
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (context instanceof HomeActivity) {
                                        UIUtil.dismissDialog();
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        UIUtil.dismissDialog();
                                        ((Activity) context).finish();
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            return;
                        }
                        // The type used for routing prefers bookType and falls back to productType
                        // when bookType is null, the literal "null" or empty. For example,
                        // bookType "null" with productType "link" gives "link". routingType stays empty
                        // when there is no local book.
                        String routingType = "";
                        // Categories other than assessments and assignments reach here without a local book
                        if (bookData != null) {
                            try {
                                if (bookData.bookType != null && !bookData.bookType.equalsIgnoreCase("null") && !bookData.bookType.equalsIgnoreCase("")) {
                                    routingType = bookData.bookType;
                                } else {
                                    routingType = bookData.productType;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If checking bookType throws, the catch also falls back to
                                // productType.
                                routingType = bookData.productType;
                            }
                        }
                        // On portrait-only devices, assessments, collaborations, assignments and
                        // blogs are handled in this branch. CONTENT and Product go to the type
                        // routing in the else branch.
                        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog")) {
                            if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
                                // Assessments with a local book repeat the tenant check. Here the
                                // alert's OK closes only the alert and leaves the notification
                                // screen open.
                                if (!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()) {
                                    UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT") ? AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone) : notificationListData.get(mPosition).getTitle().equalsIgnoreCase("ASSIGNMENT") ? AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone) : notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Homework") ? AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone) : AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (context instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.dismissDialog();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                                    return;
                                } else {
                                    // Allowed assessments get the same debounce, closing and
                                    // HomeActivity routing as the path with no local book, and
                                    // then return.
                                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                        return;
                                    }
                                    mLastClickTime = SystemClock.elapsedRealtime();

                                    if (context instanceof HomeActivity) {
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        ((Activity) context).finish();
                                    }
                                    if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
                                        if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                            HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                                        } else {
                                            HomeActivity.homeActivity.checkClick(2, notificationListData.get(mPosition).getEntitiyDetailsId());
                                        }
                                    } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
                                        if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                            HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                                        } else {
                                            HomeActivity.homeActivity.checkClick(3, notificationListData.get(mPosition).getEntitiyDetailsId());
                                        }
                                    }
                                    return;
                                }
                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")) {
                                // Collaborations are not opened on portrait-only devices. Only an
                                // alert is shown, and the notification screen stays open after OK.
                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.Collaboration_alert_for_smartphone), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (context instanceof HomeActivity) {
                                            UIUtil.dismissDialog();
                                        } else {
                                            UIUtil.dismissDialog();
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Homework")) {
                                // Assignments use the same tenant flag as assessments to decide
                                // whether they may open on portrait-only devices.
                                if (!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()) {
                                    UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (context instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.dismissDialog();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                                } else {
                                    // Routing runs before the debounce check here. A repeat tap
                                    // within 1000 ms still calls HomeActivity, and only the
                                    // closing of the screen is skipped.
                                    if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
                                        if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                            HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                                        } else {
                                            HomeActivity.homeActivity.checkClick(2, notificationListData.get(mPosition).getEntitiyDetailsId());
                                        }
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                            return;
                                        }
                                        mLastClickTime = SystemClock.elapsedRealtime();

                                        if (context instanceof HomeActivity) {
                                            NotificationFragment.notiDialogFragInstance.dismiss();
                                        } else {
                                            ((Activity) context).finish();
                                        }
                                    }
                                }
                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog")) {
                                // Blogs also show only an alert on portrait-only devices and leave
                                // the screen open.
                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.Blog_alert_for_smartphone), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (context instanceof HomeActivity) {
                                            UIUtil.dismissDialog();
                                        } else {
                                            UIUtil.dismissDialog();
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            }

                        } else {
                            // CONTENT or Product with no local book ends in an alert whose OK
                            // closes both the alert and the notification screen.
                            if (bookData == null) {
                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (context instanceof HomeActivity) {
                                            UIUtil.dismissDialog();
                                            NotificationFragment.notiDialogFragInstance.dismiss();
                                        } else {
                                            UIUtil.dismissDialog();
                                            ((Activity) context).finish();
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            } else if (routingType.equals("web_link")) {
                                // web_link, link and LTI_TOOL items go to the static prodAccess of
                                // LibraryFragment or ExploreFragment, chosen by
                                // HomeActivity.mCurrentSelectedTab; any other tab does nothing.
                                // These branches leave the notification screen open and do not
                                // touch mLastClickTime.
                                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                    LibraryFragment.prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "", true);
                                }
                                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                    ExploreFragment.prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "", true);
                                }

                            } else if (routingType.equals("link")) {
                                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                    LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                }
                                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                    ExploreFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                }

                            } else if (routingType.equals("LTI_TOOL")) {
                                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                    LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                                }

                                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                    ExploreFragment.prodAccess.onLTIClick(bookData.bookID);
                                }
                            } else {
                                // kea_course items close the notification screen and start
                                // CourseTocActivity with the BookData serialized under the key bd.
                                // This match ignores case, while the other type matches here are
                                // exact.
                                if (routingType.equalsIgnoreCase("kea_course")) {
                                    if (context instanceof HomeActivity) {
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        ((Activity) context).finish();
                                    }
                                    Intent i = new Intent(context, CourseTocActivity.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("bd", bookData);
                                    i.putExtras(b);
                                    context.startActivity(i);

                                } else if (bookData.productLocalPath == null) {
                                    // With no local product path, the book id is searched for
                                    // among the assigned book ids, which are fetched again from
                                    // PersistenceManager on every pass. A match opens
                                    // ProductDescriptionActivity with the book id under position
                                    // and the progress, as text, under text, closes the screen and
                                    // stops the search.
                                    for (int j = 0; j < PersistenceManager.getAssignedBookIds().size(); j++) {
                                        if (PersistenceManager.getAssignedBookIds().get(j).equals(bookData.bookID)) {
                                            Intent i = new Intent(v.getContext(), ProductDescriptionActivity.class);
                                            i.putExtra("position", bookData.bookID);
                                            i.putExtra("text", "" + bookData.progress);
                                            // Makes sure the static LibraryFragment.fragment is
                                            // non-null before the description screen starts.
                                            if (LibraryFragment.fragment == null)
                                                LibraryFragment.fragment = new LibraryFragment();
                                            v.getContext().startActivity(i);
                                            if (context instanceof HomeActivity) {
                                                NotificationFragment.notiDialogFragInstance.dismiss();
                                            } else {
                                                ((Activity) context).finish();
                                            }
                                            break;
                                        }
                                    }
                                    // Runs after the loop whether or not a match was found. A book
                                    // missing from the assigned list therefore opens nothing and
                                    // only closes the screen.
                                    if (context instanceof HomeActivity) {
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        ((Activity) context).finish();
                                    }
                                } else {
                                    // With a local product path the type is matched again. Folder,
                                    // PSS and PSSX items, and all other types, each go to their
                                    // own prodAccess handler on the selected tab.
                                    if (routingType.equals("LTI_TOOL")) {
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.onLTIClick(bookData.bookID);
                                        }
                                    } else if (routingType.equals("link")) {
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                        }
                                    } else if (routingType.equals("web_link")) {
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "", true);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "", true);
                                        }
                                    } else if (routingType.equals("folder")) {
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                        }

                                    } else if (routingType.equals("PSS") || routingType.equals("PSSX")) {
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                        }
                                    } else {
                                        // Types with no dedicated handler open through
                                        // productAccessedFor, with -1 and false passed together
                                        // with the book.
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.productAccessedFor(bookData, -1, false, null, null);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.productAccessedFor(bookData, -1, false, null, null);
                                        }
                                    }
                                    // The debounce runs after the item is opened. Within 1000 ms
                                    // of the last accepted tap, the item still opens but the
                                    // screen is not closed.
                                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                        return;
                                    }
                                    mLastClickTime = SystemClock.elapsedRealtime();

                                    if (context instanceof HomeActivity) {
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        ((Activity) context).finish();
                                    }
                                }
                            }
                        }
                    } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
                        // On other devices, assessments open through HomeActivity without a local
                        // book lookup or the tenant phone check. Routing again runs before the
                        // debounce, which only guards the closing.
                        if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                            HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                        } else {
                            HomeActivity.homeActivity.checkClick(3, notificationListData.get(mPosition).getEntitiyDetailsId());
                        }
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        if (context instanceof HomeActivity) {
                            NotificationFragment.notiDialogFragInstance.dismiss();
                        } else {
                            ((Activity) context).finish();
                        }
                    } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
                        // Assignments on other devices follow the same order as assessments, using
                        // the assignment key or the number 2.
                        if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                            HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                        } else {
                            HomeActivity.homeActivity.checkClick(2, notificationListData.get(mPosition).getEntitiyDetailsId());
                        }
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        if (context instanceof HomeActivity) {
                            NotificationFragment.notiDialogFragInstance.dismiss();
                        } else {
                            ((Activity) context).finish();
                        }
                    } else {
                        // On other devices, CONTENT, COLLABORATION, Blog and Product need a local
                        // book. If there is none, an alert ends the tap, and its OK closes the
                        // notification screen too.
                        if (bookData == null) {
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (context instanceof HomeActivity) {
                                        UIUtil.dismissDialog();
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        UIUtil.dismissDialog();
                                        ((Activity) context).finish();
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            return;
                        }
                        // Unlike the portrait-only path, this viewIds check applies whatever the
                        // library optimization setting is.
                        if (!AppConstants.viewIds.contains(bookData.bookID)) {
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (context instanceof HomeActivity) {
                                        UIUtil.dismissDialog();
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        UIUtil.dismissDialog();
                                        ((Activity) context).finish();
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            return;
                        }
                        // Chosen as in the portrait-only path: bookType unless it is null, "null"
                        // or empty, then productType. For example, bookType PSS gives PSS.
                        String routingType = "";
                        try {
                            if (bookData.bookType != null && !bookData.bookType.equalsIgnoreCase("null") && !bookData.bookType.equalsIgnoreCase("")) {
                                routingType = bookData.bookType;
                            } else {
                                routingType = bookData.productType;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            routingType = bookData.productType;
                        }
                        if (bookData == null) {
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (context instanceof HomeActivity) {
                                        UIUtil.dismissDialog();
                                        NotificationFragment.notiDialogFragInstance.dismiss();
                                    } else {
                                        UIUtil.dismissDialog();
                                        ((Activity) context).finish();
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                        } else if (routingType.equals("link")) {
                            // link, web_link and LTI_TOOL items go to the selected tab's handler
                            // without closing the notification screen or touching the debounce.
                            if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                            }
                            if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                ExploreFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                            }
                        } else if (routingType.equals("web_link")) {
                            if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                LibraryFragment.prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "", true);
                            }
                            if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                ExploreFragment.prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "", true);
                            }
                        } else if (routingType.equals("LTI_TOOL")) {
                            if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                            }

                            if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                ExploreFragment.prodAccess.onLTIClick(bookData.bookID);
                            }
                        } else {
                            // kea_course items close the screen and open the course table of
                            // contents with the book serialized under bd, as on portrait-only
                            // devices.
                            if (routingType.equalsIgnoreCase("kea_course")) {
                                if (context instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                                Intent i = new Intent(context, CourseTocActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("bd", bookData);
                                i.putExtras(b);
                                context.startActivity(i);

                            } else if (bookData.productLocalPath == null) {
                                // A match among the assigned book ids opens the description screen
                                // and returns. The code after the loop therefore runs only when no
                                // id matched.
                                for (int j = 0; j < PersistenceManager.getAssignedBookIds().size(); j++) {
                                    if (PersistenceManager.getAssignedBookIds().get(j).equals(bookData.bookID)) {
                                        Intent i = new Intent(v.getContext(), ProductDescriptionActivity.class);
                                        i.putExtra("position", bookData.bookID);
                                        i.putExtra("text", "" + bookData.progress);
                                        if (LibraryFragment.fragment == null)
                                            LibraryFragment.fragment = new LibraryFragment();
                                        v.getContext().startActivity(i);
                                        if (context instanceof HomeActivity) {
                                            NotificationFragment.notiDialogFragInstance.dismiss();
                                        } else {
                                            ((Activity) context).finish();
                                        }
                                        return;
                                    }
                                }

                                // With no match by book id, the notification's entity id is
                                // checked against the assigned ids. If it is absent, an alert ends
                                // the tap; if it is present, the screen is simply closed.
                                if (bookData.productLocalPath == null) {
                                    if (!PersistenceManager.getAssignedBookIds().contains(notificationListData.get(mPosition).getEntityId())) {
                                        UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (context instanceof HomeActivity) {
                                                    UIUtil.dismissDialog();
                                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                                } else {
                                                    UIUtil.dismissDialog();
                                                    ((Activity) context).finish();
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                                        return;
                                    }
                                }
                                if (context instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                            } else {
                                // A local product path with type folder, PSS or PSSX goes to that
                                // type's handler on the selected tab.
                                if (routingType.equals("folder")) {
                                    if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                        LibraryFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                    }
                                    if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                        ExploreFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                    }

                                } else if (routingType.equals("PSS") || routingType.equals("PSSX")) {
                                    if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                        LibraryFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                    }
                                    if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                        ExploreFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                    }
                                } else {
                                    // Collaborations pass the notification's object id and
                                    // category to the six-argument productAccessedFor. Every other
                                    // type passes -1 through the five-argument form.
                                    int notificationServeyId = notificationListData.get(mPosition).getObject_id();
                                    if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")) {
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            LibraryFragment.prodAccess.productAccessedFor(bookData, notificationServeyId, notificationListData.get(mPosition).getNotificationCategory(), false, null, null);
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.productAccessedFor(bookData, notificationServeyId, notificationListData.get(mPosition).getNotificationCategory(), false, null, null);
                                        }
                                    } else {
                                        // On the library tab the item opens only when its id is in
                                        // AppConstants.viewIds; the explore tab has no such check.
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")) {
                                            if (AppConstants.viewIds.contains(bookData.bookID)) {
                                                LibraryFragment.prodAccess.productAccessedFor(bookData, -1, false, null, null);
                                            }
                                        }
                                        if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")) {
                                            ExploreFragment.prodAccess.productAccessedFor(bookData, -1, false, null, null);
                                        }
                                    }
                                }

                                // As in the portrait-only path, this debounce guards only the
                                // closing of the screen, after the item has been opened.
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();

                                if (context instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    }
                }
            }
        });

        // While the static selectAllRead flag is set, every bind restyles the row as read and
        // updates the stored count. Scrolling therefore repeats the update for each row that comes
        // into view.
        if (NotificationFragment.selectAllRead) {
            holder.cardViewLayout.setCardElevation(3);
            holder.cardViewLayout.setRadius(9);
            holder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            holder.textViewNotificationContentType.setTypeface(typeface);
            holder.textviewNotificationRead.setVisibility(View.VISIBLE);
            holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));
            callSelectAllNotificationReadWebService(mPosition);
        }
    }

    /**
     * Calls a method named getThemeResId on the context by reflection and returns the int it
     * gives. Context.class.getMethod finds only public methods, and a missing method or any other
     * failure is logged and returns 0.
     */
    int getThemeId() {
        try {
            Method methodGetThemeResId = Context.class.getMethod("getThemeResId");
            methodGetThemeResId.setAccessible(true);
            return (int) methodGetThemeResId.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Handles select-all for one row. The stored count JSON is parsed, its count copied to
     * NotificationFragment.nCOUNT, set to 0 if it was positive, and written back only if the
     * unread id list holds a non-zero entry. No request is sent to the server here, and the cached
     * notification list is not changed.
     */
    private void callSelectAllNotificationReadWebService(int mPosition) {
        String notificationCountData = PersistenceManager.getNotificationCountData();
        // Assumes stored count JSON with a non-null innerObjects. Anything else makes the next
        // line throw.
        NotificationCountResponse response = new Gson().fromJson(notificationCountData, NotificationCountResponse.class);
        NotificationCountResponse.InnerObjects innerObjects = response.innerObjects;
        NotificationFragment.nCOUNT = innerObjects.notificationcount;
        AppLogs.e("Notification Count :" + NotificationFragment.nCOUNT);
        if (NotificationFragment.nCOUNT > 0) {
            innerObjects.notificationcount = 0;
        }

        // Each non-zero entry sets the same row's read flag and saves the same JSON again; zero
        // entries are skipped and ids are not compared with the row. For example, the list [5, 0,
        // 7] with a stored count of 3 saves count 0 twice and leaves nCOUNT at 0.
        for (int j = 0; j < unReadNotificationIdList.size(); j++) {
            if (unReadNotificationIdList.get(j) != 0) {
                notificationListData.get(mPosition).setRead(true);

                if (innerObjects.notificationcount >= 0) {
                    PersistenceManager.setNotificationCountData(new Gson().toJson(response));
                }
            }
        }
        // nCOUNT ends as the count after zeroing, so it is 0 when the stored count was positive. A
        // stored count of zero or below is kept as it was.
        NotificationFragment.nCOUNT = innerObjects.notificationcount;
    }

    /**
     * Only an unread item changes anything. The stored count drops by one, the cached notification
     * list is updated, and an online device sends a NotificationReadUnreadRequest as service 18
     * with this adapter as listener. Offline, the local state is updated but the server is not
     * told.
     */
    private void callNotificationReadWebService(int mPosition) {
        String notificationCountData = PersistenceManager.getNotificationCountData();
        NotificationCountResponse response = new Gson().fromJson(notificationCountData, NotificationCountResponse.class);
        NotificationCountResponse.InnerObjects innerObjects = response.innerObjects;
        // nCOUNT is reloaded from storage on every call, even when the item is already read.
        NotificationFragment.nCOUNT = innerObjects.notificationcount;
        if (!notificationListData.get(mPosition).isRead()) {
            notificationListData.get(mPosition).setRead(true);

            AppLogs.e("GET NOTIFICATION: " + notificationListData.get(mPosition).isRead());
            // The pre-decrement changes nCOUNT and the stored count together; for example, 4
            // becomes 3 in both. At 0 nothing is decremented, so this path never takes the count
            // below 0.
            if (NotificationFragment.nCOUNT > 0) {
                innerObjects.notificationcount = --NotificationFragment.nCOUNT;
            }

            // Only a non-negative count is saved. A count that is already negative in storage is
            // left as it was.
            if (innerObjects.notificationcount >= 0) {
                PersistenceManager.setNotificationCountData(new Gson().toJson(response));
            }

            // Runs after the count update so the cached list records the new nCOUNT as its unread
            // total.
            resetNotificationDataOnHeap(mPosition);

            if (AppUtil.isInternetAvailableOnDevice()) {
                NotificationReadUnreadRequest request = new NotificationReadUnreadRequest();
                // The request carries the stored login user name, the row's notification id and
                // isRead set to true.
                request.object.userName = PersistenceManager.getLoginDetails("userName");
                request.object.notificationId = notificationListData.get(mPosition).getNotificationId();
                request.object.isRead = true;
                // Request id 18 is the value onServiceSuccess matches to handle the reply.
                WebManager.getService(18, this).getData(request);
            }
        }
    }

    /**
     * Keeps the stored notification list in step with the in-memory read flag. It marks the entry
     * at the same adapter position as read and sets readUnreadCount to the current nCOUNT. The
     * cached list must therefore have an entry at every position the adapter shows, in the same
     * order; otherwise get throws or marks the wrong entry.
     */
    private void resetNotificationDataOnHeap(int mPosition) {
        String notificationsData = PersistenceManager.getNotificationsData();
        NotificationResponse notificationResponse = new Gson().fromJson(notificationsData, NotificationResponse.class);
        NotificationResponse.InnerObjects innerObjects = notificationResponse.innerObjects;
        innerObjects.notificationList.get(mPosition).isread = true;
        innerObjects.readUnreadCount = NotificationFragment.nCOUNT;

        PersistenceManager.saveNotificationsData(new Gson().toJson(notificationResponse), false);
    }

    //method to check which notification is read
    private void isReadNotification(NotificationViewHolder holder, int position) {
        // Read rows get the light background, a normal-weight label, a grey message and a visible
        // read marker. Unread rows get a bold label, a black message, an INVISIBLE marker that
        // keeps its space, and a grey card. Both branches set every one of these properties, so a
        // recycled view keeps nothing from its previous item.
        if (notificationListData.get(position).isRead()) {
            holder.cardViewLayout.setCardElevation(3);
            holder.cardViewLayout.setRadius(9);
            holder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            holder.textViewNotificationContentType.setTypeface(typeface);
            holder.textviewNotificationRead.setVisibility(View.VISIBLE);
            holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));

        } else {
            holder.cardViewLayout.setCardElevation(3);
            holder.cardViewLayout.setRadius(9);
            holder.textviewNotificationRead.setVisibility(View.INVISIBLE);
            Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            holder.textViewNotificationContentType.setTypeface(typeface);
            holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorBlackNotification));
            holder.cardViewLayout.setBackgroundResource(R.color.colorLightGrayNotificationBackground);
        }
    }


    /**
     * The base implementation returns RecyclerView.NO_ID, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Reads the current size of the shared list. The caller must notify the adapter after
        // changing that list.
        return notificationListData.size();
    }

    /**
     * Start, error and validation callbacks do nothing. A failed read-flag request leaves the item
     * marked read locally and the stored count lowered, with no retry.
     */
    @Override
    public void onServiceBegin(int requestId) {

    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestId) {
        // Only the reply to the read flag (service 18) is passed on; any other request id is ignored.
        switch (requestId) {
            case 18:
                // The cast assumes service 18 always answers with a
                // NotificationReadUnreadResponse.
                validateNotificationReadUnreadResponse((NotificationReadUnreadResponse) response);
                break;
            default:
                break;
        }
    }

    /**
     * The result of the emptiness check is discarded, so a successful reply makes no further
     * change.
     */
    private void validateNotificationReadUnreadResponse(NotificationReadUnreadResponse response) {
        AppUtil.isObjectEmpty(response);
    }

    /**
     * An error from the read-flag request is dropped here, and nothing is shown to the user.
     */
    @Override
    public void onServiceError(String msg, int requestId, int errorId) {
    }

    @Override
    public void onValidationError(ValidationError[] errorList, int requestId) {

    }
}
