/*
 * Row holder for a course table-of-contents entry in a RecyclerView. It looks up each child view
 * once, by its id in the row layout, so the adapter can bind title, type icon, download state,
 * percentage, update label and separators without repeated lookups.
 */
package com.telraria.magicbox.library.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;

public class ArtifactsCourseTocViewHolder extends RecyclerView.ViewHolder {
    public View mViewUpperSeparator;
    public ImageView mIvIdImage;
    public View mViewLowerSeparator;
    public TextView mTvParentTv;
    public ImageView mIvProductType;
    public ImageView mIvDownload;
    public TextView mTvDownloadPercentage;
    public View mViewBottomSeparator;
    public ConstraintLayout mParent;
    public TextView mTvProductUpdate;

    /**
     * Each field is the result of findViewById on the inflated row, so a layout that lacks one of
     * these ids leaves that field null.
     */
    public ArtifactsCourseTocViewHolder(View itemView) {
        super(itemView);
        mViewUpperSeparator = itemView.findViewById(R.id.item_view_course_toc_view_upper_separator);
        mIvIdImage = itemView.findViewById(R.id.item_view_course_toc_iv_id_image);
        mViewLowerSeparator = itemView.findViewById(R.id.item_view_course_toc_view_lower_separator);
        mTvParentTv = itemView.findViewById(R.id.item_view_course_toc_tv_parentText);
        mIvProductType = itemView.findViewById(R.id.item_view_course_toc_iv_type);
        mIvDownload = itemView.findViewById(R.id.item_view_course_toc_iv_download);
        mTvDownloadPercentage = itemView.findViewById(R.id.item_view_course_toc_tv_download_percentage);
        mViewBottomSeparator = itemView.findViewById(R.id.item_view_course_toc_view_separator);
        mParent = itemView.findViewById(R.id.parent);
        mTvProductUpdate = itemView.findViewById(R.id.item_view_course_toc_tv_update);
    }
}
