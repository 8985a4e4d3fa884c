/*
 * Shows reader page content in a WebView configured by whether the reading activity is reflowable,
 * and routes touches through scale, double-tap and, for reflowable content, fling detectors.
 * onTouchEvent records each event's pointer count in noOfTouches, honours a short suppression
 * window set by the double-tap callbacks, and then hands events to the fling detector or the
 * WebView's own handling. In reflowable mode a fling animates horizontal scrolling to a page-width
 * boundary and then asks the page script for its first visible element. The other methods call
 * page JavaScript functions, passing the current fragment's pageIndex plus one as the page number.
 */
package com.telraria.magicbox.common.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.clients.ReaderWebChromeClient;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.TenantReaderManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class MagicBoxWebView extends WebView implements GestureDetector.OnDoubleTapListener 
{
    /**
     * Must be assigned before any pinch gesture, since the scale listener dereferences it without
     * a null check.
     */
    public ReaderFragment readerFragment;
    public ReaderLaunchActivity readerAct;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetectorDoubleTap;
    private boolean isPageLoaded;
    String readerSupport;
    /**
     * Shared by all four fling branches: while one animation is still running, any new fling
     * starts no other scroll.
     */
    private android.animation.ObjectAnimator anim = null;

    
    /**
     * Pointer count of every event in the current gesture, stored as strings; cleared on each
     * ACTION_DOWN and after each fling, which checks it for multi-finger input.
     */
    private ArrayList<String> noOfTouches = new ArrayList<String>();
    /**
     * Set by the double-tap callbacks together with mPreventActionTime; onTouchEvent swallows
     * events while the window since that time is open.
     */
    private AtomicBoolean mPreventAction = new AtomicBoolean(false);
    private AtomicLong mPreventActionTime = new AtomicLong(0);

    public MagicBoxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be a ReaderLaunchActivity or this cast throws ClassCastException during
        // layout inflation.
        this.readerAct = (ReaderLaunchActivity) context;

        final WebSettings wsetting = this.getSettings();
        wsetting.setJavaScriptEnabled(true);
        // Scripts loaded from file URLs are denied access to other origins and to other file URLs,
        // while the WebView itself may still load local files.
        wsetting.setAllowUniversalAccessFromFileURLs(false);
        
        wsetting.setAllowFileAccessFromFileURLs(false);
        wsetting.setAllowFileAccess(true);
        
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // Reflowable content disables zoom and creates the fling detector; gestureDetector exists
        // only in this branch, and onTouchEvent uses it only under the same flag.
        if(readerAct.isReflowable)
        {
         wsetting.setBuiltInZoomControls(false);
         wsetting.setSupportZoom(false);
         wsetting.setUseWideViewPort(false);
         wsetting.setLoadWithOverviewMode(false);
         
         gestureDetector = new GestureDetector(readerAct, new CustomeGestureDetector());
        }
        else
        {
         wsetting.setBuiltInZoomControls(true);
         wsetting.setUseWideViewPort(true);
         wsetting.setLoadWithOverviewMode(true);
        }
        // Lets page media start without a user gesture; this setting exists only from API 17,
        // hence the version check.
        if (Build.VERSION.SDK_INT > 16) {
            wsetting.setMediaPlaybackRequiresUserGesture(false);
        }

        scaleGestureDetector =new ScaleGestureDetector(readerAct,new simpleOnScaleGestureListener());
            
        // Every callback of this listener declines the event; the detector exists only to drive
        // the double-tap callbacks attached below.
        gestureDetectorDoubleTap = new GestureDetector(readerAct, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});

        gestureDetectorDoubleTap.setOnDoubleTapListener(this);
  
        wsetting.setDatabaseEnabled(true);
        wsetting.setDomStorageEnabled(true);
        wsetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The second setLayoutAlgorithm call replaces the first, so TEXT_AUTOSIZING is the
        // algorithm in effect.
        wsetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        wsetting.setDisplayZoomControls(false);
        
        // LOAD_NO_CACHE makes each load ignore the HTTP cache.
        wsetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        wsetting.setSupportMultipleWindows(true);
        // Remote inspection of web contents is turned on only for debuggable builds on API 19 and
        // later.
        if(Build.VERSION.SDK_INT>18 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
        	   setWebContentsDebuggingEnabled(true);
        }

        requestFocusFromTouch();

        setWebChromeClient(new ReaderWebChromeClient(this.readerAct));

    }

    public void setWebInterface(ReaderFragment readerFragment) {
        // The page script reaches this bridge object under the name JAVA_INTERFACE; it wraps the
        // given fragment.
        this.addJavascriptInterface(new ReaderWebInterface(readerFragment), "JAVA_INTERFACE");
    }

    public void setWebInterface(AssessmentWebInterface assessmentWebInterface) {
        // Exposed to page script as ASSESSMENT_INTERFACE, separate from the reader bridge, so both
        // can be registered on one view.
        this.addJavascriptInterface(assessmentWebInterface, "ASSESSMENT_INTERFACE");
    }

	private int initialDistance = 0;
	private float onTapPrevSpan;

	 /**
	  * Hides on-tap notes when a pinch starts and restores them when it ends; returning true from
	  * onScaleBegin keeps the detector tracking the pinch.
	  */
	 private class simpleOnScaleGestureListener extends
     ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

		
			 initialDistance = (int) detector.getCurrentSpan();
					
			 readerFragment.onTapUtils.hideAllOnTapNotes();
		
			
			return true;
		}

		 @Override
		    public void onScaleEnd(ScaleGestureDetector detector){
			 
			 readerFragment.onTapUtils.resetAllOnTapNotesOnZoom();
		    }
		 @Override
        public boolean onScale(ScaleGestureDetector detector){
            return true;
      }
	 
	 }
	
	
	
	
	@Override
	    public boolean onTouchEvent(MotionEvent event) {
		  int pointerCount = event.getPointerCount();
		  boolean isPagingEnabled = readerAct.pager.isPagingEnabled();
		  
		  // With paging disabled, a multi-finger event is consumed here before any detector or the
		  // WebView sees it, so pinching does nothing.
		  if(!isPagingEnabled && pointerCount>1)
		  {
			  return true;
		  }
	    	// ACTION_DOWN starts a new gesture, so the pointer history from the previous one is
	    	// dropped before this event is recorded.
	    	if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
	    		noOfTouches.clear();
	    	}
	    	noOfTouches.add("" +pointerCount );
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // scroll down by one pixel and back
	            int scrollY = getScrollY();
	            scrollTo(getScrollX(), getScrollY()+1);
	            scrollTo(getScrollX(), scrollY);
	        }

	        //Pass touch event to scaleGestureDetector
           scaleGestureDetector.onTouchEvent(event);
	        
        // Runs before the suppression check so a double tap detected in this very event already
        // opens the window.
        gestureDetectorDoubleTap.onTouchEvent(event);
	  
	        {
	        	// If a double tap was recorded at 1000 ms and the timeout is 300 ms, events up to
	        	// 1300 ms are consumed; the first event after that clears the flag and proceeds
	        	// normally.
	        	if(mPreventAction.get() && System.currentTimeMillis() - mPreventActionTime.get() <= ViewConfiguration.getDoubleTapTimeout()){
	    			return true;
	    		}else if(mPreventAction.get()){
	    			mPreventAction.set(false);
	    		}
	        }
	        
			// Because of short-circuit evaluation, when the fling detector consumes an event the
			// WebView's own handler is not called for it.
			if (readerAct.isReflowable) {
			if (!gestureDetector.onTouchEvent(event)
					&& !super.onTouchEvent(event)) {
				return false;
			} else {
				return true;
			}
		} else {
			if (super.onTouchEvent(event)) {
				return true;
			} else
				return false;
		} 

}

    /**
     * Calls the page's createAnnotation with kind 2, the style and self flag, and an empty note;
     * page numbers are 1-based, so pageIndex 0 is sent as 1.
     */
    public void startTextHighlight(final JSONObject annotationObj, int style, Boolean self) {
        ReaderFragment currentFragment = this.readerAct.getCurrentFragment();

            this.loadUrl("javascript:createAnnotation("+annotationObj+"," + (currentFragment.pageIndex + 1) + ",2," + style + ","+self+",'');");

    }
    
    public void startSelectedTextSpeak() {
        ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
        this.loadUrl("javascript:speakOutSelectedLanguage(" + (currentFragment.pageIndex + 1) + ");");
    }
    /**
     * Speaks the first page of the current fragment, but only when contentInfo2 is set; otherwise
     * nothing is sent.
     */
    public void speakOutSelectedLanguageForPage1() {
    	ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
         if (currentFragment.contentInfo2 != null) {
		this.loadUrl("javascript:speakOutSelectedLanguageForPage('" + (currentFragment.pageIndex + 1) + "','one');");
         }
    }
    
    /**
     * With contentInfo2 set, pageIndex 4 speaks page 6 labelled 'two'; without it, the call falls
     * back to page 5 labelled 'one'.
     */
    public void speakOutSelectedLanguageForPage2() {
    	ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
         if (currentFragment.contentInfo2 != null) {
		this.loadUrl("javascript:speakOutSelectedLanguageForPage('" + (currentFragment.pageIndex + 2) + "','two');");
         }else{
        	 this.loadUrl("javascript:speakOutSelectedLanguageForPage('" + (currentFragment.pageIndex + 1) + "','one');");
         }
    }
    /**
     * Single-page layouts use the label 'Pageone' instead of 'one' or 'two'.
     */
    public void speakOutSelectedLanguageForOnePage() {
    	ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
		this.loadUrl("javascript:speakOutSelectedLanguageForPage('" + (currentFragment.pageIndex + 1) + "','Pageone');");
    }
  
    
    /**
     * The search, wiki and dictionary calls each work on the current selection, identified by the
     * 1-based page number.
     */
    public void startSelectedTextGoogleSearch() {
        ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
        this.loadUrl("javascript:searchGoogleOnlineSelectedLanguage(" + (currentFragment.pageIndex + 1) + ");");
    }
    
    public void startSelectedTextWikipediaSearch() {
        ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
        this.loadUrl("javascript:searchWikipediaOnlineSelectedLanguage(" + (currentFragment.pageIndex + 1) + ");");
    }
    
    public void startSelectedTextDictionary() {
        ReaderFragment currentFragment = this.readerAct.getCurrentFragment();
        this.loadUrl("javascript:dictionaryOnlineSelectedLanguage(" + (currentFragment.pageIndex + 1) + ");");
    }
    
    /**
     * Posted to the UI thread so it may be called from any thread; a null object is sent as the
     * JavaScript literal null.
     */
    public void updateTextHighlight(final JSONObject jsonObj) 
    {
       this.readerAct.runOnUiThread(new Runnable() {
           public void run() 
           {
        	   loadUrl("javascript:updateHighlightCSS(" + String.valueOf(jsonObj) + ");");
	   }
	   });
    }
    
    public void startTextNote(String noteString, JSONObject annotationObj) {

        // Uses annotation kind 3 with style 0 and self false, unlike highlights, which use kind 2.
        ReaderFragment currentFragment = this.readerAct.getCurrentFragment();

        // the note text is passed as a quoted and escaped JavaScript string literal
        this.loadUrl("javascript:createAnnotation("+annotationObj+"," + (currentFragment.pageIndex + 1) + ",3,0,false," + JSONObject.quote(noteString) + ");");

    }

   
    
    /**
     * Posted to the UI thread like updateTextHighlight, so background callers may remove a
     * highlight directly.
     */
    public void removeHighlightFor(final JSONObject annoObject) {
    	        
	       this.readerAct.runOnUiThread(new Runnable() {
	           public void run() 
	           {
	        	   loadUrl("javascript:removeAnnotation(" + String.valueOf(annoObject) + ");");
		   }
		   });
	 
    }
    
    public void removeMultipleAnnotationsForPage(String pageId,String cfi) 
    {
    	// pageId is wrapped in single quotes but cfi is inserted as-is, so the caller must pass it
    	// as a ready JavaScript literal.
    	loadUrl("javascript:removeMultipleAnnotations('"+pageId+"',"+cfi+");");
    }
    
    public void removeMultipleAnnotations(String pageId) 
    {
    	// Omits the cfi argument, leaving the page function to act on pageId alone.
    	loadUrl("javascript:removeMultipleAnnotations('"+pageId+"');");
    }




	/**
	 * Turns a horizontal fling into a 200 ms scrollX animation to a multiple of the view width,
	 * then asks the page for its first visible element's CFI.
	 */
	private class CustomeGestureDetector extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
		
			MagicBoxWebView wv = MagicBoxWebView.this;
			AppLogs.e("CustomGestureDetector>", "pointerCount :: "
					+ String.valueOf(noOfTouches));
			// If any event of the gesture had two to five pointers, no page turn happens; only the
			// position is refreshed.
			if(noOfTouches.contains("2") || noOfTouches.contains("3") || noOfTouches.contains("4")  || noOfTouches.contains("5"))
			{
				if(readerAct.isReflowable)
				{
					loadUrl("javascript:getFirstVisibleElementCFI();");
				}
			}
			else	if (e1.getX() > e2.getX())
						{
							// A leftward swipe over 20 px goes to the next boundary: with width
							// 1000 and scrollX 2300, page is 3 and the target is 3000.
							if ((int) (e1.getX() - e2.getX()) > 20) { // swipe left: scroll to the
																	// next page
						
								if (!(anim != null && anim.isRunning())) {
									int page = wv.getScrollX() / wv.getWidth() + 1;
									anim = android.animation.ObjectAnimator.ofInt(
											wv, "scrollX", wv.getScrollX(),
											page * wv.getWidth());
									anim.setDuration(200);
									anim.addListener(new android.animation.Animator.AnimatorListener() {
										public void onAnimationStart(
												android.animation.Animator animation) {
										}

										public void onAnimationEnd(
												android.animation.Animator animation) {
											
											
												loadUrl("javascript:getFirstVisibleElementCFI();");
											
									
											
											
										}

										public void onAnimationCancel(
												android.animation.Animator animation) {
										}

										public void onAnimationRepeat(
												android.animation.Animator animation) {
										}
									});

									anim.start();

								}

							} else {
								// A leftward drift of 20 px or less snaps back to the current
								// boundary: scrollX 2300 gives page 2, target 2000.
								if (!(anim != null && anim.isRunning())) {
									int page = wv.getScrollX() / wv.getWidth();
									anim = android.animation.ObjectAnimator.ofInt(
											wv, "scrollX", wv.getScrollX(),
											page * wv.getWidth());
									anim.setDuration(200);
									anim.addListener(new android.animation.Animator.AnimatorListener() {
										public void onAnimationStart(
												android.animation.Animator animation) {
										}

										public void onAnimationEnd(
												android.animation.Animator animation) {
											
											
												loadUrl("javascript:getFirstVisibleElementCFI();");
											
											
										
											
										}

										public void onAnimationCancel(
												android.animation.Animator animation) {
										}

										public void onAnimationRepeat(
												android.animation.Animator animation) {
										}
									});

									anim.start();
								}

							}

						} else if (e2.getX() > e1.getX()) {
							if ((int) (e2.getX() - e1.getX()) > 20) { // swipe right: scroll to the
																		// previous page
							
								
								if (!(anim != null && anim.isRunning())) {
									
									
									int page = wv.getScrollX() / wv.getWidth();

									// Resting exactly on a boundary steps back one page: scrollX
									// 2000 gives 1000, while scrollX 2300 snaps to 2000.
									page = page < 0 ? 0 : page;
									page = wv.getWidth() * page == wv.getScrollX()
											&& page != 0 ? (page - 1) : page;

									anim = android.animation.ObjectAnimator.ofInt(
											wv, "scrollX", wv.getScrollX(),
											page * wv.getWidth());
									anim.setDuration(200);
									anim.addListener(new android.animation.Animator.AnimatorListener() {
										public void onAnimationStart(
												android.animation.Animator animation) {
											
										}

										public void onAnimationEnd(
												android.animation.Animator animation) {
											
											
												loadUrl("javascript:getFirstVisibleElementCFI();");
											
											
										
											
										}

										public void onAnimationCancel(
												android.animation.Animator animation) {
										
										}

										public void onAnimationRepeat(
												android.animation.Animator animation) {
										}
									});

									anim.start();
								}

							} else {
								if (!(anim != null && anim.isRunning())) {
									
									int page = wv.getScrollX() / wv.getWidth();
									page = page < 0 ? 0 : page;
									// A short rightward drift off a boundary moves forward:
									// scrollX 2300 gives page 3, target 3000; scrollX 2000 stays
									// at 2000.
									page = wv.getWidth() * page != wv.getScrollX()
											|| page == 0 ? (page + 1) : page;

									anim = android.animation.ObjectAnimator.ofInt(
											wv, "scrollX", wv.getScrollX(),
											page * wv.getWidth());
									anim.setDuration(200);
									anim.addListener(new android.animation.Animator.AnimatorListener() {
										public void onAnimationStart(
												android.animation.Animator animation) {
											
										}

										public void onAnimationEnd(
												android.animation.Animator animation) {
										
												loadUrl("javascript:getFirstVisibleElementCFI();");
										
											
										
											
										}

										public void onAnimationCancel(
												android.animation.Animator animation) {
										
										}

										public void onAnimationRepeat(
												android.animation.Animator animation) {
										}
									});

									anim.start();
								}
							}

						}
			// Cleared so the next gesture's pointer check starts empty; returning true marks every
			// fling as consumed.
			noOfTouches.clear();
			return true;

		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// Stamps the time so onTouchEvent swallows the following events within the double-tap
		// timeout.
		mPreventAction.set(true);
		mPreventActionTime.set(System.currentTimeMillis());
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		// Fires for each event inside the double tap, so the suppression window restarts from the
		// latest one.
		mPreventAction.set(true);
		mPreventActionTime.set(System.currentTimeMillis());
		return true;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// Called only once a double tap is ruled out; returns false, taking no action, when paging
		// is off or the drawing tool is shown.
		if(!readerAct.pager.isPagingEnabled()){
			
			return false;
		}

		
		if(readerAct.isDrawingToolVisible)
			return false;
		
		// When the toggle button is not enabled, a single tap flips the toolbar and the bottom bar
		// independently, and updates the page bookmark state to match the toolbar.
		if(!TenantReaderManager.getInstance().isToggleButtonEnable())
		{
			if(readerAct.toolbar != null){
				if(readerAct.toolbar.getVisibility() == View.VISIBLE){
					readerAct.toolbar.setVisibility(View.GONE);
					readerAct.getCurrentFragment().inVisibleToolBarWithPageBookMark();
				}
				else{
					readerAct.toolbar.setVisibility(View.VISIBLE);
					readerAct.getCurrentFragment().visibleToolBarWithPageBookMark();
				}
			}
			
			if(readerAct.bottomBar != null)
			{
				if(readerAct.bottomBar.getVisibility() == View.VISIBLE)
					readerAct.bottomBar.setVisibility(View.GONE);
				else
					readerAct.bottomBar.setVisibility(View.VISIBLE);
			}
		}
		
		return true;
	}

	/**
	 * Nothing in this class sets the flag; it reflects whatever callers last passed to
	 * setPageLoaded.
	 */
	public boolean isPageLoaded() {
		return isPageLoaded;
	}

	public void setPageLoaded(boolean isPageLoaded) {
		this.isPageLoaded = isPageLoaded;
	}
}
