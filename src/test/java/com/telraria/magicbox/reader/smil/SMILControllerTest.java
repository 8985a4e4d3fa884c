package com.telraria.magicbox.reader.smil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMILControllerTest {

    /**
     * Read aloud on page 1 of The Garden Path (its media overlay smil/page1.smil): the read-along button plays the
     * page's audio and highlights each sentence (s1, then s2) while its clip plays, then stops and offers Play again.
     */
    @Test
    public void readAloudHighlightsEachSentenceInTurn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        ReaderFragment page = ReaderDriver.page(app);
        app.waitUntil(() -> app.view(R.id.readerSmilButton).isShown(), AppDriver.TIMEOUT_MS, "the read-along button");

        List<String> scripts = new ArrayList<>();
        app.click(R.id.readerSmilButton);
        assertEquals("javascript:HighlightText('s1',1);", shadowOf(page.readerWebView).getLastLoadedUrl());
        assertEquals("Pause", ReaderLaunchActivity.smilTextView.getText().toString());
        assertEquals(SMILController.CURRENT_STATE_PLAYING, reader.getSmilAudioPlayer().getCURRENT_STATE());
        app.waitUntil(() -> {
            scripts.add(shadowOf(page.readerWebView).getLastLoadedUrl());
            return scripts.contains("javascript:HighlightText('s2',1);");
        }, AppDriver.TIMEOUT_MS, "the second sentence highlighted");
        app.waitUntil(() -> "Play".equals(ReaderLaunchActivity.smilTextView.getText().toString()),
                AppDriver.TIMEOUT_MS, "the read-along to end");
        assertTrue(shadowOf(page.readerWebView).getLastLoadedUrl(),
                shadowOf(page.readerWebView).getLastLoadedUrl().startsWith("javascript:RemoveHighlighting('s2'"));
    }

    /**
     * A sequence keeps its own type and its nested par and seq tags keep their text and audio.
     */
    @Test
    public void nestedTagsKeepTheirChildren() throws Exception {
        File smil = smilFile("<seq id=\"chapter\">"
                + "<par id=\"p1\"><text src=\"page.xhtml#s1\"/><audio src=\"a.mp3\" clipBegin=\"0s\" clipEnd=\"1.5s\"/></par>"
                + "<seq id=\"inner\"><par id=\"p2\"><text src=\"page.xhtml#s2\"/><audio src=\"a.mp3\" clipBegin=\"1.5s\" clipEnd=\"3s\"/></par></seq>"
                + "</seq>");
        SMILXMLParser parser = new SMILXMLParser();
        parser.parseSMILXMl(smil, true);

        assertEquals(1, parser.getSmilTagsSize());
        SeqTag chapter = (SeqTag) parser.getSmilElement(0);
        assertEquals(SMILElementTimeControl.TYPE_SEQ, chapter.getType());
        ParTag p1 = (ParTag) chapter.getEventList().get(0);
        assertEquals(SMILElementTimeControl.TYPE_PAR, p1.getType());
        assertEquals("s1", ((TextTag) p1.getEventList().get(0)).getSpanId());
        assertEquals(1500, ((AudioTag) p1.getEventList().get(1)).getEndTime());
        SeqTag inner = (SeqTag) chapter.getEventList().get(1);
        ParTag p2 = (ParTag) inner.getEventList().get(0);
        assertEquals("s2", ((TextTag) p2.getEventList().get(0)).getSpanId());
        assertEquals(1500, ((AudioTag) p2.getEventList().get(1)).getBeginTime());
    }

    /**
     * Top-level entries other than par: a text without a fragment has no span id, a sequence
     * is skipped when the stop points of the audio are chained, and a first page parsed after a
     * second one has no second-page index.
     */
    @Test
    public void topLevelTextAndSeqParseAndChain() throws Exception {
        File smil = smilFile("<text src=\"page.xhtml\"/>"
                + "<seq id=\"s\"><par id=\"p0\"><text src=\"page.xhtml#s0\"/></par></seq>"
                + "<par id=\"p1\"><text src=\"page.xhtml#s1\"/><audio src=\"a.mp3\" clipBegin=\"0s\" clipEnd=\"1.5s\"/></par>");
        SMILXMLParser parser = new SMILXMLParser();
        parser.parseSMILXMl(smil, false);
        parser.parseSMILXMl(smil, true);
        assertEquals(-1, parser.getSeconPageSMILIndex());
        assertEquals(3, parser.getSmilTagsSize());
        assertEquals("", ((TextTag) parser.getSmilElement(0)).getSpanId());
        parser.setStopAudioVariable();
    }

    /** Writes a SMIL 3.0 file whose body holds the given elements. */
    private static File smilFile(String body) throws Exception {
        File smil = File.createTempFile("overlay", ".smil");
        Files.write(smil.toPath(), ("<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
                + body + "</body></smil>").getBytes("UTF-8"));
        return smil;
    }
}
