/*
 * Turns collaboration-note and teacher-recording markup in a page's HTML into clickable icons, or
 * strips it out, depending on the note's student visibility and the login type. Each of the three
 * public reset methods finds its own kind of note element with a regular expression. It reads the
 * element's attributes into a ContentNoteDataBean through extractData, then swaps the element for
 * an absolutely positioned div holding an icon from the activity's theme parser. The icon's top
 * and left come from CSS found in the complete page content. Every rendered bean is recorded in
 * mapContentNoteData, keyed by transaction id, for later lookup through getMapContentNoteData.
 */
package com.telraria.magicbox.reader.contentNotes.handlers;

import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentNotesHTMLHandler {
	
	/**
	 * Keyed by transaction id, so a repeated id overwrites the earlier bean. Entries build up
	 * across reset calls because nothing here removes them.
	 */
	private Map<String, ContentNoteDataBean> mapContentNoteData =new HashMap<String, ContentNoteDataBean>();
	
	//For non text notes
	public String resetNonTextContentNotes(String pageHtml,ReaderLaunchActivity activity,String completeHtmlContent)
	{
		String processedHtml= pageHtml;
		// Decoding happens before matching, so attribute values and caption text are read with
		// plain apostrophes, and the returned page keeps the decoded text.
		if(pageHtml.contains("&apos;"))
			processedHtml=processedHtml.replaceAll("&apos;", "'");
		
		// Each [\s\S] matches exactly one character, so the div must list id, data-transactionid
		// and data-type in that order with a single separator between them. The lazy tail ends at
		// the first </div> after data-type.
		Pattern pattern = Pattern.compile("(?i)<div[\\s\\S]id=\"[a-zA-Z0-9]*\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</div>");
		Matcher mr2 = pattern.matcher(processedHtml);
		
		// Replacements go into a separate string so the matcher keeps scanning processedHtml with
		// unchanged offsets. String.replace swaps every identical copy of the matched markup at
		// once.
		String newPageHtml = processedHtml;
		
			while (mr2.find()) {
				MatchResult res = mr2.toMatchResult();
				String rawString =processedHtml.substring(res.start(), res.end());
				
				ContentNoteDataBean noteBean=extractData(rawString,processedHtml);
				
				// A note is removed only when it is not open to students and the user is login
				// type 2, or isIndividualUser or isEcomUser holds. Every other note is drawn.
				if(noteBean.isAccessibleToStudent() || !(MagicBoxApp.loginDetails.getLoginType()==2 || LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isEcomUser))
				{
					String imgPath=activity.readerThemeParser.getContentNoteNonTextImage(noteBean.getContentNoteType());
					// The div's id is the transaction id, so contentNoteHandler receives the key
					// under which the bean is stored in mapContentNoteData. The icon is picked by
					// note type.
					newPageHtml=newPageHtml.replace(rawString,"<div id= \""+noteBean.getTransactionId()+"\" style=\"z-index: 11111; position: absolute;"+getContentNotePosition(completeHtmlContent,noteBean.getTransactionId())+"; \" onClick=\"contentNoteHandler(this.id);\"><img src = \""+imgPath+"\" style = \"width: auto !important; height: auto !important;\" /></div>");
					mapContentNoteData.put(noteBean.getTransactionId(), noteBean);
				}
				else
					newPageHtml=newPageHtml.replace(rawString,"");
			}
			
		return newPageHtml;
	}
	
	/**
	 * Searches the complete content for a class rule built from "col", one of the listed hotspot
	 * kinds and the transaction id, then returns its top/left text to splice into the inline
	 * style. The result sits after "position: absolute;" and is followed by "; ".
	 */
	private String getContentNotePosition(String fullHtml,String transactionId) {
		String style="top:0px;"+" "+"left:0px;";
		String classTag="col";
		
		Pattern pattern = Pattern.compile("(?i)\\."+classTag+"(videoNoteHotspot|imageNoteHotspot|audioNoteHotspot|textNoteHotspot|linkNoteHotspot|documentNoteHotspot|textNote|audioRecordingNote)"+transactionId+"?[\\s\\S]+?left.+?px");
		Matcher mr2 = pattern.matcher(fullHtml);
		
		if (mr2.find()) {
			MatchResult res = mr2.toMatchResult();
			String rawString = fullHtml.substring(res.start(), res.end());
			// Keeps the text from "top:" to the end of the match, which stops at the first "px"
			// after "left". For example, "top: 40px; left: 120px" is returned whole. If the matched
			// text has no "top:", the default position is kept.
			int topIndex=rawString.indexOf("top:");
			if(topIndex>=0)
				style=rawString.substring(topIndex);
		}
		
		return style;
	}

	// For text note
	public String resetTextContentNote(String htmlData,ReaderLaunchActivity activity,String completeHtml) {

		String processedHtml= htmlData;
		if(htmlData.contains("&apos;"))
			processedHtml=processedHtml.replaceAll("&apos;", "'");
		
		// Expects epub:type, href, id, data-transactionid and data-type in that order, each
		// separated by one character. epub:type must be alphanumeric, and href may contain only
		// '#', letters and digits.
		Pattern pattern = Pattern.compile("(?i)<a[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]href=\"[#a-zA-Z0-9]*\"[\\s\\S]id=\".+?\"[\\s\\S]data-transactionid=\".+?\"[\\s\\S]data-type=\"collaborationNote\"[\\s\\S]+?</a>");
		Matcher mr2 = pattern.matcher(processedHtml);

		String newPageHtml = processedHtml;

		while (mr2.find()) {
			MatchResult res = mr2.toMatchResult();
			System.out.println("-------mr.start()--->>>>>>"+res.start());
			System.out.println("-------mr.end()--->>>>>>"+res.end());
			String rawString = processedHtml.substring(res.start(), res.end());
			
			ContentNoteDataBean noteBean=extractData(rawString,processedHtml);
			// Uses the same visibility rule as non-text notes, but every text note shares one
			// icon.
			if(noteBean.isAccessibleToStudent() || !(MagicBoxApp.loginDetails.getLoginType()==2 || LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isEcomUser))
			{
				String imgPath = activity.readerThemeParser
						.getContentNoteTextImage();
				newPageHtml = newPageHtml.replace(rawString, "<div id= \""+noteBean.getTransactionId()+"\" style=\"z-index: 11111; position: absolute;"+getContentNotePosition(completeHtml,noteBean.getTransactionId())+"; \" onClick=\"contentNoteHandler(this.id);\"><img src = \""+ imgPath + "\" style = \"width:auto !important; height : auto !important;\" /></div>");
				mapContentNoteData.put(noteBean.getTransactionId(), noteBean);
			}
			else
				newPageHtml=newPageHtml.replace(rawString,"");
		}
		return newPageHtml;
	}

	// For Teacher Recording
	public String resetTeacherRecordingContentNote(String pageHtml,ReaderLaunchActivity activity,String completeHtmlContent) {
		String processedHtml= pageHtml;
		if(pageHtml.contains("&apos;"))
			processedHtml=processedHtml.replaceAll("&apos;", "'");
		
		System.out.println("html" +processedHtml);
		// Matches anchors whose xmlns, epub:type and data-type="recording" attributes appear in
		// that order.
		Pattern pattern = Pattern.compile("(?i)<a[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]data-type=\"recording\"[\\s\\S]+?</a>");
		Matcher mr2 = pattern.matcher(processedHtml);
		
		String newPageHtml = processedHtml;
		while (mr2.find()) {
			MatchResult res = mr2.toMatchResult();
			System.out.println("-------audio rec mr.start()--->>>>>>"
					+ res.start());
			System.out.println("-------audio rec mr.end()--->>>>>>" + res.end());
			String rawString = processedHtml.substring(res.start(), res.end());
			
			ContentNoteDataBean noteBean=extractData(rawString,processedHtml);

			// This differs from the other note kinds. A recording that is not open to students is
			// hidden for login type 2, individual and isEcomUser users. One that is open to
			// students is hidden for individual and isEcomUser users, so login type 2 still sees
			// it.
			if(!noteBean.isAccessibleToStudent())
			{
				if(MagicBoxApp.loginDetails.getLoginType()==2 || LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isEcomUser)
				{
					newPageHtml=newPageHtml.replace(rawString,"");
					continue;
				}
			}
			else
			{
				if(LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isEcomUser()) 
				{
					newPageHtml=newPageHtml.replace(rawString,"");
					continue;
				}
			}
			
			String imgPath = activity.readerThemeParser
					.getContentNoteTeacherRecordingImage(noteBean
							.getHotSpotID());
			newPageHtml = newPageHtml.replace(rawString, "<div id= \""+noteBean.getTransactionId()+"\" style=\"z-index: 11111; position: absolute;"+getContentNotePosition(completeHtmlContent,noteBean.getTransactionId())+"; \" onClick=\"contentNoteHandler(this.id);\"><img src = \""+ imgPath + "\" style = \"width:auto !important; height:auto !important;\" /></div>");
			// Recordings are also stored on the activity by hotspot id, and their icon is chosen
			// per hotspot id rather than per note type.
			activity.teacherRecordingMap.put(noteBean.getHotSpotID(), noteBean);
			mapContentNoteData.put(noteBean.getTransactionId(), noteBean);
			
		}
		
		System.out.println("modifiedHtml" +newPageHtml);
		
		return newPageHtml;
	}

	/**
	 * All attributes, including the media path, are read from the note element's own markup,
	 * because getContentNotePath receives contentNoteString. Only the caption is searched in the
	 * whole page, since its aside lies outside the note element.
	 */
	private ContentNoteDataBean extractData(String contentNoteString,String fullHtml)
	{
		Log.v("html", contentNoteString);
		Log.v("pageHtml", fullHtml);
		
		String transactionId=getDataTransactionId(contentNoteString);
		String contentNoteType=getContentNoteType(contentNoteString);
		String audioRecordingDuration=getAudioRecordingDuration(contentNoteString);
		String hotSpotID=getHotSpotID(contentNoteString);
		String title=getContentNoteTitle(contentNoteString);
		return new ContentNoteDataBean(contentNoteType, getContentNotePath(contentNoteString,transactionId,contentNoteType),getCaptionText(fullHtml,transactionId,contentNoteType),isAccessibleToStudent(contentNoteString),transactionId, audioRecordingDuration, hotSpotID,title);
		
	}
	
	/**
	 * Takes the text between data-notetype=" and the next double quote; for example,
	 * data-notetype="audio" gives "audio". The attribute is expected to be present. The src, href,
	 * transaction id, recording-time and hotspot-id readers below work the same way.
	 */
	private String getContentNoteType(String contentNoteString)
	{
		int startIndex=contentNoteString.indexOf("data-notetype=\"")+"data-notetype=\"".length();
		CharSequence type= contentNoteString.subSequence(startIndex, contentNoteString.indexOf("\"",startIndex));
		return type.toString();
	}
	
	/**
	 * Text notes have no path. Video and link notes read a linkTag tag, and audio notes an
	 * audioTag tag, each matched by class plus transaction id. When the expected tag is missing,
	 * control falls through to the first anchor's href.
	 */
	private String getContentNotePath(String fullHtml,String transactionId,String contentNoteType)
	{
		if(contentNoteType.equalsIgnoreCase("text"))
			return "";
		
		String classTag="";

		if(contentNoteType.equalsIgnoreCase("video") || contentNoteType.equalsIgnoreCase("link"))
		{
			classTag="linkTag";
			// The class must be exactly "linkTag" followed by the id; for example, id 42 needs
			// class="linkTag42".
			Pattern pattern = Pattern.compile("(?i)<link.+?class=\""+classTag+transactionId+"\".+?>");
			Matcher mr = pattern.matcher(fullHtml);
			if(mr.find())
			{
				MatchResult res = mr.toMatchResult();
				String rawString = fullHtml.substring(res.start(), res.end());
				
				String link=getLinkHrefValue(rawString);
				// An empty href sends the lookup to the src of the videoTag element for the same
				// id. If no such video tag exists, the empty href is returned.
				if(link.isEmpty())
				{
					classTag="videoTag";
					Pattern pattern2 = Pattern.compile("(?i)<video.+?class=\""+classTag+transactionId+"\".+?>");
					Matcher mr2 = pattern2.matcher(fullHtml);
					if(mr2.find())
					{
						MatchResult res2 = mr2.toMatchResult();
						String rawString2 = fullHtml.substring(res2.start(), res2.end());
						return getVideoHrefValue(rawString2);
					}
				}
				return link;
				
			}
		}
		else
		if(contentNoteType.equalsIgnoreCase("audio"))
		{
			classTag="audioTag";
			Pattern pattern = Pattern.compile("(?i)<audio.+?class=\""+classTag+transactionId+"\".+?>");
			Matcher mr = pattern.matcher(fullHtml);
			if(mr.find())
			{
				MatchResult res = mr.toMatchResult();
				String rawString = fullHtml.substring(res.start(), res.end());
				
				return getAudioHrefValue(rawString);
				
			}
		}
		else
		if(contentNoteType.equalsIgnoreCase("product_link"))
		{
			// product_link uses the first <link> tag regardless of id. When its href is empty, the
			// src attribute of that same first tag is returned instead.
			Pattern pattern = Pattern.compile("<link.+?>");
			Matcher mr = pattern.matcher(fullHtml);
			if(mr.find())
			{
				MatchResult res = mr.toMatchResult();
				String rawString = fullHtml.substring(res.start(), res.end());
				
				String link=getLinkHrefValue(rawString);
				
				if(link.isEmpty())
				{
					Pattern pattern2 = Pattern.compile("<link.+?>");
					Matcher mr2 = pattern2.matcher(fullHtml);
					if(mr2.find())
					{
						MatchResult res2 = mr2.toMatchResult();
						String rawString2 = fullHtml.substring(res2.start(), res2.end());
						return getVideoHrefValue(rawString2);
					}
				}
				return link;
				
			}
		}
		
		// Reached for any other type, or when the expected tag is missing. It returns the first
		// anchor's href, or "" when there is no anchor.
		Pattern pattern = Pattern.compile("<a.+?>");
		Matcher mr = pattern.matcher(fullHtml);
		if(mr.find())
		{
			MatchResult res = mr.toMatchResult();
			String rawString = fullHtml.substring(res.start(), res.end());
			
			return getLinkHrefValue(rawString);
			
		}
		
		return "";
	}
	
	private String getVideoHrefValue(String text)
	{
		int startIndex=text.indexOf("src=\"")+"src=\"".length();
		CharSequence srcValue= text.substring(startIndex, text.indexOf("\"",startIndex));
		return srcValue.toString();
	}
	
	private String getAudioHrefValue(String text)
	{
		int startIndex=text.indexOf("src=\"")+"src=\"".length();
		CharSequence srcValue= text.substring(startIndex, text.indexOf("\"",startIndex));
		return srcValue.toString();
	}
	
	private String getLinkHrefValue(String text)
	{
		int startIndex=text.indexOf("href=\"")+"href=\"".length();
		CharSequence hrefValue= text.substring(startIndex, text.indexOf("\"",startIndex));
		return hrefValue.toString();
	}


	/**
	 * Finds the aside whose id matches the transaction id and returns its trimmed inner text. It
	 * returns "" when no aside matches.
	 */
	private String getCaptionText(String fullHtml,String transactionId,String type)
	{
		String caption="";
		
		Pattern pattern;
		if(type.equalsIgnoreCase("audioRecording"))
		{
			// Only audioRecording asides are matched with an xmlns attribute before epub:type. The
			// others need an alphanumeric epub:type right before id.
			pattern = Pattern.compile("<aside[\\s\\S]xmlns=\".+?\"[\\s\\S]epub:type=\".+?\"[\\s\\S]id=\""+transactionId+"+\"[\\s\\S]+?</aside>");
		}
		else
		{
			pattern = Pattern.compile("(?i)<aside[\\s\\S]epub:type=\"[a-zA-Z0-9]*\"[\\s\\S]id=\""+transactionId+"+\"[\\s\\S]+?</aside>");
		}
		
		
		Matcher mr = pattern.matcher(fullHtml);
		if(mr.find())
		{
			MatchResult res = mr.toMatchResult();
			String rawString = fullHtml.substring(res.start(), res.end());
			
			// The caption runs from the first '>' after the id attribute to the next </aside>; for
			// example, <aside epub:type="footnote" id="T1">Nice</aside> gives "Nice".
			int index=rawString.indexOf("id=\""+transactionId+"\"");
			
			index=rawString.indexOf(">",index);
			caption=rawString.substring(index+1, rawString.indexOf("</aside>",index));
			
			// If the aside starts by closing an anchor, the caption is taken after the next '>'.
			// For example, "</a><br>Hi" gives "Hi". Without a following tag, "</a>Hi" gives "Hi".
			if(caption.startsWith("</a>"))
			{
				String[] parts=caption.split("</a>")[1].split(">");
				caption=parts.length>1?parts[1]:parts[0];
			}
			
			
			
		}
		
		return caption.trim();
	}

	/**
	 * The closing-quote search starts one character into the value, and the value itself is read
	 * from its first character. For example, data-visibilitytoteacher="0" yields "0", which means
	 * accessible; any other value, such as "1", means not accessible.
	 */
	private boolean isAccessibleToStudent(String html) {
		
		 int startIndex=html.indexOf("data-visibilitytoteacher=\"")+"data-visibilitytoteacher=\"".length()+1;
		 CharSequence visibility= html.subSequence(startIndex-1, html.indexOf("\"",startIndex));
		return visibility.toString().equalsIgnoreCase("0");
	}

	private String getDataTransactionId(String html)
	{
		int startIndex=html.indexOf("data-transactionid=\"")+"data-transactionid=\"".length();
		CharSequence transactionId= html.subSequence(startIndex, html.indexOf("\"",startIndex));
		return transactionId.toString();
	}
	
	private String getAudioRecordingDuration(String html)
	{
		int startIndex=html.indexOf("data-recording-time=\"")+"data-recording-time=\"".length();
		CharSequence duration= html.subSequence(startIndex, html.indexOf("\"",startIndex));
		return duration.toString();
	}
	
	private String getHotSpotID(String html)
	{
		int startIndex=html.indexOf("hotspot-id=\"")+"hotspot-id=\"".length();
		CharSequence hotSpotId= html.subSequence(startIndex, html.indexOf("\"",startIndex));
		return hotSpotId.toString();
	}
	
	/**
	 * The title is optional: without a data-title attribute, the result is "".
	 */
	private String getContentNoteTitle(String html)
	{
		String title="";
		if(html.contains("data-title="))
		{
			int startIndex=html.indexOf("data-title=\"")+"data-title=\"".length();
			CharSequence titleValue= html.subSequence(startIndex, html.indexOf("\"",startIndex));
			title=titleValue.toString();
		}
		
		return title;
	}

	/**
	 * Returns the field itself, so callers see notes added by later reset calls.
	 */
	public Map<String, ContentNoteDataBean> getMapContentNoteData() {
		return mapContentNoteData;
	}
}
