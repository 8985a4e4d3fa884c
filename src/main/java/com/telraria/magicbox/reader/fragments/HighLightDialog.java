/*
 * Shows a small popup where the reader picks a highlight colour (codes 1 to 4) and a style
 * (underline or background) for selected text, either for a new highlight or for the existing one
 * held in the host activity's toUpdateHighlightObj. onCreate caches theme entries, onCreateView
 * binds the views, paints every option in its normal look, then setUpHighLightPopUpState chooses
 * update or create mode and marks the current choices. A tap on any option records it and calls
 * saveHighlights, which writes the JSON, passes it to the current page's web view (and, when
 * updating, to the offline database), then dismisses. onDismiss stores the last colour and style
 * in shared preferences, and create mode starts from those stored values.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three listener roles are served by this one instance: both radio groups and the delete
 * button report here, and onDismiss writes the chosen defaults.
 */
public class HighLightDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnDismissListener {
    private LinearLayout highlightsLayout;

    /**
     * Host activity, cast in onCreate. It supplies the theme image folder, the pending highlight
     * object, the offline database handler and the page fragment currently shown.
     */
    ReaderLaunchActivity readerAct;
    private RadioGroup rgHighlightColor,rgHighlightStyle;
    private RadioButton rbbluedot, rbgreendot, rbyellowdot, rbpinkdot, rbunderlinehighlight, rbbghighlight;

    private Button deleteBtn;

    /**
     * 1 to 4 match the blue, green, yellow and pink dots. 0 matches no dot, so setSelectedColor
     * leaves all dots with the normal images loaded by setPopUpTheme.
     */
    private int colorCode;

    /**
     * true is written as style 1 to the JSON and to preferences, false as style 0.
     */
    private Boolean isUnderligned;
    /**
     * Set only by setUpHighLightPopUpState and unboxed in onClick, saveHighlights and onDismiss,
     * so that method has to run before any of them.
     */
    private Boolean isUpdate;

    /**
     * Filled by setThemeItems. The per-button state methods skip a null entry, but setPopUpTheme
     * does not check, so one null entry ends its theming early.
     */
    ThemeItem bgItem, saveItem, deleteItem, closeItem, blueItem, greenItem, yellowItem, pinkItem, underlineItem, highlightItem, titleItem, subTitleItem;

    private Button closeBtn, saveBtn;

    private TextView titleView, subTitle1View, subTitle2View;

