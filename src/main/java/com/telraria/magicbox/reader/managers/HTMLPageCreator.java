/*
 * Builds the HTML strings that the reader's web views load for book pages. For fixed-layout books
 * it builds single-page and two-page host documents that hold empty iframes, plus per-page
 * documents built from each fragment's stored XHTML; separate builders produce the reflowable and
 * neat-page variants. Host pages give their iframes one-based ids and onload calls (pageIndex+1 on
 * the left, pageIndex+2 on the right), and getPage1HTML and getPage2HTML take a page number on
 * that same scale. Page documents get support scripts injected before </head>, and bodyLoaded
 * callbacks and hotspot markup before </body>. The static flags ReaderConstants.isShowHotspots and
 * ReaderLaunchActivity.pageViewMode, and the tenant settings singletons, are read on every call.
 * Content-note rewriting also stores note data on the activity's current fragment as a side
 * effect.
 */
package com.telraria.magicbox.reader.managers;

import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.handlers.ContentNotesHTMLHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.utils.ThumbnailUtilities;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HTMLPageCreator {
    public static String onClickRemovalScript = additionalSupportScript() +"<script>\n" +
            "$(document).ready(function(){\n" +
            "   var aTag = $('a');\n" +
            "   for(var i=0; i<aTag.length;i++){\n" +
            "     var onclk = $(aTag[i]).attr('onclick');\n" +
            "var hrf = $(aTag[i]).attr('href');\n" +
            "console.log(hrf);" +
            "$(aTag[i]).each(function() {\n" +
            "    if (this.href.indexOf('http') != -1) {\n" +
            "        $(aTag[i]).attr('target', '_blank');\n" +
            "    }\n" +
            "    if (this.href.indexOf('simulation') != -1) {\n" +
            "        $(aTag[i]).attr('target', '');\n" +
            "    }\n" +
            "    if (this.href.indexOf('.html') != -1) {\n" +
            "        $(aTag[i]).attr('target', '');\n" +
            "    }\n" +
            "});\n" +
            " if(onclk != null) {if(onclk.includes(\"window.open(\") && hrf.includes(\"void(0)\")) {\n" +
            "     var splitted = onclk.split(\"window.open('\");\n" +
            "     $(aTag[i]).attr('href',splitted[1].split(\"')\")[0]);\n" +
            "    $(aTag[i]).attr('onclick','').unbind('click');\n" +
            "    }\n" +
            "}\n" +
            "   }\n" +
            "});\n" +
            "</script>\n"+
            "<script>\n$(document).ready(function(){\n" +
            "   var divTag = $('div');\n" +
            "   for(var i=0; i<divTag.length;i++){\n" +
            "     var onclk = $(divTag[i]).attr('data-toggle');\n" +
            " if(onclk != null) {" +
            "$(divTag[i]).each(function() {\n" +
            "   $(this).bind(\"click\", function () {\n" +
            "       parent.disableBars();\n" +
            "    });\n" +
            "});" +
            "}\n" +
            "   }\n" +
            "});\n" +
            "</script>\n";


    /**
     * Returns the jQuery script tag only when the tenant UI flag is enabled, otherwise an empty
     * string, and logs the result on every call.
     */
    public static String additionalSupportScript() {
        String additionalScript = "";
        if (TenantUIManager.getInstance().isSupportScriptEnable()) {
            additionalScript = "<script src='file:///android_asset/Support/jquery.min.js'></script>";
        }
        AppLogs.e("support "+additionalScript);
        return additionalScript;
    }

    public static boolean isTwoPageView(ReaderLaunchActivity readerAct) {
        // Because && binds tighter than ||, mode 2 always means two pages and mode 0 means two
        // pages only in landscape. Every other mode, or mode 0 in portrait, means a single page.
        return ReaderLaunchActivity.pageViewMode == 2 || ReaderLaunchActivity.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getScreenShotName(String thumnailName, ReaderLaunchActivity readerAct) {
        // An empty name comes back unchanged, without touching the thumbnail utilities.
        if (thumnailName.isEmpty()) {
            return thumnailName;
        }
        // The regex removes every backslash, so an escaped "img\/p1.png" becomes "img/p1.png".
        String thumbName = thumnailName.replaceAll("\\\\", "");
        ThumbnailUtilities thumbNailUtilities = readerAct.getThumbNailUtils();
        String thumbnailFolderName = thumbNailUtilities.getThumbNailFolderName();
        String thumbNailExtension = thumbNailUtilities.getThumbNailExtension();
        // Swaps the extension after the last dot: with folder "thumbs/" and extension ".jpg",
        // "img/p1.png" becomes "thumbs/img/p1.jpg". A name needs a dot here, since lastIndexOf
        // returns -1 without one and substring then throws.
        return thumbnailFolderName + thumbName.substring(0, thumbName.lastIndexOf(".")) + thumbNailExtension;
    }

    /**
     * Host page for one fixed-layout page. The iframe starts with an empty src and hidden; its
     * onload calls loadPage1 with the one-based page number, and its id is "iframe" plus that
     * number. For example, pageIndex 4 gives id iframe5. When collaboration is visible, the body
     * also gets an Angular controller, a popup-loader element and a webviewLoaded call.
     */
    public static String getSinglePageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFragment) {
        // Root of the locally downloaded player assets inside the app's external Downloads files
        // directory; every asset URL below is built from it.
        String nucleiBasePath = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/nuclei_player/";

        Boolean isCollaborationVisible = TenantSettingsManager.getInstance().isCollaborationVisible();
        Boolean isHotspotShow = ReaderConstants.isShowHotspots;
        readerAct.bookInfoData.getContentImageType();

        String nativeStylesAndScripts = "<link rel='stylesheet' href='"+nucleiBasePath+"native/styles/native-vendor.css'/>" +
                "<link rel='stylesheet' href='"+nucleiBasePath+"native/styles/native.css'/>" +
                "<script src='"+nucleiBasePath+"native/scripts/native-vendor.js'></script>" +
                "<script src='"+nucleiBasePath+"native/scripts/native.js'></script>";

        // Passes the one-based page number, the same number used for the iframe id.
        String webViewLoadedScript = "<script>webviewLoaded("+(readerFragment.pageIndex+1)+");</script>";


        // loadMetaScaling runs on body load. It pins html, body and the first iframe to the page's
        // native pixel size, then adds a viewport meta whose initial and minimum scale is window
        // height divided by page height. For example, a 1024px-tall page in a 2048px-tall window
        // gets scale 2, so the page fits vertically. The X scale is only logged.
        return "<!DOCTYPE html> <html><head>" +
                "<script>" +
                "function loadMetaScaling() {var width = window.outerWidth;" +
                "var height = window.outerHeight;" +
                "console.log(width,'width',height);" +
                "var pageXScale = width/" + readerFragment.contentInfo.getPageWidth() + ";" +
                "var pageYScale = height/" + readerFragment.contentInfo.getPageHeight() + ";" +
                "console.log(pageXScale,'Scale',pageYScale);" +
                "document.getElementsByTagName('html')[0].style.width='" + readerFragment.contentInfo.getPageWidth() + "px';" +
                "document.getElementsByTagName('html')[0].style.height='" +  readerFragment.contentInfo.getPageHeight() + "px';" +
                "document.getElementsByTagName('body')[0].style.width='" + readerFragment.contentInfo.getPageWidth() + "px';" +
                "document.getElementsByTagName('body')[0].style.height='" + readerFragment.contentInfo.getPageHeight() + "px';" +
                "document.getElementsByTagName('iframe')[0].style.width='" + readerFragment.contentInfo.getPageWidth() + "px';" +
                "document.getElementsByTagName('iframe')[0].style.height='" + readerFragment.contentInfo.getPageHeight() + "px';" +
                "var meta = document.createElement('meta');" +
                "meta.setAttribute('name', 'viewport');" +
                "meta.setAttribute('content', 'initial-scale='+pageYScale+', width=" + readerFragment.contentInfo.getPageWidth() +
                ", height=" + readerFragment.contentInfo.getPageHeight() + ", minimum-scale='+pageYScale+', maximum-scale=3');" +
                "document.getElementsByTagName('head')[0].appendChild(meta);}" +
                "</script>" +
                "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>" +
                (isHotspotShow ? "<script src='file:///android_asset/Support/AnnotationSupportReflowable.js'></script>" : "") +
                "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                "<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></script>" + (!isCollaborationVisible? "" : nativeStylesAndScripts) +
                "<style>" +
                "html{width:100%; height:100%; position:absolute;}" +
                "body{margin:0px; padding:0px; width:100%; height:100%;}" +
                "iframe{margin:0px; padding:0px;  width:100%; height:100%;  visibility: hidden;} " +
                "</style>" +
                "</head>" +
                (isCollaborationVisible? "<body onload=\"loadMetaScaling()\" ng-controller='MainController as main'><popup-loader></popup-loader>" : "<body onload=\"loadMetaScaling()\">") +
                "<iframe src=\"\" onload=\"loadPage1(" + (readerFragment.pageIndex+1) + ")\" id=\"iframe" + (readerFragment.pageIndex+1) + "\" frameBorder=\"0\" allowfullscreen scrolling=\"" + (AppUtil.isChromebookEnvironment() ? "yes" : "no") + "\" style=\"visibility: hidden;\"> </iframe>"
                + (!isCollaborationVisible? "" : webViewLoadedScript) +
                "</body>" +
                "</html>";
    }

    /**
     * Host page for a reflowable chapter. It uses a fixed device-width viewport with zooming
     * turned off, and has no drawing-tool or collaboration assets. It loads through the same
     * loadPage1 iframe convention as the fixed-layout host, and a script after the body calls
     * parent.chapterLoaded() once the document is parsed.
     */
    public static String getSinglePageHTMLReflowable(ReaderLaunchActivity readerAct, ReaderFragment readerFragment) {


        Boolean isHotspotShow = ReaderConstants.isShowHotspots;
        readerAct.bookInfoData.getContentImageType();


        return "<!DOCTYPE html> <html><head>" +
                "<script>" +
                "function loadMetaScaling() {" +
                "var meta = document.createElement('meta');" +
                "meta.setAttribute('name', 'viewport');" +
                "meta.setAttribute('content', 'width=device-width, user-scalable=0, maximum-scale=1');" +
                "document.getElementsByTagName('head')[0].appendChild(meta);}" +
                "</script>" +
                (isHotspotShow ? "<script src='file:///android_asset/Support/AnnotationSupportReflowable.js'></script>" : "") +
                "<script src='file:///android_asset/Support/ReflowableSupport.js'></script>" +
                "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                "<style>" +
                "html{width:100%; height:100%; position:absolute;}" +
                "body{margin:0px; padding:0px; width:100%; overflow: hidden;}" +
                "iframe{margin:0px; padding:0px;  width:100%; visibility: hidden;} " +
                "</style>" +
                "</head>" +
                "<body onload=\"loadMetaScaling()\">" +
                "<iframe src=\"\" onload=\"loadPage1(" + (readerFragment.pageIndex+1) + ")\" id=\"iframe" + (readerFragment.pageIndex+1) + "\" frameBorder=\"0\"  scrolling=\"" + (AppUtil.isChromebookEnvironment() ? "yes" : "no") + "\" style=\"visibility: hidden;\" > </iframe>" +
                "</body>" +
                "<script>" +
                "parent.chapterLoaded();" +
                "</script>" +
                "</html>";
    }

    /**
     * Builds the neat-page document straight from the fragment's XHTML rather than a host page.
     * Content notes are rewritten first, support scripts and the anchor script go in before
     * </head>, and a bodyLoaded call that reports neatPageLoaded(pageIndex+1, 1) goes before
     * </body>.
     */
    public static String getNeatPageHTML(final ReaderLaunchActivity readerAct, final ReaderFragment readerFragment)  {
        String htmlCont = readerFragment.contentInfo.getHtmlContent();
        // Also attaches the collected content-note data to the activity's current fragment.
        htmlCont = resetContentNotes(htmlCont, readerAct);

        String nucleiBasePath = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/nuclei_player/";

        String nativeStylesAndScripts = "<link rel='stylesheet' href='"+nucleiBasePath+"native/styles/native-vendor.css'/>" +
                "<link rel='stylesheet' href='"+nucleiBasePath+"native/styles/native.css'/>" +
                "<script src='"+nucleiBasePath+"native/scripts/native-vendor.js'></script>" +
                "<script src='"+nucleiBasePath+"native/scripts/native.js'></script>";

        String injectionContentInfo = "<script>function bodyLoaded(){neatPageLoaded("+ (readerFragment.pageIndex+1) +",1);}\n" +
                "function contentNoteHandler(id){ parent.contentNoteHandler(id);}</script>\n" +
                "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>" +
                "<script src='file:///android_asset/Support/AnnotationSupportReflowable.js'></script>" +
                "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                "<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></script>"+(!TenantSettingsManager.getInstance().isCollaborationVisible()? "" : nativeStylesAndScripts)
                +onClickRemovalScript;
        // Every anchor with class trn_link opens in a new target.
        String htmlStr = htmlCont.replace("class=\"trn_link\"", "class=\"trn_link\" target=\"_blank\" ");
        // String.replace swaps every occurrence, so a document with more than one closing head tag
        // would receive the scripts more than once.
        htmlStr = htmlStr.replace("</head>", injectionContentInfo+"</head>");
        // Runs before the div wrap below, so this call ends up inside the wrapper div.
        htmlStr = htmlStr.replace("</body>", "<script>bodyLoaded();</script></body>");

        String setDivDimensions = "<div style=\"overflow:hidden; width:" + readerFragment.contentInfo.getPageWidth() + "px; height:" + readerFragment.contentInfo.getPageHeight() + "px; padding: 0px;  margin: 0px;\">";
        // The non-greedy [\s\S] patterns match across newlines. Group 1 keeps the body attributes
        // and group 2 the content, which is wrapped in a page-sized div with overflow hidden. For
        // example, <body class="x"><p>a</p></body> becomes <body  class="x"><div
        // ...><p>a</p></div></body>.
        htmlStr = htmlStr.replaceAll("<body([\\s\\S]*?)>([\\s\\S]*?)(</body>)", "<body $1>" + setDivDimensions + "$2</div></body>");
        return htmlStr;
    }

    /**
     * Builds the chapter document for the activity's current fragment. Viewport, margin, color and
     * optional font-size styles go into the head, and the body content is wrapped in two nested
     * sections with ids setColumnDimensions and setMarginAndFont. Any exception, including a
     * document without a body tag, makes the method return an empty string.
     */
    public static String getReflowableChapterHTML(final ReaderLaunchActivity readerAct) {
        try {

            // White background and black text stay in effect unless the user-setting check below
            // passes.
            String bgColor = "#FFFFFF";
            String textColor = "#000000";
            ReaderFragment currentFragment = readerAct.getCurrentFragment();

            Boolean isHotspotShow = ReaderConstants.isShowHotspots;

            if (readerAct.userSettingInfo.getBGColor() instanceof String && readerAct.userSettingInfo.getTextColor().length() > 0) {
                textColor = readerAct.userSettingInfo.getTextColor();
                bgColor = readerAct.userSettingInfo.getBGColor();
            }

            Log.d("check", "selected bgColor :" + bgColor + "and textColor :" + textColor + "in HTMLPageCreator");

            String colorContInfo, metaANDmarginContInfo;

            // The portrait_only boolean resource picks 10px side margins; otherwise 30px is used.
            // The remaining rules are the same in both branches.
            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                metaANDmarginContInfo = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>" +

                        "<style type=\"text/css\">#setMarginAndFont" +
                        "{margin-left:10px;margin-right:10px;margin-top:20px;}" +
                        " body{margin:0px !important; " +
                        "padding:0px !important; " +
                        "text-align:justify;}" +
                        " #setColumnDimensions{ -webkit-column-gap: 0px; -moz-column-gap: 0px; column-gap: 0px; margin-top:20px;}" +
                        " #setMarginAndFont{padding:20px; word-wrap:break-word}" +
                        "</style>";
            } else {

                metaANDmarginContInfo = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>" +
                        "<style type=\"text/css\">#setMarginAndFont" +
                        "{margin-left:30px;margin-right:30px;margin-top:20px;}" +
                        " body{margin:0px !important; " +
                        "padding:0px !important; text-align:justify;}" +
                        " #setColumnDimensions{ -webkit-column-gap: 0px; -moz-column-gap: 0px; column-gap: 0px; margin-top:20px;}" +
                        " #setMarginAndFont{padding:20px; word-wrap:break-word}" +
                        "</style>";
            }

            colorContInfo = "<style>body{ color : " + textColor + "; background-color: " + bgColor + "; }</style>";

            String injectionContentInfo = metaANDmarginContInfo + colorContInfo;

            // The check looks at the stored font-size string, but the emitted em value comes from
            // readerAct.chapterFontSize.
            if (readerAct.userSettingInfo.getFontSize() != null && readerAct.userSettingInfo.getFontSize().length() > 0) {
                Log.i("check1....", "readerAct.userSettingInfo.getFontSize().length().." + readerAct.userSettingInfo.getFontSize().length());
                String contentTextSize = "<style>#setMarginAndFont" +
                        " { font-size : " + readerAct.chapterFontSize +
                        "em;}</style>";
                injectionContentInfo+=contentTextSize;
            }

            String htmlStr = currentFragment.contentInfo.getHtmlContent();
            // Reflowable support scripts load ahead of the injected styles. The annotation script
            // is added later, at the end of the body.
            htmlStr = htmlStr.replace("</head>", "<script src='file:///android_asset/Support/ReflowableSupport.js'></script><script src='file:///android_asset/Support/CFISupport.js'></script><script src='file:///android_asset/Support/SearchSupport.js'></script><script src='file:///android_asset/Support/SMILSupport.js'></script>" + injectionContentInfo + "</head>");
            // Wrap the body content in the column and margin sections right after the opening body tag
            StringBuffer buffer = new StringBuffer();
            // Lower-casing only the copy used for searching finds <BODY as well, while the
            // original casing is kept in the output.
            int bodyIndex = htmlStr.toLowerCase().indexOf("<body");
            String start = htmlStr.substring(0, bodyIndex);
            buffer.append(start);

            String rem = htmlStr.substring(bodyIndex);
            // The opening body tag ends at the first '>' after "<body", so its attributes are kept
            // whole.
            start = rem.substring(0, rem.indexOf(">") + 1);
            buffer.append(start);
            // The buffer now holds an exact prefix of htmlStr, so its length is the offset where
            // the body content starts.
            int count = buffer.length();

            buffer.append("<section id=\"setColumnDimensions\" class=\"anno2\"><section id=\"setMarginAndFont\" class=\"anno2\">").append(htmlStr.substring(count));
            String endTag = "</section></section>";
            // The sections close just before </body>, followed by the annotation script. The
            // chapterLoaded call is placed after </body> so it runs once the body is parsed.
            return buffer.toString().replace("</body>", endTag + "<script src='file:///android_asset/Support/AnnotationSupportReflowable.js'></script></body><script>parent.chapterLoaded();</script>");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //  Builds the two-page spread with one iframe per page
    public static String getTwoPageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFragment) {


        // Host page for a two-page spread: a mainDiv holding leftDiv and rightDiv, each with one
        // iframe.
        String nucleiBasePath = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/nuclei_player/";

        String nativeStylesAndScripts = "<link rel='stylesheet' href='"+nucleiBasePath+"native/styles/native-vendor.css'/>" +
                "<link rel='stylesheet' href='"+nucleiBasePath+"native/styles/native.css'/>" +
                "<script src='"+nucleiBasePath+"native/scripts/native-vendor.js'></script>" +
                "<script src='"+nucleiBasePath+"native/scripts/native.js'></script>";

        Boolean isHotspotShow = ReaderConstants.isShowHotspots;
        int pageWidth , pageHeight;

        // If the left slot has no content, the right page's size is used, so both iframes share
        // one size. Casting to int truncates, so 768.6 becomes 768.
        if (readerFragment.contentInfo != null) {
            pageWidth = (int) readerFragment.contentInfo.getPageWidth();
            pageHeight = (int) readerFragment.contentInfo.getPageHeight();
        } else {
            pageWidth = (int) readerFragment.contentInfo2.getPageWidth();
            pageHeight = (int) readerFragment.contentInfo2.getPageHeight();
        }

        // Uses the left page's one-based number, even though the spread shows two pages.
        String webViewLoadedScript = "<script>webviewLoaded("+(readerFragment.pageIndex+1)+");</script>";

        // Each page gets half the window width. pageXScale is that half width divided by page
        // width, reduced by 1%. For example, a 2048px window with 1024px pages gives 0.99. html,
        // body and mainDiv become twice the page width, and each iframe is one page wide. The left
        // iframe loads page pageIndex+1 through loadPage1, the right one pageIndex+2 through
        // loadPage2.
        return
                "<!DOCTYPE html>" +
                        " <html>" +
                        "<head>" +
                        "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>" +
                        (isHotspotShow ? "<script src='file:///android_asset/Support/AnnotationSupportReflowable.js'></script>" : "") +
                        "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                        "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                        "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                        "<script src='file:///android_asset/Support/DrawingToolSupportTwo.js'></script>" +
                        "<script>" +
                        "function loadMetaScaling() {var width = window.outerWidth/2;" +
                        "var height = window.outerHeight;" +
                        "console.log(width,'width',height);" +
                        "var pageXScale = width/" + pageWidth + ";" +
                        "pageXScale = 0.99*pageXScale;" +
                        "var pageYScale = height/" + pageHeight + ";" +
                        "console.log(pageXScale,'Scale',pageYScale);" +
                        "document.getElementsByTagName('html')[0].style.width='" + (2 * pageWidth) + "px';" +
                        "document.getElementsByTagName('html')[0].style.height='" + pageHeight + "px';" +
                        "document.getElementsByTagName('body')[0].style.width='" + (2 * pageWidth) + "px';" +
                        "document.getElementsByTagName('body')[0].style.height='" + pageHeight + "px';" +
                        "document.getElementsByTagName('iframe')[0].style.width='" + (pageWidth) + "px';" +
                        "document.getElementsByTagName('iframe')[0].style.height='" + (pageHeight) + "px';" +
                        "document.getElementsByTagName('iframe')[1].style.width='" + (pageWidth) + "px';" +
                        "document.getElementsByTagName('iframe')[1].style.height='" + (pageHeight) + "px';" +
                        "document.getElementById('mainDiv').style.width='" + (2 * pageWidth) + "px';" +
                        "document.getElementById('mainDiv').style.height='" + pageHeight + "px';" +
                        "document.getElementById('leftDiv').style.width='50%';" +
                        "document.getElementById('leftDiv').style.height='" + pageHeight + "px';" +
                        "document.getElementById('rightDiv').style.width='50%';" +
                        "document.getElementById('rightDiv').style.height='" + pageHeight + "px';" +
                        "var meta = document.createElement('meta');" +
                        "meta.setAttribute('name', 'viewport');" +
                        "meta.setAttribute('content', 'initial-scale='+pageXScale+', width=device-width, height= device-height, minimum-scale='+pageXScale+', maximum-scale=3');" +
                        "document.getElementsByTagName('head')[0].appendChild(meta);}" +
                        "</script>" + (!TenantSettingsManager.getInstance().isCollaborationVisible()? "" : nativeStylesAndScripts) +
                        "<style>" +
                        "html{width:100%; height:100%;}" +
                        "#leftDiv{display:inline-block;}" +
                        "#rightDiv{display:inline-block;}" +
                        "</style>" +
                        "</head>" +
                        (TenantSettingsManager.getInstance().isCollaborationVisible()? "<body onload=\"loadMetaScaling()\" ng-controller='MainController as main'><popup-loader></popup-loader>" : "<body onload=\"loadMetaScaling()\">") +
                        "<body style=\"visibility: hidden;\">" +
                        "<div id = \"mainDiv\">" +
                        "<div id = \"leftDiv\">" +
                        "<iframe src=\"\" onload=\"loadPage1(" + (readerFragment.pageIndex+1) + ")\" allowfullscreen id=\"iframe" + (readerFragment.pageIndex+1) + "\" frameBorder=\"0\" scrolling=\"no\"  style=\"visibility: visible;\"> </iframe>" +
                        "</div>" +
                        "<div id = \"rightDiv\">" +
                        "<iframe src=\"\" onload=\"loadPage2(" + (readerFragment.pageIndex+2) + ")\" allowfullscreen id=\"iframe" + (readerFragment.pageIndex+2) + "\" frameBorder=\"0\" scrolling=\"no\" style=\" visibility: visible;\" ></iframe>" +
                        "</div>" +
                        "</div>" + (!TenantSettingsManager.getInstance().isCollaborationVisible()? "" : webViewLoadedScript) +
                        "</body>" +
                        "</html>";
    }

    /**
     * Builds the document for the left or single iframe. pageNo is the one-based number from the
     * host page, so pageNo-1 is the fragment's zero-based page index before getCorrectedPageIndex
     * adjusts it.
     */
    public static String getPage1HTML(final ReaderLaunchActivity readerAct, int pageNo) {

        int index = readerAct.getCorrectedPageIndex(pageNo-1);

        ReaderFragment readerFragment = readerAct.adapter.getFragment(index);
        // Falls back to the right page's size when the left slot is empty, so the placeholder
        // still gets real dimensions.
        double pageWidth = (readerFragment.contentInfo != null ? readerFragment.contentInfo : readerFragment.contentInfo2).getPageWidth();
        double pageHeight = (readerFragment.contentInfo != null ? readerFragment.contentInfo : readerFragment.contentInfo2).getPageHeight();
        String htmlStr;
        // Empty left slot: a minimal document that only reports size with multiplier 1, so the
        // host page can still style the frame.
        if (readerFragment.contentInfo == null) {
            String injectionContentInfo = "<script>function bodyLoaded(){parent.setStyleOnPage1(" + (readerFragment.pageIndex+1) + "," + pageWidth + "," + pageHeight + ",1);}</script>"+onClickRemovalScript;
            htmlStr = "<html><head>" + injectionContentInfo + "</head><body></body><script>bodyLoaded();</script></html>";
        } else {
            String htmlCont = readerFragment.contentInfo.getHtmlContent();
            htmlCont = resetContentNotes(htmlCont, readerAct);

            String nucleiBasePath = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/nuclei_player/";

            String nucleiStylesAndScripts = "<link rel='stylesheet' href='"+nucleiBasePath+"nucleiclient/styles/nuclei-lib.css'/>" +
                    "<link rel='stylesheet' href='"+nucleiBasePath+"nucleiclient/styles/nuclei.css'/>" +
                    "<script src='"+nucleiBasePath+"nucleiclient/scripts/nuclei-lib.js' ></script>" +
                    "<script src='"+nucleiBasePath+"nucleiclient/scripts/nuclei.js'  ></script>";

            // setStyleOnPage1 gets the page number, native width and height, and the content's
            // data multiplier.
            String injectionContentInfo = "<script>function bodyLoaded(){parent.setStyleOnPage1(" + (readerFragment.pageIndex+1) + "," + pageWidth + "," + pageHeight + ","+readerFragment.contentInfo.getDataMultiplier()+");}\n" +
                    "function contentNoteHandler(id){ parent.contentNoteHandler(id);}</script>\n" +
                            (!TenantSettingsManager.getInstance().isCollaborationVisible()? "" : nucleiStylesAndScripts)
                            +onClickRemovalScript;
            htmlStr = htmlCont.replace("</head>", injectionContentInfo+"</head>");
            // Assessments are looked up by one-based page (pageIndex+1), while the quiz lookup
            // takes the zero-based pageIndex as a spine-list index. For example, pageIndex 4 gives
            // assessment page "5" and spine entry 4. Both hotspot sets come before the bodyLoaded
            // call.
            htmlStr = htmlStr.replace("</body>", prepareAssessmentsData(""+(readerFragment.pageIndex+1),readerAct)+prepareGSEQuizData(readerFragment.contentInfo,""+readerFragment.pageIndex,readerAct)+"<script>bodyLoaded();</script></body>");
        }

        int htmlIndex = 0;
        try {
            htmlIndex = htmlStr.indexOf("<html");
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Drops anything before the first "<html", such as an XML declaration or doctype, so the
       // returned markup starts at the html element.
       htmlStr = htmlStr.substring(htmlIndex);
        return htmlStr;
    }

    /**
     * Resets the non-text, text and teacher recording content notes in the given HTML
     * and stores the collected content note data on the current fragment.
     */
    private static String resetContentNotes(String htmlString, ReaderLaunchActivity readerAct) {
        // One handler instance collects note data across all three passes; its map is handed over
        // at the end.
        ContentNotesHTMLHandler contentNotesHandler = new ContentNotesHTMLHandler();
        // Reads the content-note stylesheet text from the product's folder, under OPS or OEBPS
        // depending on the static isOPSFolder flag, and passes it to every pass.
        String cssPath = AppUtil.getStringFromSDCard(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/content/en/" + readerAct.productID + "/" + (ReaderLaunchActivity.isOPSFolder ? "OPS" : "OEBPS") + "/data/contentnote/contentnote.css");
        // Each pass takes the previous pass's output, in this order: non-text notes, then text
        // notes, then teacher recordings.
        htmlString = contentNotesHandler.resetNonTextContentNotes(htmlString, readerAct, cssPath);
        htmlString = contentNotesHandler.resetTextContentNote(htmlString, readerAct, cssPath);
        htmlString = contentNotesHandler.resetTeacherRecordingContentNote(htmlString, readerAct, cssPath);
        ReaderFragment fragment = readerAct.getCurrentFragment();
        // The data goes to whatever fragment the activity reports as current, not to a fragment
        // passed in.
        fragment.addContentNoteDataBeans(contentNotesHandler.getMapContentNoteData());
        return htmlString;
    }


    /**
     * pageNum must parse as an int, because it indexes spineArrayList. The spine id found there,
     * together with the product id and the page's href, selects quiz positions from the database.
     * Each entry becomes an absolutely positioned icon, and the icons are concatenated in map
     * iteration order.
     */
    public static String prepareGSEQuizData(ContentInfo cont,String pageNum, ReaderLaunchActivity readerAct) {

        String gseQuizFile = "";
        System.out.println(">>>>>>>>>>>>>> quiz spine >>>  "+ readerAct.spineArrayList.get(Integer.parseInt(pageNum)));
        String spineId = readerAct.spineArrayList.get(Integer.parseInt(pageNum));
        Map<String, ContentInfo> assessmentsData = NativeReaderDatabaseHandler.getInstance(readerAct).getQuizDataForPage(readerAct.productID, spineId,cont.href);
        Iterator<Map.Entry<String, ContentInfo>> entries = assessmentsData.entrySet().iterator();
        while (entries.hasNext()) {

            Map.Entry<String, ContentInfo> entry = entries.next();
            String id = entry.getKey();
            ContentInfo quizData = entry.getValue();
            String left = quizData.getLeftMargin();
            String top = quizData.getTopMargin();
            gseQuizFile = gseQuizFile+getGSEQuizHTMLString(id,quizData.getHref(),left,top,readerAct,quizData);
            // Removes each entry as it is used, so the map is empty when the loop ends.
            entries.remove();
        }
        return gseQuizFile;
    }

    public static String getGSEQuizHTMLString(String id, String quizId,String coord_x,String coord_y,ReaderLaunchActivity readerAct,ContentInfo data) {
        // Left and top are inserted as-is, so any CSS unit must already be in the value. A click
        // calls parent.openQuiz with the quiz entry's href. The z-index keeps the icon above page
        // content.
        return "<div id= \""+id+"\" style=\"z-index: 99999; position: absolute; display:block;left: "+coord_x+" ;top: "+coord_y+"; \"onClick=\"parent.openQuiz('" + quizId + "');\"><img src = \""+readerAct.readerThemeParser.getQuizPageIconImage()+"\" style = \"width: auto !important; height: auto !important;\" /></div>";
    }


    /**
     * Looks up assessment hotspots by product and one-based page string. Missing coord_x, coord_y
     * or questionId fields become empty strings through optString rather than throwing. One icon
     * div is built per entry, and each entry is removed once used.
     */
    public static String prepareAssessmentsData(String pageNum, ReaderLaunchActivity readerAct) {
        String assessmentFile = "";
        Map<String, JSONObject> assessmentsData = readerAct.mreadOfflineDBHandler.getAllAssessmentsHotspotData2(readerAct.productID, pageNum);
        Iterator entries = assessmentsData.entrySet().iterator();
        while (entries.hasNext()) {
            JSONObject objAssessment;
            Map.Entry entry = (Map.Entry) entries.next();
            String id = (String) entry.getKey();
            objAssessment = (JSONObject) entry.getValue();
            String coord_x = objAssessment.optString("coord_x", "");
            String coord_y = objAssessment.optString("coord_y", "");
            String questionID = objAssessment.optString("questionId", "");
            assessmentFile = assessmentFile+ getAssessmentHTMLString(id, questionID,coord_x,coord_y,readerAct);
            entries.remove();
        }
        return assessmentFile;
    }

    public static String getAssessmentHTMLString(String assessmentID,String questionID,String coord_x,String coord_y,ReaderLaunchActivity readerAct) {
        String str_html;
        // An empty questionId picks the page-level assessment icon, and any other value picks the
        // question icon. Both cases call parent.assessmentID with both ids.
        if (questionID.equals("")) {
            str_html = "<div id= \"" + assessmentID + "\" style=\"z-index: 99999; position: absolute;left: " + coord_x + "; top: " + coord_y + "; \"onClick=\"parent.assessmentID('" + assessmentID + "','" + questionID + "');\"><img src = \"" + readerAct.readerThemeParser.getAssessmentPageIconImage() + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
        } else {
            str_html = "<div id= \"" + assessmentID + "\" style=\"z-index: 99999; position: absolute;left: " + coord_x + "; top: " + coord_y + "; \"onClick=\"parent.assessmentID('" + assessmentID + "','" + questionID + "');\"><img src = \"" + readerAct.readerThemeParser.getAssessmentQuestionIconImage() + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
        }
        return str_html;

    }


    /**
     * Builds the document for the right iframe. The host numbers it pageIndex+2, so pageNo-2
     * recovers the fragment's zero-based index. For example, pageIndex 4 gives iframe6, and 6-2 is
     * 4.
     */
    public static String getPage2HTML(final ReaderLaunchActivity readerAct, int pageNo) {
        int index = readerAct.getCorrectedPageIndex(pageNo-2);
        System.out.println("<<<---index--->>> "+index);
        ReaderFragment readerFragment = readerAct.adapter.getFragment(index);
        // Mirrors getPage1HTML: prefers the right page's size and falls back to the left page's.
        double pageWidth = (readerFragment.contentInfo2 != null ? readerFragment.contentInfo2 : readerFragment.contentInfo).getPageWidth();
        double pageHeight = (readerFragment.contentInfo2 != null ? readerFragment.contentInfo2 : readerFragment.contentInfo).getPageHeight();
        String htmlStr;
        // Empty right slot: a placeholder document that only reports size to setStyleOnPage2 with
        // multiplier 1.
        if (readerFragment.contentInfo2 == null) {
            String injectionContInfo = "<script>function bodyLoaded(){parent.setStyleOnPage2(" + (readerFragment.pageIndex+2) + "," + pageWidth + "," + pageHeight + ",1);}</script>"+onClickRemovalScript;
            htmlStr = "<html><head>" + injectionContInfo + "</head><body></body><script>bodyLoaded();</script></html>";
        } else {
            String htmlCont = readerFragment.contentInfo2.getHtmlContent();
            htmlCont = resetContentNotes(htmlCont, readerAct);

            String nucleiBasePath = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/nuclei_player/";

            String nucleiStylesAndScripts = "<link rel='stylesheet' href='"+nucleiBasePath+"nucleiclient/styles/nuclei-lib.css'/>" +
                    "<link rel='stylesheet' href='"+nucleiBasePath+"nucleiclient/styles/nuclei.css'/>" +
                    "<script src='"+nucleiBasePath+"nucleiclient/scripts/nuclei-lib.js'></script>" +
                    "<script src='"+nucleiBasePath+"nucleiclient/scripts/nuclei.js'></script>";

            String injectionContentInfo = "<script>function bodyLoaded(){parent.setStyleOnPage2(" + (readerFragment.pageIndex+2) + "," + pageWidth + "," + pageHeight + ","+readerFragment.contentInfo2.getDataMultiplier()+");}\nfunction contentNoteHandler(id){parent.contentNoteHandler(id);}</script>\n" +
                    (!TenantSettingsManager.getInstance().isCollaborationVisible()? "" : nucleiStylesAndScripts)
                    +onClickRemovalScript;
            htmlStr = htmlCont.replace("</head>", injectionContentInfo+"</head>");
            if(readerFragment.contentInfo2!=null) {
                // The right page is assessment page pageIndex+2 (one-based) and spine entry
                // pageIndex+1 (zero-based). For example, pageIndex 4 gives page "6" and spine
                // entry 5.
                htmlStr = htmlStr.replace("</body>", prepareAssessmentsData(""+(readerFragment.pageIndex+2),readerAct)+prepareGSEQuizData(readerFragment.contentInfo2,""+(readerFragment.pageIndex+1),readerAct)+"<script>bodyLoaded();</script></body>");
            }else {
                htmlStr = htmlStr.replace("</body>", "<script>bodyLoaded();</script></body>");
            }
        }
        // Trims leading content before the html element, as getPage1HTML does.
        int htmlIndex = htmlStr.indexOf("<html");
        htmlStr = htmlStr.substring(htmlIndex);
        return htmlStr;
    }
}
