/*
 * Builds the reader's help screen: a grid of help cards, one for each reader feature that is
 * available for the open book, the tenant and the signed-in user. onCreate sets the font, the
 * toolbar, its accessibility hints and the header colour from the theme, then loads parallel title
 * and description arrays from resources. init binds the grid and calls prepareHelpData, which
 * pairs each title and description with an image name by index and passes each triple to
 * addHelpItem. addHelpItem decides from state on the static ReaderLaunchActivity instance and from
 * the login role whether to append a ReaderHelpModel to mList. Entries without a title are then
 * removed, and the list is handed to ReaderHelpAdapter.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.ReaderHelpAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.model.ReaderHelpModel;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.ThumbnailUtilities;

import java.util.ArrayList;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * All feature state is read through ReaderLaunchActivity.readerLaunchActivity, and the field
 * initializers below already use it, so that static reference must be set before this activity is
 * created.
 */
public class HelpActivity extends BaseActivity
{

    private GridView gridView;
    private ReaderHelpAdapter adapter;
    private String[] titles;
    private String[] descriptions;
    private String readerThemeID;
    /**
     * Set to true by addHelpItem only when the drawing-tool card is added. The pen, highlighter
     * and eraser branches test it, so their cards appear only if their titles come after the
     * drawing-tool title in the resource array.
     */
    private boolean isHelpDrawingToolEnables=false;
    /**
     * Cards for the adapter, kept in resource-array order. prepareHelpData fills it during init,
     * before onCreate filters it.
     */
    private ArrayList<ReaderHelpModel> mList = new ArrayList<>();
    private NativeReaderDatabaseHandler nativeReaderDatabaseHandler=NativeReaderDatabaseHandler.getInstance(ReaderLaunchActivity.readerLaunchActivity);
    /**
     * Must be initialized in prepareHelpData before any addHelpItem call, because the thumbnails
     * branch asks it whether thumbnails exist.
     */
    private ThumbnailUtilities thumbNailUtils=new ThumbnailUtilities();



    /**
     * Image names are matched to titles and descriptions by position only. The array holds 28
     * names, so more than 28 titles makes prepareHelpData throw ArrayIndexOutOfBoundsException.
     * Reordering either side pairs a card with the wrong picture.
     */
    String[] myImageList = new String[]{"highlight_help.png", "note_help.png", "read_help.png", "define_help.png", "google_help.png", "wikipedia_help.png", "bookmarks_help.png",
    "thumbnail_help.png", "add_note_help.png", "toc_help.png", "resources_help.png", "assessment_help.png", "my_notes_help.png","collaboration_help.png","go_to_page_help.png","search_help.png",
            "drawing_tool_help.png", "drawing_pen_tool_help.png", "highlights_help.png", "drawing_eraser_tool_help.png", "drawing_eraser_drag_help.png", "drawing_eraser_all_help.png",
    "audio_recording_help.png","setting_help.png","smil_help.png","tts_help.png","expand.png","expand.png"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_help_gridview);

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(AppUtil.getStringResourceByName(R.string.title_activity_reader_help), true);

