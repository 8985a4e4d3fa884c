/*
 * Runs a themed popup where the reader writes, edits or deletes a note on the current page of a
 * ReaderLaunchActivity. onCreate picks the theme entries, and onCreateView inflates the layout,
 * styles it and decides between new-note and update mode from readerAct.toUpdateNoteObj. That
 * activity field is the shared note under edit: saving either starts a text note in the current
 * ReaderFragment's web view, builds and stores a tap note at the argument coordinates, or writes
 * an update to the offline database. Deleting marks the note deleted, removes its mark from the
 * page and reloads that page's highlight and note arrays. onDismiss clears the shared note only in
 * update mode.
 */
package com.telraria.magicbox.reader.contentNotes.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button clicks from close, delete and save all arrive in onClick, which picks the action by view
 * id.
 */
public class ReaderNoteFragment extends DialogFragment implements View.OnClickListener{

	private LinearLayout	noteLayout;
	private EditText		noteTextView;
	private TextView		titleView;

	private Button			closeButton;
	private Button			deleteButton;
	private Button			saveButton;
	
	/**
	 * Set in onCreate by casting getActivity(), so the host must be a ReaderLaunchActivity; every
	 * other method reads shared reader state through it.
	 */
	private ReaderLaunchActivity	readerAct;
	
	/**
	 * Read from the "ontapnote" argument in onCreateView and stays false when there are no
	 * arguments; it picks the tap-note path in saveNote and deleteNote.
	 */
	private boolean	isOnTapNote;
	/**
	 * Boxed so it stays null until onCreateView records whether a note was already being edited
	 * when the popup opened.
	 */
	private Boolean	isUpdate;
	
	/**
	 * Filled from the theme dictionary in onCreate; an entry missing from the dictionary leaves
	 * its item null.
	 */
	ThemeItem	bgItem;
	ThemeItem	boxItem;
	ThemeItem	closeItem;
	ThemeItem	deleteItem;
	ThemeItem	saveItem;
	ThemeItem	titleItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no frame, the background image loaded into noteLayout is the popup's visible
		// outline.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		readerAct = (ReaderLaunchActivity)getActivity();
		// An exception here is only printed, which leaves this item and the ones after it null.
		try {
			bgItem		= ReaderThemeParser.themeDict.get("Annotation_PopUp_Notes");
			closeItem		= ReaderThemeParser.themeDict.get("Annotation_CloseIcon");
			deleteItem		= ReaderThemeParser.themeDict.get("Annotation_DeleteIcon");
			saveItem		= ReaderThemeParser.themeDict.get("Annotation_SaveIcon");
			boxItem		= ReaderThemeParser.themeDict.get("Annotation_TextBox");
			titleItem		= ReaderThemeParser.themeDict.get("Annotation_Title");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Dialog		dialog			 = getDialog();
		Display		display 		 = readerAct.getWindowManager().getDefaultDisplay();
		DisplayMetrics metricsB 	 = new DisplayMetrics();
		display.getMetrics(metricsB);
		dialog.setTitle("Title");
		// Size is fixed in density-independent units: at density 2.0 the window is 732 by 295*2 =
		// 590 pixels.
		dialog.getWindow().setLayout((int)(366*metricsB.density), (int)(295*metricsB.density));
		
	}
	
