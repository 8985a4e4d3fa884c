/*
 * Fills the reader's Nuclei (shared collaboration) list from the static
 * ReaderLaunchActivity.parseNucleiServiceResponce1 list. Each row gets the title, a "Shared by"
 * line, a chapter or page label and a formatted moderation date. The row is themed with colours
 * and an icon looked up once from ReaderThemeParser.themeDict in the constructor.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.nuclei.NucleiBean;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;

public class NucleiListAdapter extends BaseAdapter {
	private ReaderLaunchActivity readerAct;
	/**
	 * Written by getCount each time the list asks for its size.
	 */
	int nucleiLength;
	/**
	 * Captures the list object held in the static field when the adapter is built; getCount reads
	 * the static field again on each call, so both see the same data only while that field keeps
	 * pointing at the same list.
	 */
	ArrayList<NucleiBean> nucleiresponse= ReaderLaunchActivity.parseNucleiServiceResponce1;
	ThemeItem bgItem,textItem,dateItem,nucleiItem,nucleiSharedBy;

	public NucleiListAdapter(ReaderLaunchActivity readerAct){
		this.readerAct =  readerAct;
		bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
		textItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
		dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
		nucleiItem =ReaderThemeParser.themeDict.get("Drawer_Nuclei_Cell_Image");
		nucleiSharedBy=ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_Nuclei_SharedBy");
		

	}

	@Override
	public int getCount() {
		nucleiLength=ReaderLaunchActivity.parseNucleiServiceResponce1.size();
		return nucleiLength;

	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row, so convertView is never reused and nothing from an
		// earlier row needs clearing.
		View v = convertView;
		try {

			LayoutInflater inflater = LayoutInflater.from(readerAct);

			v = inflater.inflate(R.layout.nuclei_list_row,null);

			RelativeLayout lay = (RelativeLayout)v.findViewById(R.id.other_list_bg);
			TextView annotext = (TextView) v.findViewById(R.id.annoText);
			TextView pageNumber = (TextView) v.findViewById(R.id.pageNumber);
			TextView date = (TextView) v.findViewById(R.id.dateText);
			ImageView iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
			TextView sharedByText = (TextView) v.findViewById(R.id.sharedByText);
			iconImageView.setVisibility(View.VISIBLE);
			// Gives screen readers a label for the icon.
			iconImageView.setContentDescription("Collaborations");

			if(bgItem != null){
				lay.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getNormalColor()));
			}
			if(textItem != null){
				annotext.setTextColor(Color.parseColor(textItem.getTextColor().getNormalColor()));
			}
			if(nucleiSharedBy!=null){
				sharedByText.setTextColor(Color.parseColor(nucleiSharedBy.getTextColor().getNormalColor()));

			}
			if(dateItem != null){
				date.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
				pageNumber.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
			}
			if(nucleiItem != null){
				UIUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath+nucleiItem.getElementImage().getNormalImage());
			}

			Log.v("nucleilist22",readerAct.nucleiDataBean.toString());
			String moderatedDate=String.valueOf(nucleiresponse.get(position).getModerated());
			// A null page reference leaves pageRef null.
			String  pageRef = nucleiresponse.get(position).getPageref();
			annotext.setText(String.valueOf(nucleiresponse.get(position).getTitle()));
			sharedByText.setText("Shared by: "+nucleiresponse.get(position).getUserName());

			if(readerAct.isReflowable){
				try {
					if(pageRef != null){
						pageNumber.setText(readerAct.getResources().getString(R.string.chapter)+" "+pageRef);
					}else{
						pageNumber.setText("");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			} else {
				// Fixed-layout books map the page reference through the spine map with one
				// subtracted: pageRef "8" looks up key "7", and a missing entry leaves the label
				// blank.
				if(pageRef != null){
					// A non-numeric pageRef throws here, outside the inner try, so the outer catch
					// returns the row with title and sharer filled but page and date left as
					// inflated.
					int object_id = Integer.parseInt(pageRef);
					pageRef = readerAct.annotationsSpineHashMap.get(String.valueOf(object_id-1));
				}

				try {
					if(pageRef != null){
						pageNumber.setText(readerAct.getResources().getString(R.string.page)+" "+pageRef);
					}else{
						pageNumber.setText("");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// An empty date is shown as is; any other value is reformatted by
			// getPresentableDateForNuclei.
			if(moderatedDate.equals("")){
				date.setText(moderatedDate);
			}else{
				date.setText(AppUtil.getPresentableDateForNuclei(moderatedDate));
			}


		} catch (Exception e) {
			// Any failure still returns the row, filled as far as it got.
			e.printStackTrace();
		}
		return v;
	}
}
