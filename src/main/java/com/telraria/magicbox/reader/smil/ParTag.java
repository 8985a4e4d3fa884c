/*
 * Represents a SMIL par element: a list of child timed elements kept in insertion order, plus a
 * type code and begin and end times in milliseconds. getEventList returns the live list, so
 * changes to it alter this tag.
 */
package com.telraria.magicbox.reader.smil;

import java.util.ArrayList;
import java.util.List;

public class ParTag implements SMILElementTimeControl {
    private List<SMILElementTimeControl> eventList = new ArrayList<SMILElementTimeControl>();

    private byte type;
    private long beginTime;
    private long endTime;

    public List<SMILElementTimeControl> getEventList() {
        return eventList;
    }

    public void addEvent(SMILElementTimeControl event) {
        eventList.add(event);
    }

    @Override public void setBegin(String begin) {
        // Accepts only whole seconds with no suffix: "2" gives 2000, while "1.5" or "2s" throws
        // NumberFormatException, which is not caught here.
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
