/*
 * Row holder for an expandable course table-of-contents entry. Besides the title, type, download
 * and update views, it holds a nested RecyclerView for child items, a collapse icon, sub-text, a
 * child-count label and a separator for the nested list, each looked up once when the holder is
 * built.
 */
package com.telraria.magicbox.library.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;

public class HybridCourseTocViewHolder extends RecyclerView.ViewHolder {
    /**
     * Final because the nested list is bound once per holder, while the other views are plain
     * public fields the adapter reads and updates when it binds a row.
     */
    public final RecyclerView mRv;
    public TextView mTvParentTv;
    public TextView mTvSubText;
    public TextView mTvSubContentCount;
    public ImageView mIvCollapse;
    public ImageView mIvDownload;
    public View mViewUpperSeparator;
    public View mViewLowerSeparator;
    public ImageView mIvIdImage;
    public View mViewBottomSeparator;
    public View mViewSeparatorForRv;
    public ConstraintLayout mParent;
    public TextView mTvDownloadPercentage;
    public ImageView mIvProductType;
    public TextView mTvProductUpdate;

    public HybridCourseTocViewHolder(View itemView) {
        super(itemView);
        // Each lookup searches the inflated row, so an id missing from the layout in use leaves
        // its field null.
        mRv = itemView.findViewById(R.id.item_view_course_toc_rv);
        mTvParentTv = itemView.findViewById(R.id.item_view_course_toc_tv_parentText);
        mTvSubText = itemView.findViewById(R.id.item_view_course_toc_tv_sub_text);
        mIvCollapse = itemView.findViewById(R.id.item_view_course_toc_iv_collapse);
        mIvDownload = itemView.findViewById(R.id.item_view_course_toc_iv_download);
        mViewUpperSeparator = itemView.findViewById(R.id.item_view_course_toc_view_upper_separator);
        mViewLowerSeparator = itemView.findViewById(R.id.item_view_course_toc_view_lower_separator);
        mIvIdImage = itemView.findViewById(R.id.item_view_course_toc_iv_id_image);
        mViewBottomSeparator = itemView.findViewById(R.id.item_view_course_toc_view_separator);
        mViewSeparatorForRv = itemView.findViewById(R.id.item_view_course_toc_view_separator_for_rv);
        mParent = itemView.findViewById(R.id.parent);
        mTvDownloadPercentage = itemView.findViewById(R.id.item_view_course_toc_tv_download_percentage);
        mIvProductType = itemView.findViewById(R.id.item_view_course_toc_iv_type);
        mTvProductUpdate = itemView.findViewById(R.id.item_view_course_toc_tv_update);
    }
}