        /******To msg toolbar childs to accessibilty*******/
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The try covers only building and posting the task. An exception thrown later inside
        // run() on the main thread is not caught here.
        try{
            Runnable task = new Runnable() {
                public void run()
                {
                    // Children 0 and 1 cover the title text and the navigation button in either
                    // order. getChildAt returns null past the child count, and instanceof is false
                    // for null, so a missing child or one of another type is left untouched.
                    View firstChild = toolbar.getChildAt(0);
                    View secondChild = toolbar.getChildAt(1);
                    if(firstChild instanceof AppCompatTextView) {
                        firstChild.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }else if(firstChild instanceof AppCompatImageButton){
                        firstChild.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                    if(secondChild instanceof AppCompatTextView) {
                        secondChild.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }else if(secondChild instanceof AppCompatImageButton){
                        secondChild.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                }
            };

            // Runs once, one second after onCreate, on the main thread.
            toolbar.postDelayed(task, 1000);

         }catch(Exception e){
            e.printStackTrace();
        }
        // Null when the theme has no "Header" entry. The null then fails inside the try below and
        // takes the fallback colour.
        ThemeItem headerThemeItem=ReaderThemeParser.themeDict.get("Header");

        try{
            String headerBackgroundColor=headerThemeItem.getBackgroundColor().getNormalColor();
            // Color.parseColor throws IllegalArgumentException on an unrecognised colour string,
            // which also falls through to the catch.
            toolbar.setBackground(new ColorDrawable(Color.parseColor(headerBackgroundColor)));


        }catch (Exception ex)
        {
            ex.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));

        }
        // These must be loaded before init(), because init calls prepareHelpData, which loops over
        // them. titles sets the loop length, so descriptions needs at least as many entries.
        titles = getResources().getStringArray(R.array.reader_help_title);
        descriptions = getResources().getStringArray(R.array.reader_help_description);
        init();
        helpImagesWithThemeMaping();
        // Drop entries that were added without a title
        for(int i=0;i<mList.size();i++)
        {
            if(mList.get(i).getHelpTitle()==null)
            {
                mList.remove(i);
            }
        }
        // The adapter receives mList itself, after filtering, so its order is the resource order
        // minus the cards that were skipped.
        adapter = new ReaderHelpAdapter(this, mList);
        gridView.setAdapter(adapter);
    }

    public void init() {
        gridView = (GridView) findViewById(R.id.grid_view);
        // The theme id is only read and logged here. Nothing else in this class uses it.
        readerThemeID=getIntent().getStringExtra("readerThemeID");
        AppLogs.e("+++++++ ReaderThemeID +++++++ :: "+readerThemeID);
        // Devices flagged portrait-only get a single column. Others get two columns, with 30
        // pixels of vertical spacing between rows.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
            gridView.setVerticalSpacing(30);
        }
        prepareHelpData();
    }
    private void helpImagesWithThemeMaping()
    {
    }
    private void prepareHelpData() {

        // Prepares the thumbnail helper against the reader activity so that isThumbnailsExist can
        // answer inside the loop.
        thumbNailUtils.initialize(ReaderLaunchActivity.readerLaunchActivity);

        // Each index makes one call. For example, i = 3 passes titles[3], descriptions[3] and
        // "define_help.png".
        for(int i =0;i<titles.length;i++)
        {
            addHelpItem(titles[i],descriptions[i],myImageList[i]);
        }
    }

    /**
     * Compares helpTitle case-insensitively with one localised resource string per branch. Each
     * feature flag sits in the same else-if test as the title match, so when a feature is off the
     * title falls through to later branches; if none matches, nothing is added. A matched branch
     * can still add nothing when its inner check fails.
     */
    public void addHelpItem(String helpTitle, String helpDescription, String imagePath) {
        ReaderHelpModel model = new ReaderHelpModel();

        if (helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_highlight)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderCreateHighlightVisible())
        {
            // The content type is trimmed and compared ignoring case, so " imagebased " also
            // suppresses the card. The Note, Read, Define, Google, Wikipedia and second Read Aloud
            // branches repeat this check.
            if(!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Note)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderCreateNoteVisible())
        {
            if(!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }
        }else if(ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isToggleButtonEnable() && helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_ToggleButton)))
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Read)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isTextToSpeechVisible())
        {
            if(!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
            }
            // Unlike its neighbours, this branch adds the model even for image-based books. In
            // that case the model has no title, description or image, and it relies on the
            // null-title pass in onCreate.
            mList.add(model);
        } else if (helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Define)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isDefineVisible())
        {
            if(!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Google)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isGoogleVisible())
        {
            if(!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Wikipedia)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isWikipediaVisible())
        {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_OnPageBookmark)) )
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_AllPages)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isThumbnailVisible() && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            // Fixed-layout books only, and only when thumbnail images were found by
            // thumbNailUtils.
            if(thumbNailUtils.isThumbnailsExist())
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_AddNote)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderOnTapNoteVisible() && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Contents)) && ReaderLaunchActivity.readerLaunchActivity.tocJSONArray.length()>0)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Assessment)) && TenantSettingsManager.getInstance().isAssessmentVisible())
        {
            // Only shown when the book has assessment data
            if(ReaderLaunchActivity.readerLaunchActivity.assessmentData.size() > 0)
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Collaboration)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()))
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_GoToPage)) &&  !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Search))  && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderSearchVisible())
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Settings)))
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            // For reflowable books, the resource description is replaced by a fixed English
            // sentence about hotspot visibility. Fixed-layout books keep the resource text.
            if(ReaderLaunchActivity.readerLaunchActivity.isReflowable)
            {
                model.setHelpDescription("Tap this icon on the top panel and change the hotspot visibility within the page.");
            }
            else
            {
                model.setHelpDescription(helpDescription);
            }
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Resources)))
        {
            // Shown when any one of the assessment, resource or teacher resource lists has
            // entries. Only when all three are empty is the card skipped.
            if(ReaderLaunchActivity.readerLaunchActivity.assessmentData.size() != 0 || ReaderLaunchActivity.readerLaunchActivity.listTitleData.size() != 0 || ReaderLaunchActivity.readerLaunchActivity.teacherListTitleData.size() != 0)
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);

            }

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_MyNotes)) )
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_RecordAudio)) )
        {
            // Needs the tenant audio-recording flag and a student, individual user or individual
            // learner login. Teachers never get this card.
            if(ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isAudioRecordingVisible() && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isIndividualLearner()))
            {
                model.setHelpTitle(helpTitle);
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }
        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_ReadAloud1)) && nativeReaderDatabaseHandler.isSMILPresent(ReaderLaunchActivity.readerLaunchActivity.productID))
        {
            model.setHelpTitle(helpTitle.replace("Read Aloud1","Read Aloud")); // Set the title from Read Aloud1 to Read Aloud
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_ReadAloud2)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isTextToSpeechVisible())
        {
            // The second Read Aloud variant needs text-to-speech enabled, a fixed-layout book and
            // a content type other than image-based.
            if(!(ReaderLaunchActivity.readerLaunchActivity.isReflowable) && !ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased"))
            {
                model.setHelpTitle(helpTitle.replace("Read Aloud2","Read Aloud")); // Set the title from Read Aloud2 to Read Aloud
                model.setHelpDescription(helpDescription);
                model.setImagePath(imagePath);
                mList.add(model);
            }


        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_DrawingTool)) &&  ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isDrawingToolVisible() && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {

            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);
            // Lets the drawing sub-tool cards that follow pass their isHelpDrawingToolEnables
            // test. This flag is never reset, and each activity instance starts with it false.
            isHelpDrawingToolEnables=true;


        }else if(isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_PenTool)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Highlighter)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Eraser)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_EraserDrag)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_EraserAll)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }else if(helpTitle.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_TextSettings)) && ReaderLaunchActivity.readerLaunchActivity.isReflowable)
        {
            model.setHelpTitle(helpTitle);
            model.setHelpDescription(helpDescription);
            model.setImagePath(imagePath);
            mList.add(model);

        }
    }
}
