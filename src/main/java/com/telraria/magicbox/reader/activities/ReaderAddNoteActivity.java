/*
 * Runs a note editor over the reader, shown as a sized dialog unless the portrait_only resource is
 * true, in which case it uses the full app theme. All shared state lives on the
 * ReaderLaunchActivity instance held in readerAct: a non-null toUpdateNoteObj means an existing
 * note is being edited, and saving or deleting clears it again. A new note is saved in one of two
 * ways: as a text note handed to the page web view, or, when the "ontapnote" extra is true, as a
 * tap note that is written to the offline database and drawn on the page. Theme entries from
 * ReaderThemeParser.themeDict supply the button images and colors, and speech recognition can add
 * spoken text to the note.
 */
package com.telraria.magicbox.reader.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderAddNoteActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText noteTextView;
    private Button saveButton, closeButton, deleteButton;
    /**
     * The reader activity that launched this screen, taken from its static field; every save,
     * delete and theme-image path goes through it.
     */
    private ReaderLaunchActivity readerAct;
    private ImageButton voiceImageButton;
    private TextView titleView;
    /**
     * Holds the "ACTION" extra; any non-null value switches the screen to edit mode.
     */
    private String titleText = null;
    /**
     * True when the screen opened with a note to update; the close button reads it to decide
     * whether to drop that note.
     */
    private Boolean isUpdate;
    /**
     * Copied from the "ontapnote" extra; it picks which kind of new note saveNote creates.
     */
    private boolean isOnTapNote;
    private RelativeLayout noteLayout;
    /**
     * Theme entries looked up by key in onCreate; each may be null, and every use sits in a try
     * block so a missing entry only skips styling.
     */
    ThemeItem bgItem, closeItem, deleteItem, saveItem, boxItem, titleItem;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogs.e("--------------ReaderAddNoteActivity  onCreate -------------");
        // The theme and the no-title feature must both be set before super.onCreate and
        // setContentView, or they have no effect on the window.
        boolean portrait_only = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only);
        if (!portrait_only) {
            setTheme(R.style.DialogReaderNoteActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        try {
            // The keys must match the names in the parsed theme; if the map is unset, the
            // exception is caught and all six items stay null.
            bgItem = ReaderThemeParser.themeDict.get("Annotation_PopUp_Notes");
            closeItem = ReaderThemeParser.themeDict.get("Annotation_CloseIcon");
            deleteItem = ReaderThemeParser.themeDict.get("Annotation_DeleteIcon");
            saveItem = ReaderThemeParser.themeDict.get("Annotation_SaveIcon");
            boxItem = ReaderThemeParser.themeDict.get("Annotation_TextBox");
            titleItem = ReaderThemeParser.themeDict.get("Annotation_Title");

        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_reader_note);
        Calligrapher calligrapher = new Calligrapher(this);
        // Sets the bundled font on every view in this screen after the layout is inflated.
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        toolbar = findViewById(R.id.toolbar);


        //  Header background color
        ThemeItem header = ReaderThemeParser.themeDict.get("Header");
        try {
            // If the Header entry or its color is missing or unparsable, the toolbar falls back to
            // the app's color resource.
            String strHeader = header.getBackgroundColor().getNormalColor();
            Drawable newDrawable = new ColorDrawable(Color.parseColor(strHeader));
            toolbar.setBackground(newDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        setSupportActionBar(toolbar);
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        // The order matters: init finds the views, setPopUpTheme styles them, and
        // getIntentDataFromActivity then changes the title and delete button that init reset to
        // add mode.
        init();
        setPopUpTheme();
        getIntentDataFromActivity();

        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isOnTapNote = bundle.getBoolean("ontapnote");
        }

        // Edit mode: the note being edited was stored on the reader activity before this screen
        // opened.
        if (readerAct.toUpdateNoteObj != null) {
            isUpdate = true;
            try {
                deleteButton.setEnabled(true);
                String imgSaveNormal = saveItem.getElementImage().getNormalImage();
                // The theme image path is the parser's imagesPath with the theme's file name
                // appended; the bitmap loads in the background.
                AppUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imgSaveNormal);
                String colorSave  = saveItem.getTextColor().getNormalColor();

                saveButton.setTextColor(Color.parseColor(colorSave));

                String imgDeleteSelected = deleteItem.getElementImage().getSelectedImage();
                AppUtil.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath + imgDeleteSelected);
                String colorDelete = deleteItem.getTextColor().getNormalColor();
                deleteButton.setTextColor(Color.parseColor(colorDelete));

                String note = readerAct.toUpdateNoteObj.getString("body_text");
                noteTextView.setText(note);
                // Puts the cursor after the last character so typing continues the existing text.
                noteTextView.setSelection(note.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isUpdate = false;
        }

        noteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                boolean wasEnabled = saveButton.isEnabled();
                // Only plain spaces are removed here, so "   " disables save while a lone newline
                // or tab still counts as content.
                String textWithoutSpaces = s.toString().replace(" ", "");
                if (textWithoutSpaces.length() > 0) {
                    if (wasEnabled == true) {
                        saveButton.setEnabled(true);
                        try {
                            String imgSaveNormal = saveItem.getElementImage().getNormalImage();
                            AppUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imgSaveNormal);
                            String colorSave  = saveItem.getTextColor().getNormalColor();
                            saveButton.setTextColor(Color.parseColor(colorSave));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        saveButton.setEnabled(true);
                        try {
                            String imgSaveNormal = saveItem.getElementImage().getNormalImage();
                            AppUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imgSaveNormal);
                            String colorSave  = saveItem.getTextColor().getNormalColor();
                            saveButton.setTextColor(Color.parseColor(colorSave));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    if (wasEnabled == true) {
                        // Empty or all-space text disables save and loads the theme's disabled
                        // image and color.
                        saveButton.setEnabled(false);
                        try {
                            String imgSaveDisabled = saveItem.getElementImage().getDisabledImage();
                            AppUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imgSaveDisabled);
                            String colorSaveDisabled  = saveItem.getTextColor().getDisabledColor();
                            saveButton.setTextColor(Color.parseColor(colorSaveDisabled));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        saveButton.setEnabled(false);
                        try {
                            String imgSaveDisabled = saveItem.getElementImage().getDisabledImage();
                            AppUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imgSaveDisabled);
                            String colorSaveDisabled  = saveItem.getTextColor().getDisabledColor();
                            saveButton.setTextColor(Color.parseColor(colorSaveDisabled));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    /**
     * Finds the views, puts the screen in add mode with the delete button hidden, sizes the
     * window, and wires up focus, keyboard and accessibility behaviour for the note field.
     */
    public void init() {
        saveButton = findViewById(R.id.saveButton);
        closeButton = findViewById(R.id.imageviewClose);
        deleteButton = findViewById(R.id.textviewDelete);
        titleView = findViewById(R.id.textviewTitle);
        noteTextView = findViewById(R.id.edittext_note);
        noteLayout = findViewById(R.id.noteLayout);
        voiceImageButton = findViewById(R.id.voiceButton);
        deleteButton.setVisibility(View.INVISIBLE);
        titleView.setText(getResources().getString(R.string.text_notes_add));
        noteTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_NOTES_PAGE_LABEL));
        saveButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_NOTES_SAVE_BTN_LABEL));
        deleteButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_NOTES_DELETE_BTN_LABEL));
        closeButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_NOTES_CLOSE_BTN_LABEL));
        voiceImageButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_NOTES_VOICE_IMAGE_BTN_LABEL));
        boolean portrait_only = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only);
        if (!portrait_only) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The dialog size comes from integer resources in dp and is converted to pixels for
            // the window attributes; for example, 300 dp at density 2.0 gives 600 px.
            params.height = (int) dipToPixels(getResources().getInteger(R.integer.Notes_dialog_height));
            params.width = (int) dipToPixels(getResources().getInteger(R.integer.Notes_dialog_width));
            getWindow().setAttributes(params);
            closeButton.setVisibility(View.VISIBLE);
        } else {

            // The layout parameters are cast to RelativeLayout.LayoutParams, so the save button's
            // parent must be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // These margins are raw pixels, not dp, so their visual size depends on screen
            // density.
            params.setMargins(0, 25, 40, 25);

            saveButton.setLayoutParams(params);
            closeButton.setVisibility(View.VISIBLE);

        }
        noteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Announce the note field to accessibility services after a short delay
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The field is looked up again here so the event goes to the view that is in the
                // layout when the delayed task runs.
                noteTextView = (EditText) findViewById(R.id.edittext_note);
                noteTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                noteTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_NOTES_PAGE_LABEL));
            }
        };

        // Runs r once, one second after launch, on the UI thread.
        noteTextView.postDelayed(r, TimeUnit.SECONDS.toMillis(1L));

        // Showing the keyboard is posted to the view's queue so it runs after the focus change has
        // finished.
        noteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                noteTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(noteTextView, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Asking for focus here fires the focus listener above, which opens the keyboard when the
        // screen appears.
        noteTextView.requestFocus();

        noteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap shows the cursor again, which onBackPressed hides, and reopens the
                        // keyboard.
                        noteTextView.setCursorVisible(true);
                        UIUtil.showSoftKeyboard(noteTextView);
                    }
                }
        );
    }

    /**
     * Loads the close, delete and save images and applies the theme's text and background colors;
     * a single try covers every step, so the first missing entry or bad color string skips
     * everything after it.
     */
    public void setPopUpTheme() {
        try {
            bgItem.getElementImage().getNormalImage();

            String imgCloseNormal = closeItem.getElementImage().getNormalImage();
            // Each image load needs readerAct to be set, since the path comes from its theme
            // parser.
            AppUtil.loadBitmapAsynchronously(null, closeButton, readerAct.readerThemeParser.imagesPath + imgCloseNormal);

            String imgDeleteSelected = deleteItem.getElementImage().getSelectedImage();
            AppUtil.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath + imgDeleteSelected);

            String imgSaveDisabled = saveItem.getElementImage().getDisabledImage();
            // The save button starts with its disabled image; the text watcher switches it once
            // text is entered.
            AppUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imgSaveDisabled);

            String colorBG  = boxItem.getBackgroundColor().getNormalColor();
            // The toolbar takes the text box background color, replacing the header color set in
            // onCreate when this succeeds.
            toolbar.setBackgroundColor(Color.parseColor(colorBG));
            String strNormalColor = boxItem.getTextColor().getNormalColor();
            noteTextView.setTextColor(Color.parseColor(strNormalColor));

            String colorSave  = saveItem.getTextColor().getNormalColor();

            saveButton.setTextColor(Color.parseColor(colorSave));

            // The delete label starts in the theme's disabled color; edit mode in onCreate
            // switches it to the normal color.
            String colorDelete = deleteItem.getTextColor().getDisabledColor();
            deleteButton.setTextColor(Color.parseColor(colorDelete));

            String colorTitle = titleItem.getTextColor().getNormalColor();
            titleView.setTextColor(Color.parseColor(colorTitle));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Switches to edit mode when the launching intent carries an "ACTION" string: sets the edit
     * title and shows the delete button.
     */
    private void getIntentDataFromActivity() {
        titleText = getIntent().getExtras().getString("ACTION");
        if (titleText != null) {
            titleView.setText(getResources().getString(R.string.text_notes_edit));
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes the screen first; the focus, cursor and keyboard steps run
        // afterwards on the closing activity.
        super.onBackPressed();
        noteTextView.requestFocus();
        noteTextView.setCursorVisible(false);
        UIUtil.hideSoftKeyboard(ReaderAddNoteActivity.this);
    }


    /**
     * Converts dp to pixels using the current display density.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Checks the length, then saves in one of three ways (new text note, new tap note, or update
     * of the edited note) and closes the screen.
     */
    public void saveNote() {
        // The limit is checked on the untrimmed text, so 999 characters pass and 1000 show the
        // alert; the screen stays open so the user can shorten the note.
        if (noteTextView.getText().toString().length() >= 1000) {
            UIUtil.showAlertDialog(ReaderAddNoteActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.note_text_lenght_msg), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

            return;
        }
        //  If note is empty return
        if (noteTextView.getText().toString().trim().length() < 1)
            return;

        if (readerAct.toUpdateNoteObj == null) {
            //------- New Note-----
            if (isOnTapNote == false) {
                //-------- Add Note-------
                readerAct.toUpdateNoteObj = new JSONObject();

                try {
                    // The same transaction id serves as both "transactionId" and "id" of the new
                    // note.
                    String tid = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
                    readerAct.toUpdateNoteObj.put("transactionId", tid);
                    readerAct.toUpdateNoteObj.putOpt("id", tid);

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // The trimmed text is URL-encoded before it reaches the web view, for example
                // spaces become "+"; the note object goes along with it.
                readerAct.getCurrentFragment().readerWebView.startTextNote(URLEncoder.encode(noteTextView.getText().toString().trim()), readerAct.toUpdateNoteObj);

            } else {
                //------- Add ON tap Note-----
                createAndSaveOntapnote();

            }

        } else {
            //------- Existing Note-----
            try {
                // The existing note is marked "update", and "date" and "modifyDate" both get the
                // same current timestamp formatted with DATE_FORMAT_2.
                readerAct.toUpdateNoteObj.put("action", "update");
                readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
                SimpleDateFormat sdf0 = new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
                Date d0 = new Date();
                readerAct.toUpdateNoteObj.putOpt("date", sdf0.format(d0));
                readerAct.toUpdateNoteObj.putOpt("modifyDate", sdf0.format(d0));


                readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
                // Clearing the shared object means the next time this screen opens it starts as a
                // new note.
                readerAct.toUpdateNoteObj = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume; each tap starts one speech request.
        voiceImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askSpeechInput();
            }
        });

    }

    /**
     * Builds a tap note as a JSON record (id, page, text, tap coordinates in page terms, dates,
     * tenant and user), stores it under type id "12", and draws its marker on the current page.
     */
    private void createAndSaveOntapnote() {
        JSONObject jsonObj = new JSONObject();
        JSONArray noteArr = new JSONArray();

        ReaderFragment fragment = readerAct.getCurrentFragment();
        try {
            String tId = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date date = new Date();

            Bundle bundle = getIntent().getExtras();
            int pageIndex = bundle.getInt("page_index");
            // The spine list is zero-based, so the index is the fragment's page index plus the
            // "page_index" extra minus one; for example 4 and 2 give index 5, while "object_id"
            // below stays 6.
            String pageTitle = readerAct.spineArrayList.get((fragment.pageIndex + pageIndex) - 1);


            jsonObj.putOpt("id", tId);
            jsonObj.putOpt("type", "tapnote");
            jsonObj.putOpt("date", sdf.format(date));
            jsonObj.putOpt("index", (fragment.pageIndex + pageIndex) - 1);
            jsonObj.putOpt("pageTitle", pageTitle);
            // Throws NullPointerException if the page title has no entry in contentDict; only
            // JSONException is caught here.
            jsonObj.putOpt("href", readerAct.contentDict.get(pageTitle).getHref());
            jsonObj.putOpt("action", "insert");
            jsonObj.putOpt("body_text", noteTextView.getText().toString().trim());
            jsonObj.putOpt("content_id", readerAct.mbProductID);

            // Set Coordinates
            double[] pgSize = fragment.setPageHeightWidth();

            // Mode 2, or mode 0 in landscape, lays two pages side by side, so only half the
            // measured width goes into the x correction; for example, a width of 1600 passes 800.
            if (ReaderLaunchActivity.pageViewMode == 2 || (ReaderLaunchActivity.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
                jsonObj.put("coord_x", String.valueOf(fragment.onTapUtils.recorrectOnTapCoordX(bundle.getFloat("coord_x"), (int) pgSize[0] / 2, (int) fragment.pageWidth)));
                jsonObj.put("coord_y", String.valueOf(fragment.onTapUtils.recorrectOnTapCoordY(bundle.getFloat("coord_y"), (int) pgSize[1], (int) fragment.pageHeight)));

            } else {
                // In single-page layouts the full measured width is used for x; y always uses the
                // full height.
                jsonObj.put("coord_x", String.valueOf(fragment.onTapUtils.recorrectOnTapCoordX(bundle.getFloat("coord_x"), (int) pgSize[0], (int) fragment.pageWidth)));
                jsonObj.put("coord_y", String.valueOf(fragment.onTapUtils.recorrectOnTapCoordY(bundle.getFloat("coord_y"), (int) pgSize[1], (int) fragment.pageHeight)));

            }

            jsonObj.putOpt("creationDate", sdf.format(date));
            jsonObj.putOpt("modifyDate", sdf.format(date));
            jsonObj.putOpt("object_id", (fragment.pageIndex + pageIndex));

            // With a zero page width or height, nothing is stored or drawn and the screen still
            // closes in saveNote.
            if (pgSize[0] == 0 || pgSize[1] == 0) return;
            jsonObj.putOpt("tenant", PersistenceManager.getLoginDetails("tenantName"));
            jsonObj.putOpt("transactionId", tId);
            jsonObj.putOpt("type_id", "12");
            jsonObj.putOpt("userName", PersistenceManager.getLoginDetails("userName"));

            //Save note in db

            ReadOfflineDatabaseHandler.getInstance(readerAct).insertNoteForProductAndUser(jsonObj, noteArr, "12");
            //Show the saved note marker on the page
            fragment.onTapUtils.setNoteCompletedImage(jsonObj);
            // The span tag is keyed by the transaction id and uses the corrected coordinates
            // already stored on the object.
            fragment.onTapUtils.createSpanTagForOnTapNote(jsonObj.optString("transactionId"), jsonObj.optString("coord_x"), jsonObj.optString("coord_y"));
            // This receives the raw "page_index" extra, not the combined spine index.
            fragment.onTapUtils.addOnTapNote(pageIndex, jsonObj);
            System.out.println("-------createAndSaveOntapnote() jsonObj--------------" + jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the edited note as deleted in the offline database, removes its mark from the page,
     * reloads the page annotation lists and closes; without an edited note it only closes.
     */
    public void deleteNote() {
        try {
            if (readerAct.toUpdateNoteObj == null)
                return;

            //------- Mark note as deleted-----
            readerAct.toUpdateNoteObj.put("action", "delete");
            // The current text is saved with the delete action, so the stored body reflects any
            // edits made before deleting.
            readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
            SimpleDateFormat sdf0 = new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
            Date d0 = new Date();
            readerAct.toUpdateNoteObj.putOpt("modifyDate", sdf0.format(d0));


            // The note is kept in the database as a "delete" action rather than dropped here.
            readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);


            ReaderFragment fragment = readerAct.getCurrentFragment();
            try {
                // A text note (type id "3", type "notes") loses its web view highlight, and a tap
                // note (type id "12", type "tapnote") loses its image marker; a missing key throws
                // inside this inner try, so the reload below still runs.
                if (readerAct.toUpdateNoteObj.getString("type_id").equalsIgnoreCase("3") && readerAct.toUpdateNoteObj.getString("type").equalsIgnoreCase("notes")) {
                    fragment.readerWebView.removeHighlightFor(readerAct.toUpdateNoteObj);
                } else if (readerAct.toUpdateNoteObj.getString("type_id").equalsIgnoreCase("12") && readerAct.toUpdateNoteObj.getString("type").equalsIgnoreCase("tapnote")) {
                    fragment.onTapUtils.removeOnTapImageView(readerAct.toUpdateNoteObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            //Reload annotations for the displayed pages
            if (fragment.contentInfo != null) {
                // The highlight, note and tap-note lists for the displayed page are read again
                // from the database so the deleted note no longer appears.
                fragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex, false);
                fragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex, false);
                fragment.onTapNotesArray = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex, false);
            }
            // When a second page is shown, the same three lists are reloaded for pageIndex + 1.
            if (fragment.contentInfo2 != null) {
                fragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex + 1, false);
                fragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex + 1, false);
                fragment.onTapNotes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex + 1, false);
            }

            // Clearing the shared object stops a later open from seeing the deleted note as one to
            // edit.
            readerAct.toUpdateNoteObj = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AppLogs.e("--------------  Orientaion Change -------------");
        // Any configuration change, such as rotation, closes the screen without saving the text.
        finish();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.saveButton:
                UIUtil.hideSoftKeyboard(ReaderAddNoteActivity.this);
                saveNote();
                break;

            case R.id.textviewDelete:
                UIUtil.hideSoftKeyboard(ReaderAddNoteActivity.this);
                deleteNote();
                break;

            case R.id.imageviewClose:
                UIUtil.hideSoftKeyboard(ReaderAddNoteActivity.this);
                    try {
                        // In edit mode, closing drops the shared note so later opens start as new
                        // notes; the surrounding try means a failure here still reaches finish.
                        if (isUpdate)
                            readerAct.toUpdateNoteObj = null;

                        readerAct.getCurrentFragment().onTapUtils.removeOnTapImageView("imageview");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Starts free-form speech recognition for the en-IN language tag; if no recognizer app can
     * handle the intent, the exception is caught and nothing happens.
     */
    private void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, new Locale("en", "IN").toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Listening...");
        try {
            // Request code 42 must match the case in onActivityResult.
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException a) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 42: {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        String strMessage = result.get(0);
                        if (!TextUtils.isEmpty(strMessage)) {
                            if (noteTextView.getText().length() > 0) {
                                // Existing text gets a space and then the spoken text, for example
                                // "buy" plus "milk" gives "buy milk"; the change fires the text
                                // watcher, which enables save.
                                noteTextView.append(" " + strMessage);
                                noteTextView.setSelection(noteTextView.getText().length());
                            } else {
                                // An empty field takes the spoken text as it is, with the cursor
                                // placed at its end.
                                noteTextView.setText(strMessage);
                                noteTextView.setSelection(noteTextView.getText().length());
                            }
                        }

                    }

                }
                break;
            }

        }
    }
}
