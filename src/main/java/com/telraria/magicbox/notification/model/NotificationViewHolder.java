/*
 * Holds the views of one notification row for a RecyclerView adapter. The constructor looks up
 * each child view once by id in the row layout and keeps the references in public fields. Binding
 * code can then set the date, time, message, content type, icon, book data and read marker without
 * searching the layout again.
 */
package com.telraria.magicbox.notification.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public CardView cardViewLayout;
    public TextView textViewNotificationDate;
    public ImageView imageviewContentTypeIcon;
    public TextView textViewNotificationContentType;
    public TextView textViewNotificationMessage;
    public LinearLayout ll_OtherContentType;
    public TextView textViewNotificationBookContentType;
    public ImageView imageViewBook;
    public TextView textViewNotificationContentTypedata;
    public TextView textViewNotificationTime;
    public TextView textviewNotificationRead;

    /**
     * The view passed in must come from a layout that holds every id looked up here. findViewById
     * returns null for a missing id, and a view whose type differs from its cast throws
     * ClassCastException. Any such fault shows up when the row is created, not later when it is
     * bound.
     */
    public NotificationViewHolder(View v) {
        super(v);
        cardViewLayout = (CardView) v.findViewById(R.id.card_view);
        textViewNotificationDate = (TextView) v.findViewById(R.id.textviewNotificationDate);
        imageviewContentTypeIcon = (ImageView) v.findViewById(R.id.imageViewContentTypeIcon);
        textViewNotificationContentType = (TextView) v.findViewById(R.id.textviewNotificationContentType);
        textViewNotificationMessage = (TextView) v.findViewById(R.id.textviewNotificationMessage);
        ll_OtherContentType = (LinearLayout) v.findViewById(R.id.ll_OtherContentType);
        textViewNotificationBookContentType = (TextView) v.findViewById(R.id.textviewNotificationBookContentType);
        imageViewBook = (ImageView) v.findViewById(R.id.imageViewBook);
        textViewNotificationContentTypedata = (TextView) v.findViewById(R.id.textviewNotificationContentTypedata);
        textViewNotificationTime = (TextView) v.findViewById(R.id.textviewNotificationTime);
        textviewNotificationRead = (TextView) v.findViewById(R.id.textviewNotificationRead);
    }
}
