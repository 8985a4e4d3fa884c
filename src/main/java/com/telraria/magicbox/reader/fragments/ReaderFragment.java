/*
 * Displays one reader page, or a two-page spread, inside a MagicBoxWebView and layers screenshot
 * placeholders, page bookmarks, a drawing toolbar and draggable tap-note icons over it.
 * onCreateView takes the activity from a static field and calls init(). init() reads the page's
 * highlights, notes, tap notes and drawings from the offline database, finds the views, sizes the
 * web view from the content page size and the screen, and wires the listeners; loadCurrentPage()
 * later picks an HTML loader from the reflowable flag, pageViewMode and orientation. onDrag moves
 * existing tap-note icons or drops new ones from a dragged menu item, clamping coordinates and
 * opening ReaderAddNoteActivity. Bookmark buttons add or remove entries in the activity's
 * bookmarksDict and database, keyed by pageIndex plus a page offset. The fragment hands itself to
 * OnTapNoteUtils, DrawingToolUtils, the browser client and HTMLPageCreator, and keeps most of its
 * state in public fields.
 */
package com.telraria.magicbox.reader.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.MagicBoxWebView;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MemoryClear;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.contentNotes.utils.OnTapNoteUtils;
import com.telraria.magicbox.reader.drawingTool.DrawingToolDragHandler;
import com.telraria.magicbox.reader.drawingTool.DrawingToolUtils;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.managers.LazyLoadPages;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.smil.SMILXMLParser;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own drag, touch and long-click listener, so onDrag tells the root layout, the web
 * view and note icons apart by comparing the view it receives.
 */