	/**
	 * Loads the selected or normal delete image from the theme onto the button. Nothing happens
	 * when deleteItem is null, and load failures are only printed.
	 */
	void setDeleteButtonForState(boolean selected){
		if(deleteItem!=null){
			String imageName;
			try{
				if(selected){
					imageName	= deleteItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath + imageName);
				}
				else{
					imageName	= deleteItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath + imageName);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as setDeleteButtonForState, but for the save button and saveItem.
	 */
	void setSaveButtonForState(boolean selected){
		if(saveItem!=null){
			String imageName;
			try{
				if(selected){
					imageName	= saveItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imageName);
				}
				else{
					imageName	= saveItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath + imageName);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the starting look: save shows its disabled image and delete its selected image with its
	 * disabled text color. All steps share one try, so a null item or a color Color.parseColor
	 * cannot read skips every step after it.
	 */
	public void setPopUpTheme(){

		String imageName;
		
		try {
			
			imageName	= bgItem.getElementImage().getNormalImage();
			AppUtil.loadBitmapLayoutAsynchronously(noteLayout, readerAct.readerThemeParser.imagesPath + imageName);
			
			imageName	= closeItem.getElementImage().getNormalImage();
			AppUtil.loadBitmapAsynchronously(null,closeButton, readerAct.readerThemeParser.imagesPath + imageName);
			
			imageName	= deleteItem.getElementImage().getSelectedImage();
			AppUtil.loadBitmapAsynchronously(null,deleteButton, readerAct.readerThemeParser.imagesPath + imageName);
			
			imageName	= saveItem.getElementImage().getDisabledImage();
			AppUtil.loadBitmapAsynchronously(null,saveButton, readerAct.readerThemeParser.imagesPath + imageName);
			
			// imageName is reused here to hold color strings, not image names.
			imageName	= boxItem.getBackgroundColor().getNormalColor();
			noteTextView.setBackgroundColor(Color.parseColor(imageName));
			
			imageName	= boxItem.getTextColor().getNormalColor();
			noteTextView.setTextColor(Color.parseColor(imageName));
			
			imageName	= saveItem.getTextColor().getNormalColor();
			saveButton.setTextColor(Color.parseColor(imageName));
			
			imageName	= deleteItem.getTextColor().getDisabledColor();
			deleteButton.setTextColor(Color.parseColor(imageName));
			
			imageName	= titleItem.getTextColor().getNormalColor();
			titleView.setTextColor(Color.parseColor(imageName));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs when save is tapped. Too long text shows an alert and blank text returns, and both keep
	 * the popup open. Otherwise it creates a text note, a tap note or an update, then dismisses.
	 */
	public void saveNote(){
		// The length is checked before trimming: 999 characters pass, 1000 do not.
		if(noteTextView.getText().toString().length() >= 1000){
			UIUtil.showAlertDialog(getActivity(), -1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.note_text_lenght_msg), null,
					null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
			return;
		}
		// Whitespace-only text returns quietly without dismissing.
		if(noteTextView.getText().toString().trim().length()<1){
			return;
		}
		
		// A null shared note means this is a new note, not an edit of an existing one.
		if(readerAct.toUpdateNoteObj==null){

			if(!isOnTapNote){
				ReaderFragment	readerF = readerAct.getCurrentFragment();
				
				// The new object is stored on the activity before the ids are added, so a
				// JSONException still passes it to the web view without ids.
				readerAct.toUpdateNoteObj	= new JSONObject();
				
				try {
					
					String	transactionId	= AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
					readerAct.toUpdateNoteObj.put("transactionId", transactionId);
					readerAct.toUpdateNoteObj.putOpt("id", transactionId);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The single-argument encode uses the platform default charset and turns spaces
				// into "+", so "a b" is sent as "a+b". The object stays set on the activity after
				// dismiss, because onDismiss clears it only in update mode.
				readerF.readerWebView.startTextNote(URLEncoder.encode(noteTextView.getText().toString().trim()), readerAct.toUpdateNoteObj);
			}
			else{
				createAndSaveOntapnote();
			}
		}
		else{
			try {
				
				// Update path: the existing object gets action "update", the new text and matching
				// date and modifyDate values. It is written to the database, then cleared so the
				// next popup opens as a new note.
				readerAct.toUpdateNoteObj.put("action", "update");
				readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
				
				SimpleDateFormat sdfDate	= new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
				Date			date		= new Date();
				readerAct.toUpdateNoteObj.putOpt("date", sdfDate.format(date));
				readerAct.toUpdateNoteObj.putOpt("modifyDate", sdfDate.format(date));
				
				readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
				readerAct.toUpdateNoteObj	= null;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached on every branch, including after a printed JSONException.
		dismiss();
	}

    /**
     * Repeats saveNote's checks and branches step for step; the save button's click calls
     * saveNote.
     */
    public void saveNote2(){
        if(noteTextView.getText().toString().length() >= 1000){
            UIUtil.showAlertDialog(getActivity(), -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.note_text_lenght_msg), null,
                    null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            return;
        }
        if(noteTextView.getText().toString().trim().length()<1){
            return;
        }

        if(readerAct.toUpdateNoteObj==null){

            if(!isOnTapNote){
                ReaderFragment	readerF = readerAct.getCurrentFragment();

                readerAct.toUpdateNoteObj	= new JSONObject();

                try {

                    String	transactionId	= AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
                    readerAct.toUpdateNoteObj.put("transactionId", transactionId);
                    readerAct.toUpdateNoteObj.putOpt("id", transactionId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                readerF.readerWebView.startTextNote(URLEncoder.encode(noteTextView.getText().toString().trim()), readerAct.toUpdateNoteObj);
            }
            else{
                createAndSaveOntapnote();
            }
        }
        else{
            try {

                readerAct.toUpdateNoteObj.put("action", "update");
                readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());

                SimpleDateFormat sdfDate	= new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
                Date			date		= new Date();
                readerAct.toUpdateNoteObj.putOpt("date", sdfDate.format(date));
                readerAct.toUpdateNoteObj.putOpt("modifyDate", sdfDate.format(date));

                readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
                readerAct.toUpdateNoteObj	= null;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

	
	/**
	 * Builds a tap-note record from the arguments page_index, coord_x and coord_y and the current
	 * fragment's page. It is stored and drawn only when the page size has no zero side; otherwise
	 * the object is built and dropped.
	 */
	private void createAndSaveOntapnote() {
		
		JSONObject jsonObj = new JSONObject();
		ReaderFragment readerF =  readerAct.getCurrentFragment();
		
		try {
			
			String transactionId = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
			SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
			Date date = new Date();
			
			// Non-null here, because isOnTapNote can only become true when arguments exist.
			Bundle	args	= getArguments();
			int pageOffset = args.getInt("page_index");
			
			// Spine position is the argument offset plus the fragment's page index minus one:
			// offset 0 and pageIndex 3 give entry 2.
			String pageTitle	= readerAct.spineArrayList.get(pageOffset + readerF.pageIndex -1);
			jsonObj.putOpt("id", transactionId);
			jsonObj.putOpt("type", "tapnote");
			jsonObj.putOpt("date", sdf.format(date));
			jsonObj.putOpt("index", pageOffset + readerF.pageIndex -1);
			jsonObj.putOpt("pageTitle", pageTitle);
			// The spine title keys contentDict to find the page's href.
			jsonObj.putOpt("href", readerAct.contentDict.get(pageTitle).getHref());
			jsonObj.putOpt("action", "insert");
			jsonObj.putOpt("body_text", noteTextView.getText().toString().trim());
			jsonObj.putOpt("content_id", readerAct.mbProductID);

            // Index 0 is used as the width and index 1 as the height below.
            double[] pageSize = readerF.setPageHeightWidth();

            // Two pages share the width in these view modes, so the x coordinate is based on half of it
            if(ReaderLaunchActivity.pageViewMode == 2 || ((ReaderLaunchActivity.pageViewMode == 0) && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)){
                // The cast binds before the division, so a width of 1201.0 gives 1201/2 = 600 as
                // the reference width.
                jsonObj.put("coord_x",String.valueOf(readerF.onTapUtils.recorrectOnTapCoordX(args.getFloat("coord_x"), (int)pageSize[0]/2, (int) readerF.pageWidth)));
                jsonObj.put("coord_y",String.valueOf(readerF.onTapUtils.recorrectOnTapCoordY(args.getFloat("coord_y"), (int)pageSize[1], (int) readerF.pageHeight)));
            }else{
                // In single-page layouts the full width is the reference for the x coordinate.
                jsonObj.put("coord_x",String.valueOf(readerF.onTapUtils.recorrectOnTapCoordX(args.getFloat("coord_x"), (int)pageSize[0], (int) readerF.pageWidth)));
                jsonObj.put("coord_y",String.valueOf(readerF.onTapUtils.recorrectOnTapCoordY(args.getFloat("coord_y"), (int)pageSize[1], (int) readerF.pageHeight)));
            }


			jsonObj.putOpt("creationDate", sdf.format(date));
			jsonObj.putOpt("modifyDate", sdf.format(date));
			// object_id is one more than the index field: pageIndex 3 with offset 0 stores index 2
			// and object_id 3.
			jsonObj.putOpt("object_id", readerF.pageIndex + pageOffset);
			
			// A zero width or height means the page has not been measured; the note is then
			// neither stored nor drawn.
			if ( !(pageSize[0] == 0 || pageSize[1] == 0)){
				jsonObj.putOpt("tenant", PersistenceManager.getLoginDetails("tenantName"));
				jsonObj.putOpt("transactionId", transactionId);
				jsonObj.putOpt("type_id", "12");
				jsonObj.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
			
				/* inserting in DB */
				ReadOfflineDatabaseHandler.getInstance(readerAct).insertNoteForProductAndUser(jsonObj, 
						new JSONArray(), "12");
			
				/* create tag/image span and add into UI */
				readerF.onTapUtils.setNoteCompletedImage(jsonObj);
				// The coordinates are read back as the strings stored by String.valueOf, so the
				// span gets the same corrected values as the database.
				readerF.onTapUtils.createSpanTagForOnTapNote(jsonObj.optString("transactionId"), 
						jsonObj.optString("coord_x"), 
						jsonObj.optString("coord_y"));
				
				// Registers the note under the argument offset.
				readerF.onTapUtils.addOnTapNote(pageOffset, jsonObj);
				System.out.println("-------createAndSaveOntapnote() jsonObj--------------"+jsonObj.toString());
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs readerAct.toUpdateNoteObj to be set. Deletion is sent to the database as an update
	 * with action "delete" and a fresh modifyDate.
	 */
	public void deleteNote(){

		try {
			
			readerAct.toUpdateNoteObj.put("action","delete");
			readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
			
			SimpleDateFormat sdfDate	= new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
			Date			date		= new Date();
			readerAct.toUpdateNoteObj.putOpt("modifyDate",sdfDate.format(date));
			
			readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
			
			ReaderFragment	readerF = readerAct.getCurrentFragment();
			
			// Text notes are removed through the web view's highlight removal, and tap notes by
			// removing their image view.
			if(!isOnTapNote){
				readerF.readerWebView.removeHighlightFor(readerAct.toUpdateNoteObj);
			}
			else{
				
				readerF.onTapUtils.removeOnTapImageView(readerAct.toUpdateNoteObj);
			}
			// Reloads the arrays of the shown page so the deleted note is no longer among them.
			if (readerF.contentInfo != null) {
				
				readerF.highlightsArray	= readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID,
																						 PersistenceManager.getLoginDetails("userName"),
																						 readerF.pageIndex,
																						 false);
				
				readerF.notesArray		= readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID,
																						PersistenceManager.getLoginDetails("userName"),
																						readerF.pageIndex,
																						false);
                readerF.onTapNotesArray = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.mbProductID,
                        PersistenceManager.getLoginDetails("userName"),
                        readerF.pageIndex,
                        false);
			}

			// A second content means a second page is shown, so its arrays are reloaded for
			// pageIndex + 1.
			if (readerF.contentInfo2 != null) {
				readerF.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID,
																							PersistenceManager.getLoginDetails("userName"),
																							readerF.pageIndex + 1,
																							false);
				readerF.notes2Array	  = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID,
																							PersistenceManager.getLoginDetails("userName"),
																							readerF.pageIndex + 1,
																							false);
				readerF.onTapNotes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.mbProductID,
						PersistenceManager.getLoginDetails("userName"),
						readerF.pageIndex + 1,
						false);
			}
			
			// Cleared only after the reloads, which still read the object above.
			readerAct.toUpdateNoteObj	= null;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Dismisses even after a printed JSONException, so the popup closes either way.
		dismiss();
	}
	
	/**
	 * Runs on close, save, delete and taps outside.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		try {
			
			// If onCreateView never ran, isUpdate is still null and unboxing throws. The catch
			// keeps super.onDismiss reachable.
			if(isUpdate){
				readerAct.toUpdateNoteObj	= null;
			}
			
			ReaderFragment	readerF = readerAct.getCurrentFragment();
			// Removes the view keyed by "imageview" through onTapUtils on every dismiss.
			readerF.onTapUtils.removeOnTapImageView("imageview");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDismiss(dialog);
	}


	/**
	 * Theme styling needs the views found first, and update mode then overrides parts of that
	 * styling.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View	view	= inflater.inflate(R.layout.note_popover, container, false);
		Dialog	dialog	= getDialog();
		dialog.getWindow().setGravity(Gravity.CENTER);
		// A tap outside the popup dismisses it, which runs onDismiss like the close button does.
		dialog.setCanceledOnTouchOutside(true);
		
		noteTextView	= (EditText)view.findViewById(R.id.noteTextView);
		deleteButton	= (Button)view.findViewById(R.id.deleteBtn);
		saveButton		= (Button)view.findViewById(R.id.saveBtn);
		closeButton		= (Button)view.findViewById(R.id.closeBtn);
		noteLayout		= (LinearLayout)view.findViewById(R.id.noteLayout);
		titleView		= (TextView)view.findViewById(R.id.titleView);
		
		setPopUpTheme();
		
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		// Looks up the same close button view as closeButton, so it gets the listener too.
		Button	clsBut	= (Button)view.findViewById(R.id.closeBtn);
		clsBut.setOnClickListener(this);
		
		if(getArguments()!=null){
			isOnTapNote	= getArguments().getBoolean("ontapnote");
		}
		
		// The mode is fixed here, when the view is created; later changes to the shared note do
		// not change it.
		if(readerAct.toUpdateNoteObj==null){
			isUpdate	= false;
		}
		else{
			isUpdate	= true;
			
			try {
				// In update mode both buttons are enabled and given their active images and normal
				// text colors.
				saveButton.setEnabled(true);
				deleteButton.setEnabled(true);
				
				String imageName	= saveItem.getElementImage().getNormalImage();
				AppUtil.loadBitmapAsynchronously(null,saveButton, readerAct.readerThemeParser.imagesPath + imageName);
			
				saveButton.setTextColor(Color.parseColor(saveItem.getTextColor().getNormalColor()));
			
				imageName	= deleteItem.getElementImage().getSelectedImage();
				AppUtil.loadBitmapAsynchronously(null,deleteButton, readerAct.readerThemeParser.imagesPath + imageName);
			
				deleteButton.setTextColor(Color.parseColor(deleteItem.getTextColor().getNormalColor()));
			
				String	nBody	= readerAct.toUpdateNoteObj.getString("body_text");
				noteTextView.setText(nBody);
				// Puts the cursor after the last character of the existing text.
				noteTextView.setSelection(nBody.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Enables save only when the text contains something besides spaces. Images reload only
		// when the state flips, not on every keystroke.
		noteTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {  
			}
 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {       
			}
 
			public void afterTextChanged(Editable s) {
				
				boolean	wasSaveEnabled	= saveButton.isEnabled();
				
				// Only space characters are removed here, so text made only of a newline enables
				// save. saveNote still treats that text as blank after trimming.
				if(s.toString().replace(" ", "").length()>0){
					if(!wasSaveEnabled){
						saveButton.setEnabled(true);
						
						try {
							String imageName	= saveItem.getElementImage().getNormalImage();
							AppUtil.loadBitmapAsynchronously(null,saveButton, readerAct.readerThemeParser.imagesPath + imageName);
						
							saveButton.setTextColor(Color.parseColor(saveItem.getTextColor().getNormalColor()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else{
					if(wasSaveEnabled){
						saveButton.setEnabled(false);
						
						try {
							String imageName	= saveItem.getElementImage().getDisabledImage();
							AppUtil.loadBitmapAsynchronously(null,saveButton, readerAct.readerThemeParser.imagesPath + imageName);
							
							saveButton.setTextColor(Color.parseColor(saveItem.getTextColor().getDisabledColor()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
		// The soft keyboard is hidden before each action; delete and save dismiss the popup
		// themselves when they finish.
		switch (v.getId()) {
		
			case R.id.closeBtn:
				UIUtil.hideSoftKeyboard(getActivity());
				dismiss();
			break;
			case R.id.deleteBtn:
				UIUtil.hideSoftKeyboard(getActivity());
				deleteNote();
			break;
			case R.id.saveBtn:
				UIUtil.hideSoftKeyboard(getActivity());
				saveNote();
			break;
		}
	}
}
