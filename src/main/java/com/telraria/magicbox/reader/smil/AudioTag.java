/*
 * Holds one SMIL audio clip: its source path, its clip begin and end times in milliseconds, a type
 * code, and whether playback should stop at the end. The time setters accept seconds, with or
 * without a trailing "s", and convert them to whole milliseconds.
 */
package com.telraria.magicbox.reader.smil;

/**
 * It represents the audio tag of SMIL file.
 */

public class AudioTag implements SMILElementTimeControl {

    private int beginTime;
    private int endTime;
    private byte type;
    private String path;

    /**
     * Defaults to true, so playback stops unless a caller clears it.
     */
    private boolean isToStopAudio = true; // if 'false' then playback will not
    // stop.

    @Override public void setBegin(String begin) {
        // Trimming happens before the try, so a null begin throws instead of being caught.
        begin = begin.trim();
        if (begin.endsWith("s")) {
            begin = begin.substring(0, begin.length() - 1);
        }
        float time;
        try {
            time = Float.parseFloat(begin);
            // Seconds become milliseconds by truncation: "1.25s" gives 1250, and "0.0015" gives 1.
            beginTime = (int) (time * 1000);
        } catch (Exception e) {
            // An unparsable value leaves beginTime unchanged, which is 0 if it was never set.
            e.printStackTrace();
        }
    }

    @Override public void setEnd(String end) {
        end = end.trim();
        if (end.endsWith("s")) {
            end = end.substring(0, end.length() - 1);
        }
        float time;
        try {
            time = Float.parseFloat(end);
            // Converted like begin: "3s" gives 3000; on a parse failure endTime keeps its previous
            // value.
            endTime = (int) (time * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override public byte getType() {
        return type;
    }

    @Override public void setType(byte type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Removes one leading "../" only: "../audio/a.mp3" becomes "audio/a.mp3", while
        // "../../a.mp3" keeps one "../". A null path throws.
        if (path.startsWith("../")) {
            this.path = path.substring(3);
        } else {
            this.path = path;
        }

    }

    public boolean isToStopAudio() {
        return isToStopAudio;
    }

    public void setToStopAudio(boolean isToStopAudio) {
        this.isToStopAudio = isToStopAudio;
    }
}
