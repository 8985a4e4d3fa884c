/*
 * Looks up the page label, the left and right page images and the container once per row, so
 * AllPagesRecyclerViewAdapter can colour, fill and attach clicks to them without further lookups.
 */
package com.telraria.magicbox.reader.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;

public class AllPagesRecyclerViewHolders extends RecyclerView.ViewHolder{

    public TextView pageNumber;
    public ImageView page1Thumb, page2Thumb;
    public RelativeLayout twoPageThumbContainer;

    public AllPagesRecyclerViewHolders(View itemView) {
        super(itemView);
        pageNumber = (TextView) itemView.findViewById(R.id.pageNumber);
        page1Thumb = (ImageView) itemView.findViewById(R.id.page1Thumb);
        page2Thumb = (ImageView) itemView.findViewById(R.id.page2Thumb);
        twoPageThumbContainer = (RelativeLayout) itemView.findViewById(R.id.twoPageThumbContainer);
    }

}
