package com.telraria.magicbox.reader.contentNotes.activities;

import com.telraria.magicbox.products.activities.ProductImageActivity;

/**
 * Shows an image content note (extras "image_path" and "title") in the zoomable image screen used
 * for image products, the same way video and audio content notes reuse ProductVideoActivity.
 */
public class ContentNotesImageActivity extends ProductImageActivity {
}
