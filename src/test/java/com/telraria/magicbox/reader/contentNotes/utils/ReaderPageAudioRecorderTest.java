package com.telraria.magicbox.reader.contentNotes.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderPageAudioRecorderTest {

    /**
     * Sam records page 1 of The Garden Path from the reader's menu; the recording plays at once and the page gets a
     * play button; closing the book sends it to the server (service 32's save); reopening the book lists it (service
     * 32) and downloads it again, the copy on the device staying while the server cannot send it; deleted from the
     * player, it is removed on the server when the book closes.
     */
    @Test
    public void recordPlayUploadDownloadAndDeleteAPageRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        app.clickMenu(R.id.action_page_level_recording);
        ReaderPageAudioRecorder recorder = reader.readerAudioRecorder;
        assertTrue(reader.audioRecPopupWindow.isShowing());
        app.tap(recorder.startStopAudioRecordingCheckBox);
        // What the microphone gave, in the file the app set MediaRecorder to write.
        File take = new File(recorder.audioFileSystemPath);
        assertTrue(take.getPath(), take.getPath().endsWith("/1001/userdata/sam.student/audio/page1.wav"));
        byte[] sound = "3gp take of page one".getBytes("UTF-8");
        Files.write(take.toPath(), sound);
        app.tap(recorder.startStopAudioRecordingCheckBox);
        app.idle(200);
        assertTrue(reader.audioPlayerPopupWindow.isShowing());
        app.tap(reader.audioPlayerPopupWindow.getContentView().findViewById(R.id.playPauseChkBox));
        MediaPlayer player = ReflectionHelpers.getField(reader.readerPageAudioPlayer, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(take.getPath(), String.valueOf(shadowOf(player).getSourceUri()));
        assertEquals(View.VISIBLE, ReaderDriver.page(app).pageAudioPlayBtnLeft.getVisibility());

        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        List<JsonObject> onServer = AppDriver.server().pageAudios("1001");
        assertEquals(1, onServer.size());
        assertEquals("1", onServer.get(0).get("objectID").getAsString());
        assertEquals("page1", onServer.get(0).get("pageTitle").getAsString());
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sound))),
                onServer.get(0).get("fileChecksum").getAsString());

        // Reopened while the server cannot send the recording (404): the copy on the device stays.
        String url = onServer.get(0).get("fileDownloadPath").getAsString();
        onServer.get(0).addProperty("fileDownloadPath", url + "-gone");
        reader = ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        app.waitUntil(() -> AppDriver.server().requests().contains("GET " + url.substring(url.indexOf("/content/")) + "-gone"),
                AppDriver.TIMEOUT_MS, "the recording asked for");
        app.idle(500);
        assertArrayEquals(sound, Files.readAllBytes(take.toPath()));
        onServer.get(0).addProperty("fileDownloadPath", url);
        ReaderLaunchActivity failed = reader;
        failed.onBackPressed();
        app.waitUntil(failed::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");

        // Reopened: the server's list is read and the recording downloaded again over the local copy.
        take.delete();
        reader = ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        app.waitUntil(() -> take.exists() && take.length() == sound.length, AppDriver.TIMEOUT_MS, "the recording downloaded");
        assertArrayEquals(sound, Files.readAllBytes(take.toPath()));
        // The page's play button shows once the page is shown again.
        ReaderDriver.swipe(app, true);
        ReaderDriver.show(app);
        ReaderDriver.swipe(app, false);
        ReaderDriver.show(app);
        Button play = ReaderDriver.page(app).pageAudioPlayBtnLeft;
        app.waitUntil(() -> play.isShown() && play.hasOnClickListeners(), AppDriver.TIMEOUT_MS, "the page's play button");
        app.tap(play);
        assertTrue(reader.audioPlayerPopupWindow.isShowing());
        app.tap(reader.readerPageAudioPlayer.deleteAudioFileButton);
        // Deleted: the file goes, the page loses its play button and the recorder opens for a new take.
        assertFalse(take.exists());
        assertFalse(play.isShown());
        assertTrue(reader.audioRecPopupWindow.isShowing());
        reader.readerAudioRecorder.closeDialog();

        ReaderLaunchActivity reopened = reader;
        reopened.onBackPressed();
        app.waitUntil(reopened::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        assertEquals(0, AppDriver.server().pageAudios("1001").size());
    }

    /**
     * The move to app storage rebases each teacher-asked recording on the new folder: two users'
     * recordings of the same hotspot each keep their own file.
     */
    @Test
    public void theStorageMoveKeepsEachUsersRecordingOnItsOwnFile() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        AudioAnnotationsDBHandler db = AudioAnnotationsDBHandler.getInstance(reader);
        for (String user : new String[]{"sam.student", "other.student"}) {
            ContentAudioPageDataBean take = new ContentAudioPageDataBean();
            take.setUserID(user); take.setProductID("1001"); take.setObjectID("page1"); take.setPageTitle("page1");
            take.setHotspotId("hsMig"); take.setStatus("PENDING"); take.setActionType("INSERT"); take.setResourceType("2");
            take.setIsDirty("false"); take.setTransactionID(""); take.setFileDownloadPath(""); take.setFileChecksum("");
            take.setFileLocalPath("/old/content/en/1001/userdata/" + user + "/audio/page1-hsMig.wav");
            db.insertTeacherAudioData(take);
        }
        db.updateLocalPathAfterMigrationtToScopped();
        String path = db.getAudioInfoForHotSpot("1001", "hsMig").get("fileLocalPath");
        assertTrue(path, path.endsWith("/content/en/1001/userdata/sam.student/audio/page1-hsMig.wav"));
    }
}