public class ReaderFragment extends Fragment implements View.OnDragListener,
		View.OnTouchListener, View.OnLongClickListener {
    /**
     * Offset of this fragment's pages: bookmarks, drop targets and iframe ids treat pageIndex + 1
     * as the left (or only) page and pageIndex + 2 as the right page, while database reads use
     * pageIndex and pageIndex + 1. The value -1 is tested for by the bookmark and drop code, which
     * then hides the left bookmark or shifts a drop half a page left.
     */
    public int pageIndex = 0;
    /**
     * Content of the left (or only) page and of the right page of a spread; either is null when
     * that side has nothing to show, and many branches below test for it.
     */
    public ContentInfo contentInfo, contentInfo2;
    public ReaderLaunchActivity readerAct;
    public MagicBoxWebView readerWebView;
    /**
     * Saved drawings for the right and left page, read in init(); both are set to null when the
     * tenant hides the drawing tool.
     */
    public JSONObject rightPageDrawObj, leftPageDrawObj;
    /**
     * Annotation arrays read from the offline database in init(); the names with a 2 belong to the
     * right page.
     */
    public JSONArray highlightsArray, notesArray, highlights2Array, notes2Array, onTapNotesArray, onTapNotes2Array;
    public boolean isDrawingPresent;
    public LazyLoadPages lazyLoadTask;
    View mCustomView;
    public DrawingToolUtils drawingUtils;
    public String textToBookmark;
    public ProgressBar pageLoader;
    public ImageView screenshotImageView, screenshotImageView2;
    /**
     * Web view zoom scale, first read in onActivityCreated and read again 500 ms after
     * resetScaleFactor; a value above 1 makes resetScaleFactor zoom all the way out.
     */
    public float currScaleFactor;
    public Button pageAudioPlayBtnLeft, pageAudioPlayBtnRight;
    public RelativeLayout drawingLayout;
    public Button dragBtn;
    public LinearLayout erasorLayout, colorLayout, selectToolsLayout;
    public ImageButton penBtn, highlighterBtn, highlightColorBtn, erasorBtn,
            eraseAll, eraseDrag;
    public Button closeToolBtn, editTool, redColor, yellowColor,
            blueColor, greenColor, violetColor;
    public RelativeLayout view;
    /**
     * Ids of the page iframes, "iframe" plus the page number; pageIndex 4 gives iframe5 and
     * iframe6.
     */
    public String iFrameid, iFrameid2;
    public AlertDialog eraseDrawingAlert, saveDrawingAlert;
    public ThemeItem drawingToolCloseItem;
    /**
     * pageWidth and pageHeight come from the content page, and the right page wins when both
     * exist. The portrait and landscape pairs are the web view size in pixels computed from the
     * screen, where 0 means not yet computed.
     */
    public double pageWidth, portraitHeight, landscapeHeight,
            pageHeight, portraitWidth, landscapeWidth;
    public OnTapNoteUtils onTapUtils;
    public ThemeItem tapNoteItem, bookmarkThemeItem, tapNoteTransitionItem;
    public Button leftPageBookmark, rightPageBookmark;
    /**
     * Bookmark JSON last built, deleted or looked up; setBookMarkStatusForPage leaves it holding
     * the left page's entry or null.
     */
    private JSONObject bookmarkAnno;
    private boolean isLeftBookmark, isRightBookmark;
    /**
     * Offset added to pageIndex to key the right-hand bookmark: 2 when a spread is shown, 1 when
     * one page fills the view.
     */
    private int rightBookMarkerValue;
    private RelativeLayout readerRelativeLayout;
    public ReaderLaunchBrowserClient webClient;
    /**
     * Heights compared by the loaders, in pixels: the content page's own height here and the
     * target view height below.
     */
    double contentPageHeight;
    int targetHeight;
    /**
     * Web view content height and horizontal scroll, recorded on each configuration change.
     */
    int webPreviousHeight;
    int webPreviousX;
    //Drawing Tool Declarations
	private Context mContext;
	public float mPosX;
	public float mPosY;
	/**
	 * Drag start point saved at ACTION_DRAG_STARTED; a drop too near an edge puts the icon back
	 * here.
	 */
	public float mLastTouchX;
	public float mLastTouchY;
	/**
	 * When true, the next ACTION_UP only clears this flag instead of opening the note editor.
	 */
	private boolean isImageViewLongClicked;
	private String screenShotName,screenShotName2;
	public View currDraggingImageView;
	/**
	 * Copy of the last web view size computed by either size method.
	 */
	private double imagePageWidth,imagePageHeight;
	public boolean mIsDrawingButtonClicked;
    /**
     * Content-note data keyed by iframe or transaction id; null until it is set or added to.
     */
    private Map<String, ContentNoteDataBean> mapContentNotesData;
	public ImageView currImageViewHighLighted;
	/**
	 * Base margin in dp for drop clamping: drops stop 75 dp (100 - 25) above the bottom and 50 dp
	 * (100 - 50) left of the right edge.
	 */
	public final int marginLevel = 100;
	public int mActivePointerId = 0;
	public SMILXMLParser smilxmlParser = new SMILXMLParser();
	/**
	 * Colour codes kept as strings; init() tags the highlight colour button with "4", the GREEN
	 * code.
	 */
	public final String RED = "1";
	public final String YELLOW = "2";
	public final String BLUE = "3";
	public final String GREEN = "4";
	public final String VIOLET = "5";
	/**
	 * Starting values for the drawing tool's state: both palettes marked open, pen selected,
	 * highlighter off, view mode on.
	 */
	public boolean isColorPalletOpen = true;
	public boolean isErasorPalletOpen = true;
	public boolean isPen = true;
	public boolean isHighlter = false;
	public boolean isViewMode = true;
	public DrawingToolDragHandler drawingToolDragHandler = new DrawingToolDragHandler(readerAct);

	/**
	 * All setup happens in onCreateView through init(), so pageIndex, contentInfo and contentInfo2
	 * must be assigned before the view is created.
	 */
	public ReaderFragment() {
	}

	private Uri mCapturedImageURI = null;

    /**
     * Inflates the root layout first, because init() looks up every child view inside it.
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = (RelativeLayout) inflater.inflate(R.layout.fragment_reader,
				container, false);
		AppLogs.e("onCreateView ReaderFragment");
		// readerAct comes from a static field on the activity and must be set before init(), which
		// uses it throughout.
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		init();

		System.out.println("On createView ReaderFragment");
		return view;
	}

	/**
	 * Handles drags for three kinds of target, chosen by view identity. On the web view it moves
	 * or drops tap notes and shows the drawing toolbar again; on the root layout it drops a new
	 * note at a fixed spot; on note image views it restores a refused drag. Any exception is
	 * printed and ends in false.
	 */
	@Override
	public boolean onDrag(View view, DragEvent dragevent) {
		try {
		    Object dragData = dragevent.getLocalState();
		    // A drag labelled drawingtool that enters the root layout hides the toolbar;
		    // ACTION_DRAG_ENDED on the web view shows it again while the drawing tool is on.
		    if (dragevent.getAction() == DragEvent.ACTION_DRAG_ENTERED
                    && dragevent.getClipDescription().getLabel().equals("drawingtool")&&view.equals(this.view)) {
                drawingLayout.setVisibility(View.INVISIBLE);
            }
            // Moves the toolbar with the drag, for any view that reports this location event. The
            // top-left corner is kept so that 45 dp remain below it and 400 dp (the toolbar's
            // width) remain to its right. For example, if 400 dp converts to 800 px in a 1080 px
            // container, a drag at x 500 leaves 580 px, which is not above 800, so x becomes 280.
            if (dragevent.getAction() == DragEvent.ACTION_DRAG_LOCATION
                    && dragevent.getClipDescription().getLabel().equals("drawingtool")) {
                float currY = dragevent.getY();
                float currX = dragevent.getX();
                float notchHeight = 45 ;
                float drawingToolWidth = 400;
                float maxY = AppUtil.convertDpToPixel(notchHeight,readerAct.getApplicationContext());
                float maxX = AppUtil.convertDpToPixel(drawingToolWidth,readerAct.getApplicationContext());
                int containerHeight = this.view.getHeight();
                int containerWidth = this.view.getWidth();

                if (containerHeight - currY > maxY) {
                    currY = currY;
                } else {
                    currY = containerHeight - maxY;
                }

                // A container smaller than the limit gives a negative position, which is floored
                // to 0 here.
                if (currY <= 0) {
                    currY = 0;
                }

                if (containerWidth - currX > maxX) {
                    currX = currX;
                } else {
                    currX = containerWidth - maxX;
                }

                if (currX <= 0) {
                    currX = 0;
                }
                System.out.println("X: after "+currX );
                System.out.println("Y: after "+currY );

                // The toolbar is repositioned through its top and left margins, with its width
                // kept at 400 dp and its height wrapped.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) AppUtil.convertDpToPixel(drawingToolWidth, readerAct), RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int)currX, (int)currY, 0, 0);
                drawingLayout.setLayoutParams(layoutParams);

            }
            // Returning true from ACTION_DRAG_STARTED keeps the web view receiving this drag's
            // events, and returning it from ACTION_DROP marks the drop as handled. A drawingtool
            // drop returns false instead.
            if(view.equals(readerWebView)){
                System.out.println("Deps : eventresult--> " +dragevent.getResult() + " : "+dragevent.getAction() );
                switch (dragevent.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:

                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.e("***","Drag Exited");
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        // The start point is kept as the fallback position used at ACTION_DROP.
                        mLastTouchX = dragevent.getX();
                        mLastTouchY = dragevent.getY();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        Log.e("***","Drag Ended");
                        // The toolbar hidden at ACTION_DRAG_ENTERED is shown again on the next UI
                        // pass when the drawing tool is on.
                        if (readerAct.isDrawingToolOn) {
                            drawingLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawingLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // For a note drag the local state is the note's JSON, which onLongClick
                        // passed from the icon's tag. The icon is found by that tag and shown
                        // again with its normal image.
                        if(dragData instanceof JSONObject){
                            try{
                                final ImageView imageView = (ImageView) view.findViewWithTag((JSONObject)dragData);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setVisibility(View.VISIBLE);
                                        onTapUtils.setTapNoteImageFor(imageView,false);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Moves an existing note icon; its JSON tag identifies it.
                    case DragEvent.ACTION_DROP:
                        if(dragData instanceof JSONObject){
                            float x = dragevent.getX(), y = dragevent.getY();
                            JSONObject childData = (JSONObject) dragData;
                            ImageView childView = (ImageView) view.findViewWithTag(childData);
                            double [] pageArray = setPageHeightWidth();
                            float screenWidth =(float) pageArray[0];
                            float screenHeight =(float) pageArray[1];
                            // In a spread the left half of the width is the left page. With a 2000
                            // px width the split is at 1000, so a drop at x 1200 targets page
                            // pageIndex + 2.
                            int splitPoint = (int) (pageArray[0]/2); //rough estimate this screen is divided in to 2. Used only for twopageview
                            int pageNum = 0;
                            if(HTMLPageCreator.isTwoPageView(readerAct)&&!readerAct.isReflowable){
                                //to find the destination page onDrop
                                if(x<splitPoint){
                                    pageNum = pageIndex+1;
                                }else {
                                    pageNum = pageIndex+ 2;
                                }
                                //restrict dragging from one page to another
                                if(((JSONObject) dragData).optInt("object_id")!=pageNum){
                                    //reset the image back to old position or location
                                    onTapUtils.setTapNoteImageFor(childView, false);
                                    childView.setVisibility(View.VISIBLE);
                                    return true;
                                }
                            }
                            // Clamps the drop point to 75 dp above the bottom and 50 dp left of
                            // the right edge of the page area, using the sizes for the current
                            // orientation.
                            float heightMargin =  AppUtil.convertDpToPixel(marginLevel - 25, readerAct.getApplicationContext());
                            float widthMargin = AppUtil.convertDpToPixel(marginLevel - 50, readerAct.getApplicationContext());

                            if (y >= pageArray[1] - heightMargin) {
                                y = (float) (pageArray[1] - heightMargin);
                            }

                            if (x >= pageArray[0] - widthMargin) {
                                x = (float) (pageArray[0] - widthMargin);
                            }
                            // The cast holds because the icon is found inside the web view, and
                            // WebView is an AbsoluteLayout.
                            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) childView.getLayoutParams();

                            // The icon is placed at the raw drop point only when the clamped point
                            // clears the edge margins; otherwise it returns to the drag start.
                            // With the portrait_only resource the margins are 50 px left, 300 px
                            // right, 50 px top and 100 px bottom; otherwise they are 50, 100, 30
                            // and 100. For example, in a 1000 px wide portrait-only view a drop at
                            // x 800 fails because 800 + 300 > 1000, so x becomes mLastTouchX.
                            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                if (((int) x - 50) >= 0) {
                                    if ((int) x + 300 > screenWidth) {
                                        layoutParams.x = (int) mLastTouchX;
                                    } else {
                                        layoutParams.x = (int) dragevent.getX();
                                    }
                                } else {
                                    layoutParams.x = (int) mLastTouchX;
                                }
                                if (((int) y - 50) >= 0) {
                                    if ((int) y + 100 > screenHeight) {
                                        layoutParams.y = (int) mLastTouchY;
                                    } else {
                                        layoutParams.y = (int) dragevent.getY();
                                    }
                                } else {
                                    layoutParams.y = (int) mLastTouchY;
                                }
                            }else{
                                if (((int) x - 50) >= 0) {
                                    if ((int) x + 100 > screenWidth) {
                                        layoutParams.x = (int) mLastTouchX;
                                    } else {
                                        layoutParams.x = (int) dragevent.getX();
                                    }
                                } else {
                                    layoutParams.x = (int) mLastTouchX;
                                }
                                if (((int) y - 30) >= 0) {
                                    if ((int) y + 100 > screenHeight) {
                                        layoutParams.y = (int) mLastTouchY;
                                    } else {
                                        layoutParams.y = (int) dragevent.getY();
                                    }
                                } else {
                                    layoutParams.y = (int) mLastTouchY;
                                }
                            }
                            Log.e("*** drag x",String.valueOf(layoutParams.x));
                            Log.e("*** drag y",String.valueOf(layoutParams.y));
                            childView.setLayoutParams(layoutParams);
                            childView.setVisibility(View.VISIBLE);
                            // Shows the moved icon in its highlighted state before the new
                            // location is saved.
                            onTapUtils.setTapNoteImageFor(childView, true);
                            // Saved coordinates are relative to the note's own page. In a spread
                            // the width is halved and a right-page x is shifted by the split
                            // point: a 2000 px width and x 1400 are saved as width 1000 and x 400.
                            if(HTMLPageCreator.isTwoPageView(readerAct)&&!readerAct.isReflowable){
                                screenWidth /=2;
                                if(pageNum==pageIndex+2){
                                    x-=splitPoint;
                                }
                                onTapUtils.updateOnTapNoteLocation((JSONObject)dragData,x,y,screenWidth,screenHeight);
                            }else{
                                onTapUtils.updateOnTapNoteLocation((JSONObject)dragData,x,y,screenWidth,screenHeight);
                            }
                        }else if(dragData.equals("notemenuitem")){
                            float x = dragevent.getX(), y = dragevent.getY();
                            ImageView imageView = new ImageView(readerAct.getApplicationContext());
                            double [] pageSizeArray = setPageHeightWidth();
                            float heightMargin =  AppUtil.convertDpToPixel(marginLevel - 25, readerAct.getApplicationContext());
                            float widthMargin = AppUtil.convertDpToPixel(marginLevel - 50, readerAct.getApplicationContext());

                            if (y >= pageSizeArray[1] - heightMargin) {
                                y = (float) (pageSizeArray[1] - heightMargin);
                            }

                            if (x >= pageSizeArray[0] - widthMargin) {
                                x = (float) (pageSizeArray[0] - widthMargin);
                            }
                            // With pageIndex -1 the placeholder is drawn half a page width to the
                            // left of the drop point.
                            if(pageIndex==-1){
                                onTapUtils.addOnTapNoteImageView(imageView, x-(int)(pageSizeArray[0]/2), y, 1, false);
                            }else{
                                onTapUtils.addOnTapNoteImageView(imageView, x, y, 1, false);//Used only for dragging and dropping, no new note is created here
                            }
                            // pageNumber is 1 for the left or only page and 2 for the right, and a
                            // right-page x is made relative to that page. A drop on a half with no
                            // content removes the placeholder and ends the drag as handled.
                            int pageNumber = 1;
                            if(HTMLPageCreator.isTwoPageView(readerAct)&&!readerAct.isReflowable){
                                int splitPoint = (int) (pageSizeArray[0]/2); //rough estimate this screen is divided in to 2. Used only for twopageview
                                if(x>=splitPoint){
                                    pageNumber =2;
                                    x-=splitPoint;
                                    if(contentInfo2==null){
                                        readerWebView.removeView(imageView);
                                        return true;//dropping onto the right page only if it contains content
                                    }
                                }else {
                                    if(contentInfo==null){
                                        readerWebView.removeView(imageView);
                                        return true;//dropping onto the left page only if it contains content
                                    }
                                }
                            }

                            // Passes the page-relative coordinates to the note editor, with 1 or 2
                            // for the page.
                            Intent addAnnoIntent = new Intent(readerAct.getApplicationContext(), ReaderAddNoteActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("ontapnote", true);
                            bundle.putFloat("coord_x", x);
                            bundle.putFloat("coord_y", y);
                            bundle.putInt("page_index", pageNumber);
                            addAnnoIntent.putExtras(bundle);
                            startActivity(addAnnoIntent);
                        }
                        else if(dragevent.getClipDescription().getLabel().equals("drawingtool")){
                            return false;
                        }
                        break;
                }
			    return true;
            }
            else if(view.equals(this.view)){
                System.out.println("<<-->> On Drop");
                if (dragevent.getAction() == DragEvent.ACTION_DROP
                        && dragevent.getLocalState().equals("notemenuitem")) {
                    double[] pageSizeArray = setPageHeightWidth();// portraitHeight,portraitWith
                    float x = (float) (pageSizeArray[0] - AppUtil.convertDpToPixel(50, readerAct)), y = AppUtil.convertDpToPixel(120, readerAct);
                    Log.d("MAGICBOX","Drop :(X = "+x+", Y = "+y);
                    int pageNum = 1;//Indicates Left Page or North Side of the Page
                    if(HTMLPageCreator.isTwoPageView(readerAct)&&!readerAct.isReflowable){
                        if(contentInfo2==null){
                            return true;//dropping onto the CUSTOM view.Try to avoid this ,this may be dragged onto the drawing tool which we cant control else
                        }
                        pageNum =2;// Indicates Right Page or South Side of the Page
                    }
                    ImageView imageView = new ImageView(readerAct.getApplicationContext());
                    onTapUtils.setTapNoteImageFor(imageView,true);
                    onTapUtils.addOnTapNoteImageView(imageView, x, y, pageIndex+pageNum, true);
                    double [] pageWidthArray = setPageHeightWidth();
                    float width =(float) pageWidthArray[0];
                    if(HTMLPageCreator.isTwoPageView(readerAct)&&!readerAct.isReflowable){
                        width /=2;
                        x = x-width;
                    }
                    Intent intent = new Intent(readerAct.getApplicationContext(), ReaderAddNoteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ontapnote", true);
                    bundle.putFloat("coord_x", x);
                    bundle.putFloat("coord_y", y);
                    bundle.putInt("page_index", pageNum);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
			    return true;
            }else if(view instanceof ImageView){
                if (dragevent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    if (!dragevent.getResult()) {
                        view.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  false;
	}

	/**
	 * Returns {width, height} of the page area for the orientation stored on the activity. It only
	 * reads fields, and either value is 0 until the matching size method has run.
	 */
	public double[] setPageHeightWidth(){
		double [] pageGeometry = new double[2];
		if(readerAct.deviceOrientation==Configuration.ORIENTATION_LANDSCAPE){
			pageGeometry[0] = landscapeWidth;
			pageGeometry[1] = landscapeHeight;
		} else {
			pageGeometry[0] = portraitWidth;
			pageGeometry[1] = portraitHeight;
		}
		return pageGeometry;
	}
	
		/**
		 * Starts dragging a note icon with its JSON tag as the local state that onDrag reads. The
		 * clip label is empty, so the drawingtool label checks never match it. The original icon
		 * is hidden while its shadow moves, and false leaves the long click unconsumed.
		 */
		@Override
	    public boolean onLongClick(View view) {
	        

	        if(view instanceof ImageView) {

	        	// DragEvent callbacks is invoked with this argument.
	        	view.startDrag(ClipData.newPlainText("",""), new View.DragShadowBuilder(view), view.getTag(), 0);
	        	view.setVisibility(View.INVISIBLE);
	        	currDraggingImageView = view;
	        	return false;
	        }
	        return false;
	    }

		/**
		 * Every path returns false, so the icon's own click and long-click handling still runs.
		 * ACTION_UP opens the editor in update mode unless a long-click flag is pending;
		 * ACTION_MOVE only logs raw coordinates.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (view instanceof ImageView) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					System.out.println("-------------DOWN");
					currImageViewHighLighted = (ImageView) view;
					onTapUtils.setTapNoteImageFor(currImageViewHighLighted, true);//highlight the icon at action_down for talkback
	                return false;
				}

				case MotionEvent.ACTION_UP: 
				{
					System.out.println("---------------UP");
					if(isImageViewLongClicked){
						isImageViewLongClicked = !isImageViewLongClicked;
					}else{
						Object viewTagObj = view.getTag();
						// Only icons tagged with a note JSON open the editor. The note is handed
						// over through the activity's toUpdateNoteObj, and the highlight set at
						// ACTION_DOWN is cleared afterwards.
						if(viewTagObj!=null && viewTagObj instanceof JSONObject){
							readerAct.toUpdateNoteObj = (JSONObject) viewTagObj;
							Intent intent = new Intent(readerAct.getApplicationContext(),
									ReaderAddNoteActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("ontapnote", true);
							bundle.putString("ACTION", "update");
							intent.putExtras(bundle);
							startActivity(intent);
							onTapUtils.setTapNoteImageFor((ImageView) view, false);
							currImageViewHighLighted =null;
						}
					}
					break;
				}
				
				case MotionEvent.ACTION_MOVE:
				{
					try {
						float x = event.getRawX();
						float y = event.getRawY();
						Log.e("*** x",String.valueOf(x));
						Log.e("*** y",String.valueOf(y));
						if(x > pageWidth && y > pageHeight) {
							return false;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
	                break;
				}
				}
			}
			return false;
		}
		/**
		 * Sets the accessibility traversal order only on API 22 and later, where the call exists.
		 * init() uses it so that screen readers reach the web view after the right bookmark.
		 */
		@SuppressLint("NewApi")
		public static void setAccessibilityTraversalAfter(View view, int rightPageBookmarkId){
            if (Build.VERSION.SDK_INT >= 22) {
                view.setAccessibilityTraversalAfter(rightPageBookmarkId);
            }
		}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes all tap-note icons as the view is torn down; onTapUtils is created in init(), so
		// this relies on init() having run.
		onTapUtils.deleteAllOnTapNotes();
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The web view is found in init() during onCreateView, so its scale can be read here as
        // the starting zoom.
        currScaleFactor = readerWebView.getScale();
        System.out.println("<<--!>>> currScaleFactor onActivityCreated "+currScaleFactor);
    }
	
	/**
	 * zoomOut returns true while it could still step out, so the loop runs down to the minimum
	 * zoom. Note icons are repositioned only when at least one step happened, and the method
	 * returns true in every case.
	 */
	public boolean setInitialZoomForPage(){
		boolean isZooming = false;
		while(readerWebView.zoomOut()){
			System.out.print("Zooming Out");
			isZooming = true;
		}
		if(isZooming){
			onTapUtils.resetAllOnTapNotesOnZoom();
		}
		return true;
	}
	
	/**
	 * Rebuilds the page layout for the new orientation. Zoom is reset, the bookmarks are hidden
	 * and the screenshot layout is reset first. The activity's orientation is stored before
	 * anything reads it, and the web view is sized from cached or fresh sizes. Then the bookmark
	 * offsets, tap notes and bookmark states are redone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetScaleFactor();
		leftPageBookmark.setVisibility(View.GONE);
		rightPageBookmark.setVisibility(View.GONE);
		resetImageSettings();
		// The old content height and scroll are taken before the web view is resized.
		webPreviousHeight = readerWebView.getContentHeight();
		webPreviousX = readerWebView.getScrollX();
		readerAct.deviceOrientation = newConfig.orientation;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Sizes are computed once per orientation and reused; a zero width or height triggers
			// the computation.
			if ((int) landscapeWidth == 0 || (int) landscapeHeight == 0) {
				setLandscapeSizeParams();
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView
					.getLayoutParams();
			params.width = (int) landscapeWidth;
			params.height = (int) landscapeHeight;
			readerWebView.setLayoutParams(params);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((int) portraitWidth == 0 || (int) portraitHeight == 0) {
				setPortraitSizeParams();
			}
			readerWebView.getLayoutParams().width = (int) portraitWidth;
			readerWebView.getLayoutParams().height = (int) portraitHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView
					.getLayoutParams();
			params.width = (int) portraitWidth;
			params.height = (int) portraitHeight;
			readerWebView.setLayoutParams(params);
		}
		if (!readerAct.isReflowable) {
			// Fixed layouts show a spread in pageViewMode 2, or in mode 0 while in landscape. In
			// that case the left bookmark appears and the right bookmark uses offset 2; otherwise
			// one page is shown and the offset is 1. Reflowable books always show the left button
			// and use offset 2.
			if (ReaderLaunchActivity.pageViewMode == 2 || (ReaderLaunchActivity.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				leftPageBookmark.setVisibility(View.VISIBLE);
				rightBookMarkerValue = 2;
			} else {
				leftPageBookmark.setVisibility(View.GONE);
				rightBookMarkerValue = 1;
			}
		}else{
			leftPageBookmark.setVisibility(View.VISIBLE);
			rightBookMarkerValue = 2;
		}
		System.out.println("-----------onconfig change---------");
		// Tap notes are removed and, when hotspots are shown, rebuilt so they are placed against
		// the new size.
		onTapUtils.deleteAllOnTapNotes();
		if (ReaderConstants.isShowHotspots) {
			onTapUtils.populateOntapNotes();
		}
		setBookMarksVisibilityOptions();
		setBookMarkStatusForPage();
	}

	/**
	 * Returns file-chooser results to the web page. From API 21 the result goes to
	 * mFilePathCallback as an array; on API 19 and below it goes to mUploadMessage as one Uri.
	 * Both request codes are 1, so the API level picks the path. The callback receives null when
	 * the user cancels and is cleared after use. API 20 returns straight away, and requests that
	 * match no branch reach super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if(requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            //Check if response is positive
            if(resultCode== Activity.RESULT_OK){
                // A successful result with no Intent means a camera capture, so the saved photo
                // path is used when it is set.
                if (intent == null) {
                    //Use the camera photo if no data is returned
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            return;
        }
        }else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
        if(requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == this.mUploadMessage) {
                    return;
                }
                Uri result = null;
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // imagePath is the default result, replaced by the Intent's data whenever
                        // an Intent came back.
                        result = Uri.parse(imagePath);
                        if (intent != null) {
                            result = intent.getData();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "activity :" + e, Toast.LENGTH_LONG).show();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            return;
        }
        }else {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True when a shown page has a SMIL file name; in a spread, either page's SMIL is enough. A
	 * null left page returns false before the right page is checked.
	 */
	public boolean isPageHavingSmil(){
		boolean isTwopage = HTMLPageCreator.isTwoPageView(readerAct);
		if(contentInfo==null){
			return false;
		}
		if(!isTwopage&& contentInfo.getSmilFileName()!=null){
			return true;
		}
		if(isTwopage){
			if(contentInfo!=null && contentInfo.getSmilFileName()!=null){
				return true;
			}
		}
		if(isTwopage){
			if(contentInfo2!=null && contentInfo2.getSmilFileName()!=null){
				return true;
			}
		}
		return false;
	}
    
    /**
     * Returns the note data for an id, or null when nothing was stored under it or the map was
     * never set.
     */
    public ContentNoteDataBean getContentNotesDataBean(String iFrameId) {
    	if( mapContentNotesData == null) return null;
    	return mapContentNotesData.get(iFrameId);
    }
    
    public boolean isTransactionPresent(String transactionId) {
    	if(mapContentNotesData == null) return false;
    	return mapContentNotesData.containsKey(transactionId);
    }
    
    /**
     * Stores the caller's map itself, not a copy, so later changes made by either side are shared.
     */
    public void setMapContentNotesData(Map<String, ContentNoteDataBean> map) {
    	mapContentNotesData = map;
    }
    
    /**
     * Merges the entries and creates the map on first use. An empty map is ignored, and a
     * duplicate key takes the incoming value.
     */
    public void addContentNoteDataBeans(Map<String, ContentNoteDataBean> map) {
    	if(map.size() == 0) return;
    	if(mapContentNotesData == null) mapContentNotesData = new HashMap<>();
    	mapContentNotesData.putAll(map);
    }
    

	/**
	 * Sizes the web view first, re-enables paging, then picks the loader. Reflowable content gets
	 * loadReflowable; mode 2, or mode 0 in landscape, gets two pages; mode 1 in landscape with
	 * density id "5" gets loadTwoPagesforhdpi; anything else gets one fixed-layout page.
	 */
	public void loadCurrentPage() {
		setPageControls();
		readerAct.pager.setPagingEnabled(true);
		if (readerAct.isReflowable) {
			loadReflowable();
		} else // Not a reflowable
		{
			if ((ReaderLaunchActivity.pageViewMode == 2)) {
				loadTwoPages();
			} else if (ReaderLaunchActivity.pageViewMode == 0	&& readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				loadTwoPages();
			}else if((ReaderLaunchActivity.pageViewMode == 1	&& readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)&& AppUtil.getDeviceDensityId().equalsIgnoreCase("5")){
				loadTwoPagesforhdpi();
			} else {
				loadFixedLayoutSinglePage();
			}
		}
	}

	/**
	 * Only fixed-layout pages use the loader spinner, so reflowable content leaves it as it is.
	 */
	public void hideLoader(){
		if(!readerAct.isReflowable){
			pageLoader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes the content page size, with the right page winning when both are set. It then sizes
	 * the web view for the resource orientation, computing missing sizes, and for reflowable books
	 * uses the view size itself as the page size.
	 */
	public void setPageControls() {
			if (contentInfo != null) {
				pageWidth = contentInfo.getPageWidth();
				pageHeight = contentInfo.getPageHeight();
			}
			if (contentInfo2 != null) {
				pageWidth = contentInfo2.getPageWidth();
				pageHeight = contentInfo2.getPageHeight();
			}

		// Orientation is read from the resources here, not from the value stored on the activity.
		int orientation = readerAct.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if ((int) landscapeWidth == 0 || (int) landscapeHeight == 0) {
					setLandscapeSizeParams();
				}
				readerWebView.getLayoutParams().width = (int) landscapeWidth;
				readerWebView.getLayoutParams().height = (int) landscapeHeight;
			} else {
				if ((int) portraitWidth == 0 || (int) portraitHeight == 0) {
					setPortraitSizeParams();
				}
				readerWebView.getLayoutParams().width = (int) portraitWidth;
				readerWebView.getLayoutParams().height = (int) portraitHeight;
			}
		if (readerAct.isReflowable) {
			pageWidth = readerWebView.getLayoutParams().width;
			pageHeight = readerWebView.getLayoutParams().height;
		}
	}
    /**
     * Loads the generated chapter HTML with the left page's base URL, so relative resources
     * resolve against it, and uses the page's type as the MIME type; contentInfo must be set.
     */
    public void loadReflowable(){
		readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(),
				HTMLPageCreator.getReflowableChapterHTML(readerAct),
				contentInfo.getType(), "utf-8", null);
	}
    /**
     * targetHeight is in px and contentPageHeight is the page's own height. A ratio above 1 means
     * the view is taller than the page, so zoom and overview mode are enabled. Example: 1600 / 1024 =
     * 1.5625. Nothing loads when either value is 0.
     */
    public void loadTwoPagesforhdpi() {
    	   // The portrait height is preferred; the landscape height is used only when the portrait
    	   // size was never computed.
    	   targetHeight = (int) portraitHeight;
    	   if(targetHeight==0){
         targetHeight =  (int) landscapeHeight;
    	   }
    	if (contentInfo == null) {
    		return;
    	}
    	contentPageHeight =contentInfo.getPageHeight();
    	if (targetHeight != 0 && contentPageHeight != 0) {
    		// targetHeight is an int but contentPageHeight is a double, so this is floating-point division.
    		double ratio = targetHeight/contentPageHeight;
    		if(ratio > 1) {
    	        WebSettings settings = readerWebView.getSettings();
    	        settings.setBuiltInZoomControls(true);
    	        settings.setUseWideViewPort(true);
    	        settings.setLoadWithOverviewMode(true);
    		}

    		readerWebView.loadDataWithBaseURL(
    				contentInfo.getBaseURL(),
    				HTMLPageCreator.getSinglePageHTML(readerAct, this),
    				"text/html", "utf-8", null);
    	}
    }

	/**
	 * Loads one fixed-layout page. The target height starts from portrait (landscape when portrait
	 * is unset) and is halved for density id "6" or reduced by 300 px for "5". Zoom and overview
	 * settings are turned on only when the target is taller than the page, and they are not
	 * switched back off here. Example: a 2000 px portrait height with id "6" gives 1000, and an
	 * 800 px page gives a ratio of 1.25, so zoom is enabled.
	 */
	public void loadFixedLayoutSinglePage() {
		targetHeight = (int) portraitHeight;
		if(targetHeight==0){
			targetHeight =  (int) landscapeHeight;
		}
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("6")){
		      targetHeight = targetHeight/2;
		    }
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("5")){
			targetHeight = targetHeight-300;
		}
		if (contentInfo == null) {
			return;
		}
		contentPageHeight =contentInfo.getPageHeight();
		if (targetHeight != 0 && contentPageHeight != 0) {
			double ratio = targetHeight/contentPageHeight;
			if(ratio > 1) {
		        WebSettings settings = readerWebView.getSettings();
		        settings.setBuiltInZoomControls(true);
		        settings.setUseWideViewPort(true);
		        settings.setLoadWithOverviewMode(true);
			}
			readerWebView.loadDataWithBaseURL(
					contentInfo.getBaseURL(),
					HTMLPageCreator.getSinglePageHTML(readerAct, this),
					"text/html", "utf-8", null);
		}
	}

	/**
	 * Loads a spread. The base URL comes from the left page, or from the right when the left is
	 * null, so at least one of them must be set.
	 */
	public void loadTwoPages() {
		String base;
		base = (contentInfo != null) ? contentInfo.getBaseURL() : contentInfo2.getBaseURL();
		// The target is the landscape height, halved for density id "6". For id "5" it is half the
		// landscape width instead, so a width of 2400 px gives 1200.
		targetHeight = (int) landscapeHeight;

		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("6")){
					targetHeight = targetHeight/2;
		}
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("5")){
			targetHeight = (int) landscapeWidth;
			targetHeight = targetHeight/2;
		}
		// The left page's height overrides the right page's when both exist.
		if(contentInfo2!=null){
			contentPageHeight = contentInfo2.getPageHeight();
		}if(contentInfo!=null){
			contentPageHeight = contentInfo.getPageHeight();
		}
		// Returns only when both heights are 0. With just the page height at 0, the division gives
		// infinity or NaN and the guard below skips the settings, but the HTML still loads. In a
		// spread, built-in zoom is turned on while wide viewport, overview mode and on-screen zoom
		// controls are turned off.
		if (targetHeight == 0 && contentPageHeight == 0) {
			return;
		}
		double ratio = targetHeight / contentPageHeight;
		if(ratio > 1 && contentPageHeight != 0) {
			WebSettings settings = readerWebView.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);
			settings.setDisplayZoomControls(false);
		}
		readerWebView.loadDataWithBaseURL(base,HTMLPageCreator.getTwoPageHTML(readerAct, this),	"text/html", "utf-8", null);
	}
	
	/**
	 * Sizes the web view for landscape from the screen size less the status bar. Modes 0 and 2 fit
	 * one page into half the width, shrink it to the available height if it is too tall, then
	 * double the width for the spread. Example: a 2400 px wide screen with 1500 px available and
	 * an 800 x 1000 page gives a 1200 x 1500 page and 2400 total width; with 1400 px available the
	 * page becomes 1120 x 1400 and the width 2240.
	 */
	private void setLandscapeSizeParams() {
		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int[] abSz = new int[] { R.attr.actionBarSize };
		TypedArray a = getContext().obtainStyledAttributes(abSz);
		a.getDimensionPixelSize(0, -1);
		a.recycle();
		int width = size.x;
		int availableHeight = size.y - readerAct.statusBarHeight;
		switch (ReaderLaunchActivity.pageViewMode) {
		case 0:
		case 2:
			landscapeWidth = width / 2;
			landscapeHeight = (pageHeight / pageWidth) * landscapeWidth;

			if (landscapeHeight > availableHeight) {
				landscapeHeight = availableHeight;
				landscapeWidth = (pageWidth / pageHeight) * landscapeHeight;
			}
			landscapeWidth = landscapeWidth*2;
			break;
		// Mode 1 fits one page into the full width, limited to the available height in the same
		// way; on a Chromebook the web view fills the whole area.
		case 1:
			landscapeWidth = width;
			landscapeHeight = (pageHeight / pageWidth) * landscapeWidth;

			if (landscapeHeight > availableHeight) {
				landscapeHeight = availableHeight;
				landscapeWidth = (pageWidth / pageHeight) * landscapeHeight;
			}
			if (AppUtil.isChromebookEnvironment()) {
				landscapeWidth = width;
				landscapeHeight = availableHeight;
			}
			break;

		}
        // A zero result falls back to the full width or available height. This includes NaN from
        // zero page sizes, since NaN casts to 0.
        if((int) landscapeHeight == 0) {
        	landscapeHeight = availableHeight;
        }
        if((int) landscapeWidth == 0) {
            landscapeWidth = width;
        }
        
        imagePageWidth = landscapeWidth;
        imagePageHeight = landscapeHeight;
        AppLogs.e("landscapeWidth, landscapeHeight", landscapeWidth + " ::: " + landscapeHeight);
	}

	/**
	 * Sizes the web view for portrait. Modes 0 and 1 fit one page to the width and shrink it to
	 * the available height; mode 2 then halves the fitted height. Example: a 1200 px width, 1900
	 * px available and an 800 x 1000 page give 1200 x 1500, or 1200 x 750 in mode 2.
	 */
	private void setPortraitSizeParams() {
		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w = size.x;
		int[] abSz = new int[] { R.attr.actionBarSize };
		TypedArray a = getContext().obtainStyledAttributes(abSz);
		a.getDimensionPixelSize(0, -1);
		a.recycle();
		int h = size.y - readerAct.statusBarHeight;
		switch (ReaderLaunchActivity.pageViewMode) {
		case 0:
		case 1:
			portraitWidth = w;
			portraitHeight = (pageHeight / pageWidth) * portraitWidth;
			if (portraitHeight > h) {
				portraitHeight = h;
				portraitWidth = (pageWidth / pageHeight) * portraitHeight;
			}
			break;
		case 2:
			portraitWidth = w;
			portraitHeight = (pageHeight / pageWidth) * portraitWidth;
			if (portraitHeight > h) {
				portraitHeight = h;
				portraitWidth = (pageWidth / pageHeight) * portraitHeight;
			}
			portraitHeight = portraitHeight / 2;
			break;
		}

		if ((int) portraitHeight == 0) {
			portraitHeight = h;
		}

		if ((int) portraitWidth == 0) {
			portraitWidth = w;
		}
    
		imagePageWidth = portraitWidth;
		imagePageHeight = portraitHeight;
	}

	/**
	 * Zooms fully out on the UI thread only when the stored scale is above 1. The scale is read
	 * again 500 ms later rather than at once.
	 */
	public void resetScaleFactor(){
		System.out.println("<<--!>>> currScaleFactor resetScaleFactor"+currScaleFactor);
		if(currScaleFactor > 1){
			readerAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					while(readerWebView.zoomOut()){
						System.out.print("Zooming Out");
					}
				}
			});
		}
		readerWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				currScaleFactor = readerWebView.getScale();
			}
		},500);

	}
    
  //Initializes Reader Fragment
  	public void init() {
		// Runs from onCreateView after view and readerAct are set; pageIndex and both content
		// fields decide which pages' data is read.
		new MemoryClear(3000,3000).start();
  		mContext = getContext();

  		try {
  			// Theme items are read here and again below; a lookup error is only printed.
  			tapNoteItem = ReaderThemeParser.themeDict.get("Page_Note_Icon");
  			bookmarkThemeItem = ReaderThemeParser.themeDict.get("Page_Bookmark_Icon");
  			tapNoteTransitionItem = ReaderThemeParser.themeDict.get("Page_Note_Transition_Icon");			
		} catch (Exception e) {
			e.printStackTrace();
		}
  		
  		// Left-page annotations use pageIndex and right-page ones pageIndex + 1, read for the
  		// logged-in user name.
  		if(contentInfo!=null){
  			highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),pageIndex,false);
  			notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),pageIndex,false);
  			onTapNotesArray = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),pageIndex,false);
  			leftPageDrawObj = readerAct.mreadOfflineDBHandler.getDrawingsDataForProduct(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),pageIndex);
  		}
  		if(contentInfo2!=null){
  			highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID,PersistenceManager.getLoginDetails("userName"), pageIndex + 1,false);
  			notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID,PersistenceManager.getLoginDetails("userName"), pageIndex + 1,false);
  			onTapNotes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), pageIndex + 1, false);
  			rightPageDrawObj = readerAct.mreadOfflineDBHandler.getDrawingsDataForProduct(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),pageIndex+ 1);
  		}
		// Drawings are dropped when the tenant hides the drawing tool, even after they were read.
		if(!TenantReaderManager.getInstance().isDrawingToolVisible()){
			rightPageDrawObj = null;
			leftPageDrawObj = null;
		}

  		try {	
  			tapNoteItem = ReaderThemeParser.themeDict.get("Page_Note_Icon");
  			bookmarkThemeItem = ReaderThemeParser.themeDict.get("Page_Bookmark_Icon");
  			tapNoteTransitionItem = ReaderThemeParser.themeDict.get("Page_Note_Transition_Icon");
  			drawingToolCloseItem = ReaderThemeParser.themeDict.get("Drawing_Tool_Close_Button");
		} catch (Exception e) {
			e.printStackTrace();
		}
  		// Two-page text-to-speech is checked only for a spread; with one page its button is
  		// hidden.
  		if(contentInfo2 != null){
		    readerAct.checkForTwoPageTts();
  		}else{
		  if(readerAct!=null)
		  readerAct.pageLevelTtsTwoPage.setVisibility(View.GONE);
  		}
  		// Replaces the activity's assessment hotspot data with this page's, keyed by pageIndex as
  		// a string.
  		readerAct.assessmentDict =  ReadOfflineDatabaseHandler.getInstance(readerAct).
  				getAllAssessmentsHotspotData2(readerAct.mbProductID, String.valueOf(pageIndex));

  		// The page size comes from the right page when both exist. It must be set before the size
  		// methods below, which divide by it.
  		if (contentInfo != null ) {
  			screenShotName = HTMLPageCreator.getScreenShotName(
  					contentInfo.getHref(),  readerAct);
  			pageWidth = contentInfo.getPageWidth();
  			pageHeight = contentInfo.getPageHeight();
  		}
  		if (contentInfo2 != null) {
  			screenShotName2 = HTMLPageCreator.getScreenShotName(contentInfo2.getHref(), readerAct);
  			pageWidth = contentInfo2.getPageWidth();
  			pageHeight = contentInfo2.getPageHeight();
  		}
		screenshotImageView = (ImageView) view.findViewById(R.id.screenshotImageView);
		screenshotImageView2 = (ImageView) view.findViewById(R.id.screenshotImageView2);
		screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		screenshotImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
  		pageLoader = (ProgressBar) view.findViewById(R.id.readerLoader);
		// The loader is hidden from the start when the tenant turns it off.
		if(!TenantReaderManager.getInstance().ReaderPageLoaderVisible()){
			pageLoader.setVisibility(View.GONE);
		}
  		// Both bookmark buttons start hidden; setBookMarksVisibilityOptions and
  		// setBookMarkStatusForPage show them later.
  		leftPageBookmark = (Button) view.findViewById(R.id.leftPageBookmark);
  		leftPageBookmark.setVisibility(View.GONE);
  		rightPageBookmark = (Button) view.findViewById(R.id.rightPageBookmark);
  		rightPageBookmark.setVisibility(View.GONE);
  		// Toggles the left page's bookmark, always at offset 1; the flag, icon, accessibility
  		// label and stored bookmark change together.
  		leftPageBookmark.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				if (isLeftBookmark) {
  					isLeftBookmark = false;
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, false);
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
					try {
  						deleteBookmark(1);
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, true);
					isLeftBookmark = true;
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
					addNewBookmark(1);
  				}
  			}
  		});
		// Toggles the right page's bookmark at rightBookMarkerValue (2 in a spread, 1 otherwise),
		// with the same flag, icon, label and storage steps as the left button.
		rightPageBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (readerAct.isReflowable) {
					if (isRightBookmark) {
						isRightBookmark = false;
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
						try {
							deleteBookmark(rightBookMarkerValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
						isRightBookmark = true;
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
						addNewBookmark(rightBookMarkerValue);
					}
				} else {
					if (isRightBookmark) {
						isRightBookmark = false;
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
						try {
							deleteBookmark(rightBookMarkerValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
						isRightBookmark = true;
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
						addNewBookmark(rightBookMarkerValue);
					}
				}
			}
		});

		// Initial right-bookmark offset; onConfigurationChanged recomputes it when the orientation
		// changes.
		if ((ReaderLaunchActivity.pageViewMode == 2 ||   (ReaderLaunchActivity.pageViewMode == 0	&& readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) ) {
			rightBookMarkerValue = 2;
		} else {
			rightBookMarkerValue = 1;
		}

		readerWebView = (MagicBoxWebView) view.findViewById(R.id.readerWebView);
		// Sizes are recomputed here for each new fragment from its own page size, unlike the zero
		// checks elsewhere, and are then applied to the web view.
		if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeSizeParams();
		} else if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitSizeParams();
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView
					.getLayoutParams();
			params.width = (int) landscapeWidth;
			params.height = (int) landscapeHeight;
			readerWebView.setLayoutParams(params);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			readerWebView.getLayoutParams().width = (int) portraitWidth;
			readerWebView.getLayoutParams().height = (int) portraitHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			params.width = (int) portraitWidth;
			params.height = (int) portraitHeight;
			readerWebView.setLayoutParams(params);
		}

		screenshotImageView = (ImageView) view.findViewById(R.id.screenshotImageView);
		screenshotImageView2 = (ImageView) view.findViewById(R.id.screenshotImageView2);
		screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		screenshotImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		// Back-reference that lets the web view reach this fragment.
		readerWebView.readerFragment = this;
		pageAudioPlayBtnLeft = (Button) view.findViewById(R.id.pageAudioBtnLeft);
		pageAudioPlayBtnLeft.setVisibility(View.GONE);
		pageAudioPlayBtnRight = (Button) view.findViewById(R.id.pageAudioBtnRight);
		pageAudioPlayBtnRight.setVisibility(View.GONE);
		resetImageSettings();
		// Fixed-layout pages show saved screenshots as placeholders, decoded in the background,
		// except on a Chromebook.
		if(!AppUtil.isChromebookEnvironment()){
            if (contentInfo != null&&!readerAct.isReflowable) {
                resetScreenShots(readerAct, screenShotName);
            }
            if (contentInfo2 != null&&!readerAct.isReflowable) {
                resetScreenShots2(readerAct, screenShotName2);
            }
        }
		// The web view gets this fragment as its script interface, a page client built around it,
		// and this fragment as its drag listener.
		readerWebView.setWebInterface(this);
		webClient = new ReaderLaunchBrowserClient(this);
		readerWebView.setWebViewClient(webClient);
		readerWebView.setOnDragListener(this);
		dragBtn = (Button) view.findViewById(R.id.drag);
		drawingLayout = (RelativeLayout) view.findViewById(R.id.drawing_tool);
		erasorLayout = (LinearLayout) view.findViewById(R.id.erasor_selector);
		colorLayout = (LinearLayout) view.findViewById(R.id.color_selector);
		selectToolsLayout = (LinearLayout) view.findViewById(R.id.select_tools);
		penBtn = (ImageButton) view.findViewById(R.id.pen);
		highlighterBtn = (ImageButton) view.findViewById(R.id.highlighter);
		highlightColorBtn = (ImageButton) view
				.findViewById(R.id.highlight_color);
		erasorBtn = (ImageButton) view.findViewById(R.id.erasor);

		closeToolBtn = (Button) view.findViewById(R.id.close_tool);
		editTool = (Button) view.findViewById(R.id.edit_tool);
		highlightColorBtn.setTag("4");
		iFrameid = "iframe" + (pageIndex + 1);
        iFrameid2 = "iframe" + (pageIndex + 2);
        drawingUtils = new DrawingToolUtils(this, readerAct);
        // Drawing-tool items are set up only for fixed layouts.
        if(!readerAct.isReflowable){
		drawingUtils.setUpDrawingToolItems();
         }
        readerRelativeLayout = (RelativeLayout) view.findViewById(R.id.readerRelativeLayout);
        // A tap on the reader hides the keyboard. While the drawing tool is visible it only hides
        // the top and bottom bars. Otherwise, unless the tenant enables a toggle button, it flips
        // each bar and moves the bookmarks to match the top bar.
        readerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
					UIUtil.hideSoftKeyboard(readerAct);//hide the keypad when the user taps on the reader
					if(readerAct.isDrawingToolVisible) {
						if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
							readerAct.toolbar.setVisibility(View.GONE);
							inVisibleToolBarWithPageBookMark();
						}
						if (readerAct.bottomBar != null) {
							if(readerAct.bottomBar.getVisibility()==View.VISIBLE){
								readerAct.bottomBar.setVisibility(View.GONE);
							}
						}
					}else if(!TenantReaderManager.getInstance().isToggleButtonEnable()){
						if (readerAct.toolbar != null) {
							if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
								readerAct.toolbar.setVisibility(View.GONE);
								inVisibleToolBarWithPageBookMark();
							}else{
								readerAct.toolbar.setVisibility(View.VISIBLE);
								visibleToolBarWithPageBookMark();
							}
						}
						if (readerAct.bottomBar != null) {
							if (readerAct.bottomBar.getVisibility() == View.VISIBLE) {
								readerAct.bottomBar.setVisibility(View.GONE);
							} else {
								readerAct.bottomBar.setVisibility(View.VISIBLE);
							}
						}
					}

            }
        });

        // onDrag, onTouch and onDestroyView use onTapUtils, so they need init() to have reached
        // this point.
        onTapUtils = new OnTapNoteUtils(this,readerAct);
        //Set Theme Specific items
        readerAct.readerThemeParser.setUpReaderPageDesign(this);
        setAccessibilityTraversalAfter(readerWebView,R.id.rightPageBookmark);
  	}

    /**
     * Pushes the bookmark buttons below a visible top bar. diff is half the space the web view
     * leaves in the fragment container; when it is smaller than the bar height, the buttons get a
     * top margin of the difference. Example: an 1800 px container, a 1700 px web view and a 112 px
     * bar give diff 50 and a margin of 62. Only the right button moves for a single page and both
     * move for a spread; nothing changes when contentInfo is null.
     */
    public void visibleToolBarWithPageBookMark(){
		int pageHeight = readerWebView.getHeight();
		int actualHeight = readerAct.findViewById(R.id.fragment_container).getHeight();
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (readerAct.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,readerAct.getResources().getDisplayMetrics());
		}
		AppLogs.e("actionBarHeight", "actionBarHeight "+ actionBarHeight);
		if(contentInfo!=null && contentInfo2==null){
			int diff = (actualHeight - pageHeight)/2;
			if(diff < actionBarHeight){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rightPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, actionBarHeight - diff, 0, 0);
				rightPageBookmark.setLayoutParams(layoutParams);
			}
		}else if(contentInfo!=null && contentInfo2!=null){
			int diff = (actualHeight - pageHeight)/2;
			if(diff < actionBarHeight){
				RelativeLayout.LayoutParams rightPageBookmarkLayoutParams = (RelativeLayout.LayoutParams)rightPageBookmark.getLayoutParams();
				rightPageBookmarkLayoutParams.setMargins(0, actionBarHeight - diff, 0, 0);
				rightPageBookmark.setLayoutParams(rightPageBookmarkLayoutParams);

				RelativeLayout.LayoutParams leftPageBookmarkLayoutParams = (RelativeLayout.LayoutParams)leftPageBookmark.getLayoutParams();
				leftPageBookmarkLayoutParams.setMargins(0, actionBarHeight - diff, 0, 0);
				leftPageBookmark.setLayoutParams(leftPageBookmarkLayoutParams);
			}
		}
	}

    /**
     * Clears the top margin of both bookmark buttons once the top bar is hidden.
     */
    public void inVisibleToolBarWithPageBookMark(){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rightPageBookmark.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		rightPageBookmark.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)leftPageBookmark.getLayoutParams();
		layoutParams1.setMargins(0, 0, 0, 0);
		leftPageBookmark.setLayoutParams(layoutParams1);
	}

    /**
     * Decodes the left page's screenshot off the UI thread and shows it on the UI thread. A
     * missing file yields null, and running out of memory triggers one sampled retry. A null
     * bitmap clears the image, and the loader is hidden only when a bitmap was decoded.
     */
    private void resetScreenShots(final ReaderLaunchActivity readerAct, final String paths) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    if (!(new File(paths)).exists()){
                        return null;
                    }
                    try {
                        return BitmapFactory.decodeFile(paths);
                    } catch (OutOfMemoryError e) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 8;// Decode at 1/8 of the original size
                            return BitmapFactory.decodeFile(paths, options);
                        } catch (Exception m) {
                            System.out.println(m);
                            return null;
                        }
                    }
                }
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    screenshotImageView.setImageBitmap(bitmap);
                    if(bitmap!=null)
                        pageLoader.setVisibility(View.INVISIBLE);
                }
            }.execute();
    }

    /**
     * Same steps as resetScreenShots, for the right page's screenshot view.
     */
    private void resetScreenShots2(final ReaderLaunchActivity readerAct, final String paths) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    if (!(new File(paths)).exists()){
                        return null;
                    }
                    try {
                        return BitmapFactory.decodeFile(paths);
                    } catch (OutOfMemoryError e) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 8;// Decode at 1/8 of the original size
                            return BitmapFactory.decodeFile(paths, options);
                        } catch (Exception m) {
                            System.out.println(m);
                            return null;
                        }
                    }
                }
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    screenshotImageView2.setImageBitmap(bitmap);
                    if(bitmap!=null)
                        pageLoader.setVisibility(View.INVISIBLE);
                }
            }.execute();
    }

    /**
     * For a single page outside spread mode, the first screenshot fills the row (MATCH_PARENT,
     * weight 1) and the second is hidden with weight 0; spread layouts are left untouched.
     */
    private void resetImageSettings(){
        if (contentInfo2 == null&&!HTMLPageCreator.isTwoPageView(readerAct)) {
        	screenshotImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1f));
            screenshotImageView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 0.0f));
            screenshotImageView2.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the page script getElementOnPage, then after 500 ms builds and saves a bookmark for
     * page pageIndex + pageIndicator, titled with textToBookmark as it stands at that moment.
     * Example: pageIndex 4 and indicator 2 give index 6, spine entry 5 and dictionary key 6. The
     * cfi is a fixed value.
     */
    private void addNewBookMarkReflowable(final int pageIndicator){
		readerWebView.loadUrl("javascript:getElementOnPage();");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					bookmarkAnno = new JSONObject();
					String id = AppUtil.getTransactionId(MagicBoxApp.loginDetails
							.getGuid());
					int index = pageIndex + pageIndicator;
					String pageID = readerAct.spineArrayList.get(index-1);
					ContentInfo contentInfo = readerAct.contentDict.get(pageID);
					bookmarkAnno.putOpt("href", contentInfo.getHref());
					bookmarkAnno.putOpt("id", id);
					bookmarkAnno.put("type", "bookmarks");
					bookmarkAnno.put("src", "assets/img/sample.png"); // source
																	  // image
																	  // src
					bookmarkAnno.put("pageTitle", textToBookmark);
					bookmarkAnno.put("index", index-1);
					bookmarkAnno.put("cfi","{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");
					bookmarkAnno.putOpt("transactionId", id);
					bookmarkAnno.putOpt("content_id", readerAct.mbProductID);
					bookmarkAnno.putOpt("tenant",PersistenceManager.getLoginDetails().get("tenantName"));
					bookmarkAnno.putOpt("object_id", (pageIndex + pageIndicator)+"");
					bookmarkAnno.putOpt("userName", MagicBoxApp.loginDetails.getUserName());
					SimpleDateFormat sdf = new SimpleDateFormat(
							AppConstants.DATE_FORMAT_2, Locale.getDefault());
					Date date = new Date();
					bookmarkAnno.putOpt("type_id", "1");
					bookmarkAnno.putOpt("action", "insert");
					bookmarkAnno.putOpt("creationDate", sdf.format(date));
					bookmarkAnno.putOpt("modifyDate", sdf.format(date));
					bookmarkAnno.putOpt("path", (pageIndex + pageIndicator)+"");
					readerAct.mreadOfflineDBHandler
							.insertBookMarkForProductAndUser(bookmarkAnno);
					readerAct.bookmarksDict.put(pageIndex + pageIndicator,bookmarkAnno);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
	//Manages New BookMarks
    private void addNewBookmark(int pageIndicator) {
		// Builds a bookmark JSON for page pageIndex + pageIndicator, saves it to the database and
		// caches it in bookmarksDict under that number. The spine lookup uses index - 1, floored
		// at 0. Example: pageIndex 4 and indicator 1 give index 5, spine entry 4, stored index 4
		// and key 5.
		try {
			bookmarkAnno = new JSONObject();
			String id = AppUtil.getTransactionId(MagicBoxApp.loginDetails
					.getGuid());
			int index = pageIndex + pageIndicator;
			int indexMinusOne;
			if(index-1<0){
				indexMinusOne = 0;
			}else{
				indexMinusOne = index-1;
			}
			String pageID = readerAct.spineArrayList.get(indexMinusOne);
			ContentInfo contentInfo = readerAct.contentDict.get(pageID);
			bookmarkAnno.putOpt("href", contentInfo.getHref());
			bookmarkAnno.putOpt("id", id);
			bookmarkAnno.put("type", "bookmarks");
			bookmarkAnno.put("src", "assets/img/sample.png"); // source image
															  // src
			bookmarkAnno.put("pageTitle", pageID);
			bookmarkAnno.put("index", index-1);
			bookmarkAnno.put("cfi", "{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");
			bookmarkAnno.putOpt("transactionId", id);
			bookmarkAnno.putOpt("content_id", readerAct.mbProductID);
			bookmarkAnno.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
			bookmarkAnno.putOpt("object_id", (pageIndex + pageIndicator)+"");
			bookmarkAnno.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
			SimpleDateFormat sdf = new SimpleDateFormat(
					AppConstants.DATE_FORMAT_2, Locale.getDefault());
			Date date = new Date();
			// type_id is "18" for reflowable books and "1" for fixed layouts.
			if(readerAct.isReflowable){
				bookmarkAnno.putOpt("type_id", "18");
			}else{
				bookmarkAnno.putOpt("type_id", "1");
			}
			bookmarkAnno.putOpt("action", "insert");
			bookmarkAnno.putOpt("creationDate", sdf.format(date));
			bookmarkAnno.putOpt("modifyDate", sdf.format(date));
			bookmarkAnno.putOpt("path", (pageIndex + pageIndicator)+"");
			// Reflowable bookmarks carry body_text. It is the TOC title for the page's href, or
			// the spine id when no title matches or there is no TOC.
			if(readerAct.isReflowable){
				String bodyText = "";
				if(readerAct.tocDict!=null){
					bodyText = getTextForReflowableBookmark(contentInfo.getHref());
					if(bodyText.equals(""))
						bodyText = readerAct.spineArrayList.get(index-1);
				}else{
					bodyText = readerAct.spineArrayList.get(index-1);
				}
				bookmarkAnno.putOpt("body_text",bodyText);
			}
			readerAct.mreadOfflineDBHandler.insertBookMarkForProductAndUser(bookmarkAnno);
			readerAct.bookmarksDict.put(pageIndex + pageIndicator,bookmarkAnno);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the TOC for a title. Each top-level key is checked before its child array, and the
	 * first TITLE whose HREF equals pageHref wins, in the map's iteration order. Entries without
	 * HREF throw and are skipped, and no match returns "".
	 */
	public String  getTextForReflowableBookmark(String pageHref){
		String chapterName = "";
		for (Map.Entry<JSONObject, JSONArray> entry : readerAct.tocDict.entrySet()) {
			try {
				JSONObject key = entry.getKey();
				if (key.get("HREF").equals(pageHref))
					return key.get("TITLE").toString();
				JSONArray val = entry.getValue();
				for (int i = 0; i < val.length(); i++) {
					try {
						JSONObject innerObj = (JSONObject) val.get(i);
						if (innerObj.get("HREF").equals(pageHref))
							return innerObj.get("TITLE").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chapterName;
	}

	//Manages Old BookMarks
	private void deleteBookmark(int pageIndicator) {
		// Marks the cached bookmark for pageIndex + pageIndicator as deleted, stamps both dates
		// with the current time, passes it to the database and drops it from the cache. An entry
		// must exist; both callers wrap the call in a catch-all.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					AppConstants.DATE_FORMAT_2, Locale.getDefault());
			Date date = new Date();
			bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + pageIndicator);
			bookmarkAnno.putOpt("action", "delete");
			bookmarkAnno.putOpt("creationDate", sdf.format(date));
			bookmarkAnno.putOpt("modifyDate", sdf.format(date));
			readerAct.mreadOfflineDBHandler
					.deleteBookmarkForProductAndUser(bookmarkAnno);
			readerAct.bookmarksDict.remove(Integer.valueOf(pageIndex + pageIndicator));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aligns the bookmark margins with the top bar. With hotspots shown it sets each button's flag
	 * and icon from bookmarksDict; with hotspots off both buttons are hidden.
	 */
	public void setBookMarkStatusForPage() {
		System.out.println("pageIndex setBookMarkStatusForPage "+ pageIndex);
		if (readerAct.toolbar != null) {
			if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
				visibleToolBarWithPageBookMark();
			}else{
				inVisibleToolBarWithPageBookMark();
			}
		}
		if (ReaderConstants.isShowHotspots) {
			if (!readerAct.isReflowable) {
				// The right lookup uses rightBookMarkerValue and the left uses pageIndex + 1. The
				// left lookup runs second, so bookmarkAnno ends as the left entry or null.
				if (readerAct.bookmarksDict.keySet().contains(pageIndex+ rightBookMarkerValue)) {
					isRightBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex+ rightBookMarkerValue);
				} else {
					bookmarkAnno = null;
					isRightBookmark = false;
				}
				if (readerAct.bookmarksDict.keySet().contains(pageIndex+ 1)) {
					isLeftBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + 1);
				} else {
					bookmarkAnno = null;
					isLeftBookmark = false;
				}
				rightPageBookmark.setVisibility(View.VISIBLE);
				// In a spread, the right button becomes invisible on the last spine page and the
				// left one when pageIndex is -1. With 10 spine entries and pageIndex 9, the right
				// button hides.
				if ((ReaderLaunchActivity.pageViewMode == 2 || (ReaderLaunchActivity.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE))) {
					leftPageBookmark.setVisibility(View.VISIBLE);
					if(readerAct.spineArrayList.size()==pageIndex+1){
						rightPageBookmark.setVisibility(View.INVISIBLE);
					}if(pageIndex==-1){
						leftPageBookmark.setVisibility(View.INVISIBLE);
					}
				}

				if (isRightBookmark) {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
					rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
					rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
				}
				if (isLeftBookmark) {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, true);
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, false);
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
				}

			} else {
				// Reflowable books update only the right button's icon and leave the accessibility
				// labels unchanged.
				if (readerAct.bookmarksDict.keySet().contains(pageIndex+ rightBookMarkerValue)) {
					isRightBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex+ rightBookMarkerValue);
				} else {
					bookmarkAnno = null;
					isRightBookmark = false;
				}
				if (readerAct.bookmarksDict.keySet().contains(pageIndex+ 1)) {
					isLeftBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + 1);
				} else {
					bookmarkAnno = null;
					isLeftBookmark = false;
				}
				rightPageBookmark.setVisibility(View.VISIBLE);
				if (isRightBookmark) {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
				}
			}
		} else {
			rightPageBookmark.setVisibility(View.GONE);
			leftPageBookmark.setVisibility(View.GONE);
		}
	}

	/**
	 * Reflowable books and Chromebooks show both buttons. Fixed layouts show the right button and,
	 * in a spread, hide whichever side has no content; in single-page mode the left button is not
	 * touched.
	 */
	public void setBookMarksVisibilityOptions(){
		if(readerAct.isReflowable || AppUtil.isChromebookEnvironment()){
			rightPageBookmark.setVisibility(View.VISIBLE);
			leftPageBookmark.setVisibility(View.VISIBLE);
		} else {
			rightPageBookmark.setVisibility(View.VISIBLE);
			if (ReaderLaunchActivity.pageViewMode == 2
					|| (ReaderLaunchActivity.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				if (contentInfo2 == null)
					rightPageBookmark.setVisibility(View.GONE);
				else
					rightPageBookmark.setVisibility(View.VISIBLE);
				if (contentInfo == null) {
					leftPageBookmark.setVisibility(View.GONE);
				} else {
					leftPageBookmark.setVisibility(View.VISIBLE);
				}
			}
		}
	}
    
	//Print the web page
		public void createWebPagePrint() {
			// Prints the current web view content as a job named after the app, with A5 paper as
			// the default. The status is read once, right when print() returns, so a job that is
			// still queued shows no toast.
			PrintManager printManager = (PrintManager) getActivity()
					.getSystemService(Context.PRINT_SERVICE);

			PrintDocumentAdapter printAdapter = readerWebView
					.createPrintDocumentAdapter();

			String jobName = getString(R.string.app_name) + " Document";

			PrintAttributes.Builder builder = new PrintAttributes.Builder();
			builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);

			PrintJob printJob = printManager.print(jobName, printAdapter,
					builder.build());

			if (printJob.isCompleted()) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.print_complete, Toast.LENGTH_LONG).show();
			} else if (printJob.isFailed()) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.print_failed, Toast.LENGTH_LONG).show();
			}
		}

	/**
	 * Pending chooser state for API 19 and below: the default image path and the single-Uri
	 * callback.
	 */
	private String imagePath;//file chooser for api < 5
	private ValueCallback<Uri> mUploadMessage;//for api <5 
	private static final  int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Pending chooser state for API 21 and later: the camera photo path and the Uri-array
	 * callback. Both request codes are 1, and onActivityResult separates them by API level.
	 */
	private String mCameraPhotoPath;
	private ValueCallback<Uri[]> mFilePathCallback;
	private static final int INPUT_FILE_REQUEST_CODE = 1;
	/**
	 * Creates an empty .jpg in the public Pictures directory. Its name is JPEG_ plus a
	 * yyyyMMdd_HHmmss timestamp and an underscore, followed by the random part File.createTempFile
	 * adds. Throws IOException when the file cannot be created.
	 */
	private File createImageFile() throws IOException {
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
	}
	/**
	 * Countdown that asks for garbage collection on every tick and restarts itself when it
	 * finishes, so it repeats until cancelled.
	 */
	private  class clearMemoryCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture    The number of millis in the future from the call
		 *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
		 *                          is called.
		 * @param countDownInterval The interval along the way to receive
		 *                          {@link #onTick(long)} callbacks.
		 */
		public clearMemoryCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			clearMemory();
		}
		/**
		 * Makes two System.gc() requests; the runtime may ignore either one.
		 */
		void clearMemory(){
			System.gc();
			System.gc();
		}
	}
}
