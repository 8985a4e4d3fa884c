/*
 * Bridges JavaScript in an assessment WebView to the native reader screen or assignment fragment
 * that hosts it. The constructor used decides which host fields are non-null, and executeCommand
 * picks its target by testing readerAct first and assessmentFrag second. The close command closes
 * the assessment view. The minimize and maximize commands resize the reader's assessment WebView
 * and toggle its bars. AUDIO_RECORDING starts page-level recording with a timlimt value read from
 * the command. dismissQuiz instead tears down the WebView of a popup Activity and finishes that
 * Activity.
 */
package com.telraria.magicbox.reader.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

/**
 * This class handles assessment user events.
 * 
 */
public class AssessmentWebInterface {

	/**
	 * Assigned only by the Activity-only constructor: the WebViewPopUp that dismissQuiz closes.
	 */
	Activity mActivity;

	ReaderLaunchActivity readerAct;
	ProductLaunchActivity assessmentAct;
	AssignmentFragment assessmentFrag;

	/**
	 * Leaves mActivity and assessmentFrag null, so dismissQuiz and the assignment-side branches
	 * need one of the other constructors.
	 */
	public AssessmentWebInterface(ReaderLaunchActivity readerAct,
			ProductLaunchActivity assessmentAct, Activity activity) {
		this.readerAct = readerAct;
		this.assessmentAct = assessmentAct;
	}

	/**
	 * @param readerAct
	 * @param assessmentFrag
	 */
	public AssessmentWebInterface(ReaderLaunchActivity readerAct,
			AssignmentFragment assessmentFrag) {
		this.readerAct = readerAct;
		this.assessmentFrag = assessmentFrag;
	}

	public AssessmentWebInterface(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param assessmentFrag
	 */
	public AssessmentWebInterface(AssignmentFragment assessmentFrag) {
		this.assessmentFrag = assessmentFrag;
	}

	/**
	 * JavaScript calls this on a WebView background thread, not the UI thread. close, minimize and
	 * maximize are matched ignoring case, but AUDIO_RECORDING must be an exact-case prefix. Other
	 * commands are ignored, and a null command throws.
	 */
	@JavascriptInterface
	public void executeCommand(String command) {
		if (command.equalsIgnoreCase("close")) {

			if (readerAct != null) {
				readerAct.closeAssessmentView();
			} else {
				// Without a reader screen, close goes to the assignment fragment, which must then
				// be set.
				assessmentFrag.closeAssessmentView();
			}
		} else if (command.equalsIgnoreCase("minimize")) {
			// Minimize and maximize act only on the reader; from an assignment fragment they do
			// nothing.
			if (readerAct != null) {

				onAssessmentMinimize();
			}

		} else if (command.equalsIgnoreCase("maximize")) {
			if (readerAct != null) {

				onAssessmentMaximize();
			}
		} else if (command.startsWith("AUDIO_RECORDING")) {

			if (readerAct != null) {

				// Recording starts when the recording popup is missing or not showing, so a second
				// recorder is not opened over a visible one.
				if (readerAct.audioRecPopupWindow == null || !readerAct.audioRecPopupWindow.isShowing())
					readerAct.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"), "");
			} else if (assessmentFrag != null) {

				if (assessmentFrag.audioRecPopupWindow == null || !assessmentFrag.audioRecPopupWindow.isShowing())
					assessmentFrag.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"));
			}

		}
	}

	@JavascriptInterface
	public void dismissQuiz(String redirectUrl) {
		System.out.println("================ dismissQuiz =================  " + redirectUrl);
		// Either WebViewPopUp (common.util or reader.activities) registers this interface; both
		// show their page in R.id.webView.
		final Activity myActivity = mActivity;
		// The view is looked up before switching threads. Clearing, destroying and finish then run
		// on the UI thread in that order, so the WebView is released before its Activity goes
		// away.
		final WebView webView = (WebView) myActivity.findViewById(R.id.webView);
		myActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.clearView();
				webView.removeAllViews();
				webView.destroy();
				myActivity.finish();
			}
		});		
	}

	@JavascriptInterface
	public void selectAndUploadFile(final String fileType) {
		fileType.equals("image");
	}

	/**
	 * The short animation is started through runOnUiThread because this method is reached from the
	 * JavaScript thread; all resizing waits for its end callback.
	 */
	private void onAssessmentMinimize() {
		final AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation animation = setAnimationEffects(animationSet);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// Animation callbacks run on the UI thread, so this Handler posts to the main
				// looper. The resize below is applied at once, and the bars reappear 100 ms later.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						readerAct.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Only bars that are GONE are changed, so an INVISIBLE bar stays
								// hidden; null bars are skipped.
								if (readerAct.toolbar != null) {
									if (readerAct.toolbar.getVisibility() == View.GONE) {
										readerAct.toolbar.setVisibility(View.VISIBLE);
									}
								}
								if (readerAct.bottomBar != null) {
									if (readerAct.bottomBar.getVisibility() == View.GONE) {
										readerAct.bottomBar.setVisibility(View.VISIBLE);
									}
								}

							}
						});

					}
				}.sendEmptyMessageDelayed(0, 100);

				// The cast requires the WebView's parent to be a FrameLayout. The height of 170 is
				// in pixels, so the strip's physical size varies with screen density.
				FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) readerAct.assessmentWebView.getLayoutParams();
				webViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				webViewParams.height = 170;
				readerAct.assessmentWebView.setLayoutParams(webViewParams);
			}

		});
		readerAct.runOnUiThread(new Runnable() {
			public void run() {
				readerAct.assessmentWebView.startAnimation(animationSet);
			}
		});
	}

	/**
	 * @param animationSet
	 * @return
	 */
	private TranslateAnimation setAnimationEffects(AnimationSet animationSet) {
		// Builds a translation with zero offset on both axes, so nothing visibly moves; it serves
		// as a 50 ms timer whose end callback does the real work. fillAfter keeps the end state,
		// and the animation is added to the set and returned so the caller can attach its
		// listener.
		TranslateAnimation animation = null;
		animation = new TranslateAnimation(/* xf,xt,yf,yt */
		Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animation.setDuration(50);
		animation.setFillAfter(true);
		animationSet.addAnimation(animation);
		return animation;
	}

	/**
	 * Reverse of onAssessmentMinimize: after the same 50 ms animation the WebView fills its
	 * parent, and 100 ms later the toolbar and bottom bar are set to GONE.
	 */
	private void onAssessmentMaximize() {
		final AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation animation = setAnimationEffects(animationSet);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						readerAct.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (readerAct.toolbar != null) {
									if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
										readerAct.toolbar.setVisibility(View.GONE);
									}
								}
								if (readerAct.bottomBar != null) {
									if (readerAct.bottomBar.getVisibility() == View.VISIBLE) {
										readerAct.bottomBar.setVisibility(View.GONE);
									}
								}

							}
						});

					}
				}.sendEmptyMessageDelayed(0, 100);

				FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) readerAct.assessmentWebView.getLayoutParams();
				webViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				webViewParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				readerAct.assessmentWebView.setLayoutParams(webViewParams);
			}

		});
		readerAct.runOnUiThread(new Runnable() {
			public void run() {
				// Visibility is set first because a GONE view is not drawn, so its animation, and
				// with it the resize in onAnimationEnd, would not run.
				readerAct.assessmentWebView.setVisibility(View.VISIBLE);
				readerAct.assessmentWebView.startAnimation(animationSet);
			}
		});

	}
}
