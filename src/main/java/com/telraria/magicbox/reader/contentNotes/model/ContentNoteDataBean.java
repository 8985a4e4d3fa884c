package com.telraria.magicbox.reader.contentNotes.model;

import com.telraria.magicbox.reader.contentNotes.constants.ContentNoteContants;

//model class for content note
public class ContentNoteDataBean {
	private int contentNoteType;
	private String contentNotePath;
	private String contentNoteTitle;
	private String captionText;
	private boolean isAccessibleToStudent;
	private String transactionId;
	private String hotspotID;
	private String audioRecDuration;

	/**
	 * Type names match case-insensitively. An unmatched name leaves the type at 0. A null name
	 * throws NullPointerException, because equalsIgnoreCase is called on it.
	 */
	public ContentNoteDataBean(String contentNoteType, String contentNotePath, String captionText,
			boolean isAccessibleToStudent, String transactionId, String audioRecDuration, String hotspotID,String contentNoteTitle) {
		this.contentNotePath = contentNotePath;
		this.captionText = captionText;
		this.isAccessibleToStudent = isAccessibleToStudent;
		this.transactionId = transactionId;
		this.audioRecDuration = audioRecDuration;
		this.hotspotID = hotspotID;
		this.contentNoteTitle = contentNoteTitle;
		//coverting the content notes type into int
		if (contentNoteType.equalsIgnoreCase("text"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_TEXT;
		else if (contentNoteType.equalsIgnoreCase("video"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_VIDEO;
		else if (contentNoteType.equalsIgnoreCase("document"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT;
		else if (contentNoteType.equalsIgnoreCase("image"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_IMAGE;
		else if (contentNoteType.equalsIgnoreCase("audio"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_AUDIO;
		else if (contentNoteType.equalsIgnoreCase("link"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_LINK;
		else if (contentNoteType.equalsIgnoreCase("audioRecording"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_TEACHER_RECORDING;
		else if(contentNoteType.equalsIgnoreCase("product_link"))
			this.contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_PRODUCT_LINK;

	}

	// return an int identifier of content note.
	public int getContentNoteType() {
		return contentNoteType;
	}

	// method for getting the path, either online or offline, from where the
	// content note can be fetched.
	public String getContentNotePath() {
		return contentNotePath;
	}
	
	public String getContentNoteTitle() {
		return contentNoteTitle;
	}

	// method for getting the audioRecording duration.
	public String getAudioRecDuration() {
		return audioRecDuration;
	}

	// method for getting the hotspot id.
	public String getHotSpotID() {
		return hotspotID;
	}

	// method for getting the caption text of the content note.
	public String getCaptionText() {
		return captionText;
	}

	// returns true when the caption text is empty.
	public boolean isCaptionTextPresent() {
		// Throws NullPointerException when the caption is null.
		return captionText.isEmpty();
	}

	// method for checking whether content note path is local (not an http or
	// https url).
	public boolean isLocalFilePath() {
		return (!contentNotePath.startsWith("http://") && !contentNotePath
				.startsWith("https://"));
	}

	public boolean isAccessibleToStudent() {
		return isAccessibleToStudent;
	}

	public String getTransactionId() {
		return transactionId;
	}
	
	public boolean isHavingCaption() {
		// An empty caption counts as no caption. A null caption throws NullPointerException.
		return !captionText.isEmpty();
	}

	public boolean isHavingTitle() {
		return !contentNoteTitle.isEmpty();
	}
	
	public boolean isYouTubeVideo() {
		int isYouTube = contentNotePath.indexOf("www.youtube.com");
		return isYouTube != -1;
	}
}
