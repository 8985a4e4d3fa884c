/*
 * Holds the views of one course table-of-contents row: a parent label with sub text and a child
 * count, collapse and download icons, an id image, several separators and a nested RecyclerView
 * for child entries. The constructor binds all twelve fields once from itemView. The code that
 * binds rows then sets visibility, text and images on them for each position.
 */
package com.telraria.magicbox.library.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;

public class MenuPageCourseTocViewHolder extends RecyclerView.ViewHolder {
  /**
   * Final, so the nested list reference can't be reassigned after construction; the other view
   * fields stay mutable.
   */
  public final RecyclerView mRv;
  public TextView mTvParentTv;
  public TextView mTvSubText;
  public ImageView mIvCollapse;
  public ImageView mIvDownload;
  public View mViewUpperSeparator;
  public View mViewLowerSeparator;
  public ImageView mIvIdImage;
  public View mViewBottomSeparator;
  public TextView mTvSubContentCount;
  public ConstraintLayout mParent;
  public View mViewSeparatorForRv;

  public MenuPageCourseTocViewHolder(@NonNull View itemView) {
    super(itemView);

    mRv = itemView.findViewById(R.id.item_view_course_toc_rv);
    mTvParentTv = itemView.findViewById(R.id.item_view_course_toc_tv_parentText);
    mTvSubText = itemView.findViewById(R.id.item_view_course_toc_tv_sub_text);
    mIvCollapse = itemView.findViewById(R.id.item_view_course_toc_iv_collapse);
    mIvDownload = itemView.findViewById(R.id.item_view_course_toc_iv_download);
    // The upper, lower, bottom and nested-list separators are bound as plain Views, so only
    // visibility and layout can be changed through these fields.
    mViewUpperSeparator = itemView.findViewById(R.id.item_view_course_toc_view_upper_separator);
    mViewLowerSeparator = itemView.findViewById(R.id.item_view_course_toc_view_lower_separator);
    mIvIdImage = itemView.findViewById(R.id.item_view_course_toc_iv_id_image);
    mViewBottomSeparator = itemView.findViewById(R.id.item_view_course_toc_view_separator);
    mTvSubContentCount = itemView.findViewById(R.id.item_view_course_toc_tv_sub_content_count);
    // findViewById is generic, so this assignment casts to ConstraintLayout and throws
    // ClassCastException if the view with this id is of another type; it returns null if the row
    // has no such id.
    mParent = itemView.findViewById(R.id.parent);
    mViewSeparatorForRv = itemView.findViewById(R.id.item_view_course_toc_view_separator_for_rv);

  }
}
