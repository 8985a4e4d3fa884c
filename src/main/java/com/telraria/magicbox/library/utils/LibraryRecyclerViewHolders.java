/*
 * Caches references to the child views of one book grid item so an adapter can fill them in
 * without searching the layout again on each bind. The constructor runs once for each inflated
 * item view and looks up every field by resource id inside that item only. Callers then change the
 * public fields directly when binding a position. Since findViewById returns null for an id the
 * inflated layout lacks, a layout variant without a given section leaves that field null, and
 * callers must check it before use.
 */
package com.telraria.magicbox.library.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AnimatedDotsView;

/** A view holder for books RecyclerView */
public class LibraryRecyclerViewHolders extends RecyclerView.ViewHolder {

  //the views we need to use dynamically
  public TextView bookTitleTextView;
  public TextView bookAuthorTextView;
  public TextView bookExpiryDateTextView;
  public ImageView bookThumbnailImageView;
  public ImageView bookInfoImageView;
  public ImageView bookLikeImageView;
  public ImageView bookDownloadImageView;
  public RelativeLayout bookThumbnailLayout;
  public RelativeLayout rootLayout;
  public TextView progressTextView;
  public ProgressBar mProgressBar;
  public FrameLayout mUpdateFrameLayout;

    public AnimatedDotsView dotView;
    public TextView processingTextView;
    public FrameLayout mProcessingFrameLayout;
    public RelativeLayout relativeLayoutTextViewInfo;
    public RelativeLayout DownloadInfoContainer;

  public RelativeLayout PssPssxContainer;
  public TextView mPssPssxTextView;

  public LinearLayout llimageLayout;
    public FrameLayout mAssignedFramelayout;
    public RelativeLayout headerViewRLayout;
    public TextView readingLevel;
    public TextView lexileLevel;
    public LinearLayout linearLayout_text;

    public LinearLayout metadata_layout;

  /**
   * Instantiates a new library view holder.
   *
   * @param itemView the item view
   */
  public LibraryRecyclerViewHolders(@NonNull View itemView) {
    // super must run first; it stores itemView, which RecyclerView uses to recycle and position
    // this holder.
    super(itemView);

    // Each lookup searches only this item's subtree, so items sharing the same ids never pick up
    // each other's views.
    bookTitleTextView = itemView.findViewById(R.id.textView_grid_item_bookTitle);
    bookAuthorTextView = itemView.findViewById(R.id.textView_grid_item_bookAuthor);
    bookExpiryDateTextView = itemView.findViewById(R.id.textView_grid_item_expiryDate);
    bookThumbnailImageView = itemView.findViewById(R.id.imageView_grid_item_bookThumbnail);
    bookInfoImageView = itemView.findViewById(R.id.imageView_book_information);
    bookLikeImageView = itemView.findViewById(R.id.imageView_book_like);
    bookDownloadImageView = itemView.findViewById(R.id.imageView_book_download);
    bookThumbnailLayout = itemView.findViewById(R.id.layout_blackTransparent_bookThumbnail);
    rootLayout = itemView.findViewById(R.id.relativeLayout_grid_item);
    progressTextView = itemView.findViewById(R.id.textViewProgress);
    mProgressBar = itemView.findViewById(R.id.progressBar);
    mUpdateFrameLayout = itemView.findViewById(R.id.update_frameLayout);
    // These views make up one processing overlay: animated dots and a text label inside a frame.
    dotView = itemView.findViewById(R.id.view_processing_animation);
    processingTextView = itemView.findViewById(R.id.textView_processing_text);
    mProcessingFrameLayout = itemView.findViewById(R.id.frameLayout_processing_overlay);
    relativeLayoutTextViewInfo = itemView.findViewById(R.id.relativeLayout_text);
    DownloadInfoContainer = itemView.findViewById(R.id.container_info_download);
      // The container and its label are looked up separately, so each can be shown, hidden or
      // filled on its own.
      PssPssxContainer = itemView.findViewById(R.id.container_pss_pssx);
      mPssPssxTextView = itemView.findViewById(R.id.button_pss_pssx);
      llimageLayout = itemView.findViewById(R.id.llimageLayout);
      mAssignedFramelayout = itemView.findViewById(R.id.assigned_frameLayout);

      // The header and metadata views are bound the same way as the others. Because the assignment
      // to each typed field casts the result, an id attached to a view of another type throws
      // ClassCastException here.
      headerViewRLayout = itemView.findViewById(R.id.relativeLayout_grid_item2);
      readingLevel =  itemView.findViewById(R.id.textView_lexeil_level);
      lexileLevel =  itemView.findViewById(R.id.textView_reading_level);
      linearLayout_text =  itemView.findViewById(R.id.linearLayout_text);
      metadata_layout = itemView.findViewById(R.id.metadata_layout);
  }

}