      /**
       * Reads the static ReaderThemeParser.themeDict by fixed keys. It runs from onCreate, so
       * every entry is ready before onCreateView themes the views.
       */
      void setThemeItems() {
        try {
            bgItem = ReaderThemeParser.themeDict.get("Annotation_PopUp_Highlight");
            saveItem = ReaderThemeParser.themeDict.get("Annotation_SaveIcon");
            deleteItem = ReaderThemeParser.themeDict.get("Annotation_DeleteIcon");
            closeItem = ReaderThemeParser.themeDict.get("Annotation_CloseIcon");

            blueItem = ReaderThemeParser.themeDict.get("Annotation_Color1Icon");
            greenItem = ReaderThemeParser.themeDict.get("Annotation_Color2Icon");
            yellowItem = ReaderThemeParser.themeDict.get("Annotation_Color3Icon");
            pinkItem = ReaderThemeParser.themeDict.get("Annotation_Color4Icon");
            underlineItem = ReaderThemeParser.themeDict.get("Annotation_UnderlineIcon");
            highlightItem = ReaderThemeParser.themeDict.get("Annotation_BGIcon");

            titleItem = ReaderThemeParser.themeDict.get("Annotation_Title");
            subTitleItem = ReaderThemeParser.themeDict.get("Annotation_Subtitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * true loads the entry's selected image and false its normal image into the button, using the
     * path imagesPath plus image name. The five methods below follow the same pattern for their
     * own button and theme entry.
     */
    void setBlueBtnForState(boolean state) {
        if (blueItem != null) {
            try {
                if (state) {
                    String imgName = blueItem.getElementImage().getSelectedImage();
                    AppUtil.loadBitmapAsynchronously(null, rbbluedot, readerAct.readerThemeParser.imagesPath + imgName);
                } else {
                    String imgName = blueItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(null, rbbluedot, readerAct.readerThemeParser.imagesPath + imgName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

     void setGreenBtnForState(boolean state) {
        if (greenItem != null) {
            try {
                if (state) {
                    String imgName = greenItem.getElementImage().getSelectedImage();
                    AppUtil.loadBitmapAsynchronously(null, rbgreendot, readerAct.readerThemeParser.imagesPath + imgName);
                } else {
                    String imgName = greenItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(null, rbgreendot, readerAct.readerThemeParser.imagesPath + imgName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setYellowBtnForState(boolean state) {
        if (yellowItem != null) {
            try {
                if (state) {
                    String imgName = yellowItem.getElementImage().getSelectedImage();
                    AppUtil.loadBitmapAsynchronously(null, rbyellowdot, readerAct.readerThemeParser.imagesPath + imgName);
                } else {
                    String imgName = yellowItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(null, rbyellowdot, readerAct.readerThemeParser.imagesPath + imgName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setPinkBtnForState(boolean state) {
        if (pinkItem != null) {
            try {
                if (state) {
                    String imgName = pinkItem.getElementImage().getSelectedImage();
                    AppUtil.loadBitmapAsynchronously(null, rbpinkdot, readerAct.readerThemeParser.imagesPath + imgName);
                } else {
                    String imgName = pinkItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(null, rbpinkdot, readerAct.readerThemeParser.imagesPath + imgName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The underline and background buttons are always switched as an opposite pair by
     * setSelectedUnderlineState.
     */
    void setUnderlineBtnForState(boolean state) {
        if (underlineItem != null) {
            try {
                if (state) {
                    String imgName = underlineItem.getElementImage().getSelectedImage();
                    AppUtil.loadBitmapAsynchronously(null, rbunderlinehighlight, readerAct.readerThemeParser.imagesPath + imgName);
                } else {
                    String imgName = underlineItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(null, rbunderlinehighlight, readerAct.readerThemeParser.imagesPath + imgName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setBGHighlightBtnForState(boolean state) {
        if (highlightItem != null) {
            try {
                if (state) {
                    String imgName = highlightItem.getElementImage().getSelectedImage();
                    AppUtil.loadBitmapAsynchronously(null, rbbghighlight, readerAct.readerThemeParser.imagesPath + imgName);
                } else {
                    String imgName = highlightItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(null, rbbghighlight, readerAct.readerThemeParser.imagesPath + imgName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * Sets the starting look: every option in its normal image, and the delete button in its
    * disabled image and colour. setUpHighLightPopUpState runs afterwards and overrides the chosen
    * options and, in update mode, the delete button. Because one try covers every step, a null
    * entry or a colour string that Color.parseColor rejects skips everything after it.
    */
   void setPopUpTheme() {
        try {
            bgItem.getElementImage().getNormalImage();

            String closeImgName = closeItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, closeBtn, readerAct.readerThemeParser.imagesPath + closeImgName);

            String deleteImgName = deleteItem.getElementImage().getDisabledImage();
            AppUtil.loadBitmapAsynchronously(null, deleteBtn, readerAct.readerThemeParser.imagesPath + deleteImgName);
            deleteBtn.setTextColor(Color.parseColor(deleteItem.getTextColor().getDisabledColor()));

            String saveImgName = saveItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, saveBtn, readerAct.readerThemeParser.imagesPath + saveImgName);

            String blueImgName = blueItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, rbbluedot, readerAct.readerThemeParser.imagesPath + blueImgName);

            String greenImgName = greenItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, rbgreendot, readerAct.readerThemeParser.imagesPath + greenImgName);

            String yellowImgName = yellowItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, rbyellowdot, readerAct.readerThemeParser.imagesPath + yellowImgName);

            String pinkImgName = pinkItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, rbpinkdot, readerAct.readerThemeParser.imagesPath + pinkImgName);

            String underlineImgName = underlineItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, rbunderlinehighlight, readerAct.readerThemeParser.imagesPath + underlineImgName);

            String highlightImgName = highlightItem.getElementImage().getNormalImage();
            AppUtil.loadBitmapAsynchronously(null, rbbghighlight, readerAct.readerThemeParser.imagesPath + highlightImgName);

            String saveTextColor = saveItem.getTextColor().getNormalColor();
            saveBtn.setTextColor(Color.parseColor(saveTextColor));

            String deleteTextColor = deleteItem.getTextColor().getDisabledColor();
            deleteBtn.setTextColor(Color.parseColor(deleteTextColor));

            String titleTextColor = titleItem.getTextColor().getNormalColor();
            titleView.setTextColor(Color.parseColor(titleTextColor));

            String subTitleColor = subTitleItem.getTextColor().getNormalColor();
            subTitle1View.setTextColor(Color.parseColor(subTitleColor));
            subTitle2View.setTextColor(Color.parseColor(subTitleColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets the fragment pick its default theme for that style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // The host has to be a ReaderLaunchActivity, otherwise this cast throws
        // ClassCastException.
        readerAct = (ReaderLaunchActivity) getActivity();
        setThemeItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup viewgroup, Bundle bundle) {
        // attachToRoot is false because the dialog adds the returned view itself.
        View rootView = inflator.inflate(R.layout.native_reader_highlights_layout, viewgroup, false);
        Dialog dialog = getDialog();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        // A tap outside the popup closes it without a choice, and onDismiss still stores the
        // current colour and style.
        dialog.setCanceledOnTouchOutside(true);
        // The order matters: the views must be found before setPopUpTheme and
        // setUpHighLightPopUpState load images into them.
        initializeAndSetListeners(rootView);
        setPopUpTheme();
        setUpHighLightPopUpState();

        return rootView;
    }

    @Override
    public void onStart() {
        // onStart runs after onCreateView, so the delete button's visibility already reflects the
        // mode when the size is chosen here.
        super.onStart();
        Dialog dialog = getDialog();
        Display display = readerAct.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The sizes are in dp scaled by density. With density 2.0, update mode (delete visible)
        // gives 720 by 88 px and create mode gives 600 by 88 px.
        display.getMetrics(outMetrics);
        if (deleteBtn.getVisibility() == View.VISIBLE) {
            dialog.getWindow().setLayout((int) (360 * outMetrics.density), (int) (44 * outMetrics.density));
        } else {
            dialog.getWindow().setLayout((int) (300 * outMetrics.density), (int) (44 * outMetrics.density));
        }

    }

    /**
     * Resets to no colour and background style before the views are bound.
     * setUpHighLightPopUpState then replaces both values.
     */
    private void initializeAndSetListeners(View view) {
        isUnderligned = false;
        colorCode = 0;
        highlightsLayout = (LinearLayout) view.findViewById(R.id.highlightLayout);

        rgHighlightColor = (RadioGroup) view.findViewById(R.id.rghighlightcolor);
        rgHighlightStyle = (RadioGroup) view.findViewById(R.id.rghighlightstyle);
        deleteBtn = (Button) view.findViewById(R.id.deleteBtn);
        rbbluedot = (RadioButton) view.findViewById(R.id.rbbluedot);
        rbgreendot = (RadioButton) view.findViewById(R.id.rbgreendot);
        rbyellowdot = (RadioButton) view.findViewById(R.id.rbyellowdot);
        rbpinkdot = (RadioButton) view.findViewById(R.id.rbpinkdot);
        rbunderlinehighlight = (RadioButton) view.findViewById(R.id.rbunderlinehighlight);
        rbbghighlight = (RadioButton) view.findViewById(R.id.rbbghighlight);
        rgHighlightColor.setOnCheckedChangeListener(this);
        rgHighlightStyle.setOnCheckedChangeListener(this);
        deleteBtn.setOnClickListener(this);
    }


    /**
     * Update mode applies whenever the activity holds a pending object. optInt returns 0 for a
     * missing key, so a missing style means background and a missing colour leaves no dot
     * selected.
     */
    void setUpHighLightPopUpState() {
        if (readerAct.toUpdateHighlightObj != null) {
            isUpdate = true;

            colorCode = readerAct.toUpdateHighlightObj.optInt("color");
            isUnderligned = (readerAct.toUpdateHighlightObj.optInt("style") == 1) ? true : false;
            setSelectedColor();

            setSelectedUnderlineState();

            // Only update mode shows and enables delete, in its normal image and colour instead of
            // the disabled ones set by setPopUpTheme.
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setEnabled(true);
            try {
                String imgName = deleteItem.getElementImage().getNormalImage();
                AppUtil.loadBitmapAsynchronously(null, deleteBtn, readerAct.readerThemeParser.imagesPath + imgName);
                deleteBtn.setTextColor(Color.parseColor(deleteItem.getTextColor().getNormalColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isUpdate = false;
            // Create mode starts from the colour and style saved by the last onDismiss.
            int highlightStyle = SharedPreferencesUtil.getHighlightStyle(readerAct);
            isUnderligned = (highlightStyle == 1) ? true : false;
            int color = SharedPreferencesUtil.getHighlightColor(readerAct);
            // A negative stored value falls back to 0, so a stored -1 leaves no dot selected.
            colorCode = color > -1 ? color : 0;
            setSelectedColor();

            setSelectedUnderlineState();

            // GONE rather than disabled, which also makes onStart choose the narrower 300 dp
            // window.
            deleteBtn.setVisibility(View.GONE);
            try {
                String imgName = deleteItem.getElementImage().getDisabledImage();
                AppUtil.loadBitmapAsynchronously(null, deleteBtn, readerAct.readerThemeParser.imagesPath + imgName);
                deleteBtn.setTextColor(Color.parseColor(deleteItem.getTextColor().getDisabledColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fetched before the switch and passed on, because saveHighlights reaches the page's
        // readerWebView through it.
        ReaderFragment currentFragment = readerAct.getCurrentFragment();


        switch (checkedId) {
            case R.id.rbbluedot:
                colorCode = 1;
                setSelectedColor();
                saveHighlights(currentFragment);
                break;
            case R.id.rbgreendot:
                colorCode = 2;
                setSelectedColor();
                saveHighlights(currentFragment);
                break;
            case R.id.rbyellowdot:
                colorCode = 3;
                setSelectedColor();
                saveHighlights(currentFragment);

                break;
            case R.id.rbpinkdot:
                colorCode = 4;
                setSelectedColor();
                saveHighlights(currentFragment);
                break;
            case R.id.rbunderlinehighlight:
                isUnderligned = true;
                setSelectedUnderlineState();
                saveHighlights(currentFragment);

                break;
            case R.id.rbbghighlight:
                isUnderligned = false;
                setSelectedUnderlineState();
                saveHighlights(currentFragment);
                break;

            default:
                break;
        }

    }

    /**
     * Exactly one of the two style buttons shows its selected image.
     */
    void setSelectedUnderlineState() {
        if (isUnderligned) {
            setUnderlineBtnForState(true);
            setBGHighlightBtnForState(false);
        } else {
            setUnderlineBtnForState(false);
            setBGHighlightBtnForState(true);
        }

    }

    /**
     * For codes 1 to 4, exactly one dot shows its selected image. Any other code leaves the dot
     * images as they are.
     */
    void setSelectedColor() {
        switch (colorCode) {
            case 1:
                setBlueBtnForState(true);
                setGreenBtnForState(false);
                setYellowBtnForState(false);
                setPinkBtnForState(false);
                break;
            case 2:
                setBlueBtnForState(false);
                setGreenBtnForState(true);
                setYellowBtnForState(false);
                setPinkBtnForState(false);

                break;
            case 3:
                setBlueBtnForState(false);
                setGreenBtnForState(false);
                setYellowBtnForState(true);
                setPinkBtnForState(false);

                break;
            case 4:
                setBlueBtnForState(false);
                setGreenBtnForState(false);
                setYellowBtnForState(false);
                setPinkBtnForState(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        ReaderFragment currentFragment = readerAct.getCurrentFragment();

        switch (view.getId()) {
            case R.id.deleteBtn:
                if (isUpdate) {
                    try {
                        // Marks the object for deletion and stamps modifyDate in
                        // AppConstants.DATE_FORMAT_2 with the default locale. It is then removed
                        // from the database first and from the web view second.
                        readerAct.toUpdateHighlightObj.put("action", "delete");
                        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
                        Date currentDate = new Date();
                        String toModifiedDate = sdf.format(currentDate);
                        readerAct.toUpdateHighlightObj.putOpt("modifyDate", toModifiedDate);
                        readerAct.mreadOfflineDBHandler.deleteHighlightForProductAndUser(readerAct.toUpdateHighlightObj);
                        currentFragment.readerWebView.removeHighlightFor(readerAct.toUpdateHighlightObj);
                        // After deletion the page fragment's cached highlights and notes are
                        // reloaded for the logged-in user, so the page no longer lists the removed
                        // highlight.
                        if (currentFragment.contentInfo != null) {
                            currentFragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), currentFragment.pageIndex, false);
                            currentFragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), currentFragment.pageIndex, false);
                        }
                        // A second content block is the facing page, read at pageIndex + 1. For
                        // example, pageIndex 6 refreshes pages 6 and 7.
                        if (currentFragment.contentInfo2 != null) {
                            currentFragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), currentFragment.pageIndex + 1, false);
                            currentFragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), currentFragment.pageIndex + 1, false);
                        }

                        // Cleared only when no JSONException occurred. If one occurs, the
                        // remaining steps are skipped and the object stays on the activity.
                        readerAct.toUpdateHighlightObj = null;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dismiss();
                break;
        }

    }

    /**
     * Update mode edits the activity's existing object in place. Create mode replaces it with a
     * new object and asks the web view to start a highlight. Both set the title to
     * "selectioncolor" plus the code, with "_underline" appended when underlined. For example,
     * colour 3 with underline gives style 1 and title "selectioncolor3_underline".
     */
    private void saveHighlights(ReaderFragment currentFragment) {
        if (isUpdate) {
            try {
                readerAct.toUpdateHighlightObj.put("color", colorCode);
                String title = "selectioncolor" + colorCode;
                readerAct.toUpdateHighlightObj.put("action", "update");
                SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
                Date currentDate = new Date();
                String fromDate = sdf.format(currentDate);
                // date and modifyDate both get the same current timestamp.
                readerAct.toUpdateHighlightObj.putOpt("date", fromDate);
                readerAct.toUpdateHighlightObj.putOpt("modifyDate", fromDate);
                if (isUnderligned) {
                    readerAct.toUpdateHighlightObj.put("style", 1);
                    title = title + "_underline";
                } else {
                    readerAct.toUpdateHighlightObj.put("style", 0);
                }
                readerAct.toUpdateHighlightObj.putOpt("title", title);
                // The web view is updated before the database, with the same mutated object.
                currentFragment.readerWebView.updateTextHighlight(readerAct.toUpdateHighlightObj);
                readerAct.mreadOfflineDBHandler.updateHighlightForProductAndUser(readerAct.toUpdateHighlightObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cleared and dismissed even if a put above failed, so the edit is not retried from
            // this popup.
            readerAct.toUpdateHighlightObj = null;
            dismiss();
        } else {
            readerAct.toUpdateHighlightObj = null;
            readerAct.toUpdateHighlightObj = new JSONObject();
            try {
                // transactionId and id get the same value, built from the logged-in user's guid.
                // The new object has no date or action key, unlike the update branch.
                String id = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
                readerAct.toUpdateHighlightObj.putOpt("transactionId", id);
                readerAct.toUpdateHighlightObj.putOpt("id", id);
                readerAct.toUpdateHighlightObj.put("color", colorCode);
                String title = "selectioncolor" + colorCode;

                if (isUnderligned) {
                    readerAct.toUpdateHighlightObj.put("style", 1);
                    title = title + "_underline";
                } else {
                    readerAct.toUpdateHighlightObj.put("style", 0);
                }
                readerAct.toUpdateHighlightObj.putOpt("title", title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Colour and style are passed both inside the JSON and as arguments. The new object is
            // left on the activity after dismissal, since only the update path clears it.
            currentFragment.readerWebView.startTextHighlight(readerAct.toUpdateHighlightObj, colorCode, isUnderligned);
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (isUpdate) {
            readerAct.toUpdateHighlightObj = null;
            SharedPreferencesUtil.setHighlightColor(readerAct, colorCode);
            SharedPreferencesUtil.setHighlightStyle(readerAct, (isUnderligned) ? 1 : 0);
        } else {
            SharedPreferencesUtil.setHighlightColor(readerAct, colorCode);
            SharedPreferencesUtil.setHighlightStyle(readerAct, (isUnderligned) ? 1 : 0);
        }

        // The parent call comes last, so DialogFragment's own dismissal handling runs after the
        // preferences are written.
        super.onDismiss(dialog);
    }
}
