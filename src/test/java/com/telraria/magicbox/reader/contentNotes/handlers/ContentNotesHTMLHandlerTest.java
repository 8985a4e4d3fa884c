package com.telraria.magicbox.reader.contentNotes.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesLinkActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesTextActivity;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioRecorder;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentNotesHTMLHandlerTest {

    /**
     * Page 2 of The Garden Path carries a text, an image, a link and a recording content note, and an image note
     * for teachers only. Sam (a student) sees the four as markers (the image one where the book's
     * contentnote.css puts it) and not the teacher's; each marker tapped opens its kind of note. The recording
     * note's task is answered: recorded, submitted, sent on closing, played from the note, deleted.
     */
    @Test
    public void eachKindOpensFromItsMarker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        ReaderDriver.swipe(app, true);
        String html = ReaderDriver.show(app);
        for (String id : new String[]{"tn1", "im2", "ln3", "rc5"}) {
            assertTrue(id, html.contains("<div id= \"" + id + "\" style=\"z-index: 11111; position: absolute;"));
        }
        assertTrue(html.contains("<div id= \"im2\" style=\"z-index: 11111; position: absolute;top: 40px; left: 120px; \" onClick=\"contentNoteHandler(this.id);\">"));
        assertFalse(html.contains("hd4"));
        assertFalse(html.contains("Answer key"));

        tapMarker(app, "tn1");
        app.waitFor(ContentNotesTextActivity.class);
        assertTrue(app.texts().toString(), app.texts().contains("Why roots grow down"));
        assertTrue(app.texts().contains("Roots grow towards water and away from the light."));
        back(app);

        tapMarker(app, "im2");
        ContentNotesImageActivity image = app.waitFor(ContentNotesImageActivity.class);
        assertTrue(image.getIntent().getStringExtra("image_path").endsWith("/1001/OPS/images/sunflower.png"));
        assertTrue(app.texts().contains("A sunflower"));
        back(app);

        tapMarker(app, "ln3");
        app.waitFor(ContentNotesLinkActivity.class);
        assertEquals("https://greenfield.example/garden-club",
                shadowOf((android.webkit.WebView) app.view(R.id.webView_contentNotes_link)).getLastLoadedUrl());
        back(app);

        // The teacher's recording task: Record opens the page recorder for the note's hotspot.
        tapMarker(app, "rc5");
        app.waitFor(ContentNotesRecordingActivity.class);
        assertTrue(app.texts().contains("Read this page aloud."));
        app.click(R.id.recordButton);
        app.waitFor(ReaderLaunchActivity.class);
        app.waitUntil(() -> reader.audioRecPopupWindow != null && reader.audioRecPopupWindow.isShowing(),
                AppDriver.TIMEOUT_MS, "the recorder");
        assertEquals("hs5", reader.hotSpotID);

        // The answer: recorded (the microphone's take written where the app set MediaRecorder to write) and
        // submitted; closing the book sends it with status SUBMIT.
        ReaderPageAudioRecorder recorder = reader.readerAudioRecorder;
        app.tap(recorder.startStopAudioRecordingCheckBox);
        File take = new File(recorder.audioFileSystemPath);
        assertTrue(take.getPath(), take.getPath().endsWith("/1001/userdata/sam.student/audio/page2-hs5.wav"));
        byte[] sound = "answer to the task".getBytes("UTF-8");
        Files.write(take.toPath(), sound);
        app.tap(recorder.startStopAudioRecordingCheckBox);
        assertTrue(reader.audioPlayerPopupWindow.isShowing());
        app.tap(reader.readerPageAudioPlayer.submitRecButton);
        assertFalse(reader.readerPageAudioPlayer.submitRecButton.isEnabled());
        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        List<JsonObject> onServer = AppDriver.server().pageAudios("1001");
        assertEquals(1, onServer.size());
        assertEquals("2", onServer.get(0).get("resourceType").getAsString());
        assertEquals("hs5", onServer.get(0).get("hotspotId").getAsString());
        assertEquals("SUBMIT", onServer.get(0).get("status").getAsString());

        // Reopened on page 2: the answer is downloaded again and its note now plays it; deleted there, the
        // server's copy is deleted when the book closes.
        take.delete();
        ReaderLaunchActivity second = ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        app.waitUntil(() -> take.exists() && take.length() == sound.length, AppDriver.TIMEOUT_MS, "the answer downloaded");
        assertEquals(1, ReaderDriver.page(app).pageIndex);
        tapMarker(app, "rc5");
        assertTrue(second.audioPlayerPopupWindow.isShowing());
        app.tap(second.readerPageAudioPlayer.deleteAudioFileButton);
        assertFalse(take.exists());
        second.onBackPressed();
        app.waitUntil(second::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        app.waitUntil(() -> AppDriver.server().pageAudios("1001").isEmpty(), AppDriver.TIMEOUT_MS, "the answer deleted on the server");
    }

    private static void tapMarker(AppDriver app, String id) {
        ReaderDriver.bridge(ReaderDriver.page(app)).contentNoteEventHandler(id);
        app.idle(200);
    }

    private static void back(AppDriver app) {
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);
    }
}
