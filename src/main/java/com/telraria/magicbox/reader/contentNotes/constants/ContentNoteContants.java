/*
 * Holds integer codes for content note types and for activity request codes, plus regular
 * expressions that find note markup in HTML. The patterns match anchors or divs marked
 * data-type="collaborationNote" and anchors marked data-type="recording". The private constructor
 * stops instances being created.
 */
package com.telraria.magicbox.reader.contentNotes.constants;

public class ContentNoteContants
{
    public static final int CONTENT_NOTE_TYPE_VIDEO = 1;
    public static final int CONTENT_NOTE_TYPE_AUDIO = 2;
    public static final int CONTENT_NOTE_TYPE_IMAGE = 3;
    public static final int CONTENT_NOTE_TYPE_LINK = 4;
    public static final int CONTENT_NOTE_TYPE_TEXT = 5;
    public static final int CONTENT_NOTE_TYPE_DOCUMENT = 6;
    /**
     * The type codes (1 to 6, 9 and 11) and the request codes (7, 8, 10 and 12) use different
     * values.
     */
    public static final int CONTENT_NOTE_TYPE_PRODUCT_LINK = 11;
    public static final int CONTENT_NOTE_TYPE_TEACHER_RECORDING=9;


    public static final int REQUEST_CODE_CONTENT_NOTE_LINK = 7;
    public static final int REQUEST_CODE_CONTENT_NOTE_IMAGE = 8;
    public static final int REQUEST_CODE_CONTENT_NOTE_VIDEO = 10;
    public static final int REQUEST_CODE_CONTENT_NOTE_PRODUCT_LINK = 12;

    /**
     * Each [\s\S] matches exactly one character, so the attributes must appear in this order with
     * single separators. The final lazy +? stops at the first closing tag.
     */
    public static final String CONTENT_NOTE_REG_EX_TEXT_NOTE = "(?i)<a[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]href=\"[#a-zA-Z0-9]*\"[\\s\\S]id=\".+?\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</a>";
    public static final String CONTENT_NOTE_REG_EX_NON_TEXT_NOTE = "(?i)<div[\\s\\S]id=\"[a-zA-Z0-9]*\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</div>";
    public static final String CONTENT_NOTE_REG_EX_TEACHER_REC="(?i)<a[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]data-type=\"recording\"[\\s\\S]+?</a>";


    private ContentNoteContants()
    {

    }
}
