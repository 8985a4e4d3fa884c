/*
 * Handles the note-menu icon in the reader: a plain tap drops a new note icon on the current page
 * and opens ReaderAddNoteActivity at that spot, while a long press starts dragging the icon. The
 * isLongClicked flag connects the two listeners, so the touch-up that ends a long press does not
 * also create a note. setImageViewNoteMenuItem must be called first; until then, long clicks and
 * drags are ignored.
 */
package com.telraria.magicbox.reader.contentNotes.handlers;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

public class NoteDragHandler implements View.OnLongClickListener,View.OnTouchListener,View.OnDragListener
{
	/**
	 * Set by onLongClick and cleared by the next ACTION_UP, which then skips note creation.
	 */
	private boolean isLongClicked;
	private ImageView imageViewNoteMenuItem;
	private ReaderLaunchActivity activity;
	
	public NoteDragHandler(ReaderLaunchActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		 if(!activity.isOnTapNoteEnabled())
	    	return false;
		
		 if (event.getAction() == MotionEvent.ACTION_UP)
			 
		 {
			 System.out.println("image view note menu item--------ACTION_UP");
			if(!isLongClicked)
			{ 
			 ReaderFragment readerFragment = activity.getCurrentFragment();
			 readerFragment.setInitialZoomForPage();
			 
			 ImageView imageView=new ImageView(activity.getApplicationContext());
			 activity.getCurrentFragment().onTapUtils.setTapNoteImageFor(imageView,true);
			 
			 double[] pageSize=readerFragment.setPageHeightWidth();
			  
			 // By default, the note goes 50dp in from the right page edge and 120dp from the top.
			 float coordinate_x=(float)(pageSize[0]-AppUtil.convertDpToPixel(50, activity));
			 float coordinate_y=AppUtil.convertDpToPixel(120, activity);
			 int pageIndex=1;
			 
			 // In two-page view with no second page's content, the note moves to 50dp left of the
			 // middle and stays on page 1. In fixed-layout two-page view, it goes on page 2.
			 if(HTMLPageCreator.isTwoPageView(readerFragment.readerAct) && readerFragment.contentInfo2==null)
			 {
				 pageIndex=1;
				 coordinate_x=(float)(pageSize[0]/2-AppUtil.convertDpToPixel(50, activity));
			 }
			 else if(HTMLPageCreator.isTwoPageView(readerFragment.readerAct) && !activity.isReflowable)
			 {
				 pageIndex=2;
			 }
			 
			 // In reflowable books, adding the web view's horizontal scroll converts the screen x
			 // into a content x.
			 if(activity.isReflowable)
				 coordinate_x=coordinate_x+readerFragment.readerWebView.getScrollX();
			 
			 // The icon is placed at fragment pageIndex plus the local index, but the intent below
			 // carries only the local index.
			 readerFragment.onTapUtils.addOnTapNoteImageView(imageView,coordinate_x,coordinate_y,readerFragment.pageIndex+pageIndex,true);
			 
			 if(HTMLPageCreator.isTwoPageView(readerFragment.readerAct) && !activity.isReflowable)
			 {
				 // Shifts x to be relative to the right-hand page; for example, a 2000px spread
				 // with 50dp at 100px gives 1900, which is sent as 900.
				 if(readerFragment.contentInfo2!=null)
					 coordinate_x=(float)(coordinate_x-pageSize[0]/2);
			 }
			 
			 Intent intent=new Intent(activity.getApplicationContext(),ReaderAddNoteActivity.class);
	    	 Bundle bundle=new Bundle();
	    	 bundle.putBoolean("ontapnote", true);
	    	 bundle.putFloat("coord_x", coordinate_x);
	    	 bundle.putFloat("coord_y", coordinate_y);
	    	 bundle.putInt("page_index", pageIndex);
	    	 intent.putExtras(bundle);
	    	
	    	 activity.startActivity(intent);
			}//if not long clicked
			else
			{
				isLongClicked=false;
			}
		 }
		// Returns false so the touch is not consumed and a long click can still be detected.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		
		 if(!activity.isOnTapNoteEnabled())
	    		return false;
		if(v.equals(imageViewNoteMenuItem))
		{
			isLongClicked=true;
			// Starts the drag after a 10ms delay, using the "notemenuitem" tag as local state and
			// empty clip data.
			imageViewNoteMenuItem.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					
					  View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
					  imageViewNoteMenuItem);
					  
					  ClipData clipData = ClipData.newPlainText("", "");
					  
					  imageViewNoteMenuItem.startDrag(clipData,shadowBuilder,"notemenuitem",0);
					 
				}
			}, 10);
			return true;
		}
		
		return false;
	}

	public void setImageViewNoteMenuItem(ImageView imageViewNoteMenuItem) {
		this.imageViewNoteMenuItem = imageViewNoteMenuItem;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Returns true only for the menu icon so it keeps receiving that drag's events, and resets
		// page zoom when the drag starts.
		if(v.equals(imageViewNoteMenuItem))
		{
			if(event.getAction() == DragEvent.ACTION_DRAG_STARTED)
			{
				 activity.getCurrentFragment().setInitialZoomForPage();
			}
			return true;
		}
		return false;
	}
}
