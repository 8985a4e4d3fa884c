package com.telraria.magicbox.reader.smil;

/**
 * It represents the text tag of SMIL file: the span of the page that is highlighted while its
 * audio plays.
 */
public class TextTag implements SMILElementTimeControl {

    private String spanId;
    private long beginTime;
    private long endTime;
    private byte type;

    /**
     * The id after '#' in the tag's src, e.g. "s12" for "page.xhtml#s12".
     */
    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    @Override public void setBegin(String begin) {
        // Same reading as the par and seq tags: whole seconds, stored in milliseconds.
        beginTime = Integer.parseInt(begin) * 1000;
    }

    @Override public void setEnd(String end) {
        endTime = Integer.parseInt(end) * 1000;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override public byte getType() {
        return type;
    }

    @Override public void setType(byte type) {
        this.type = type;
    }
}
