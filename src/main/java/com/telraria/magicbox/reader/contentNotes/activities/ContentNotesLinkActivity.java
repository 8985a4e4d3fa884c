package com.telraria.magicbox.reader.contentNotes.activities;

import com.telraria.magicbox.reader.activities.WebLinksActivity;

/**
 * Shows a link content note in the reader's in-app browser, which reads the same extras ("title"
 * and "LoadUrl").
 */
public class ContentNotesLinkActivity extends WebLinksActivity {
}
