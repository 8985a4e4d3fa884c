package com.telraria.magicbox.reader.smil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contain the Seq element 
 */
public class SeqTag implements SMILElementTimeControl {
  
  /**
   * Event list embedded in the Seq tag can be of any type refer {@link SMILElementTimeControl}
   */
  private List<SMILElementTimeControl> eventList;
  
  private long beginTime;
  
  private long endTime;
  
  private byte type;
  
  public SeqTag(){
    eventList = new ArrayList<SMILElementTimeControl>();
  }
  
  /**
   * Return the event list embedded in this Seq tag
   */
  public List<SMILElementTimeControl> getEventList(){
    return eventList;
  }
  
  /**
   * This is used by the SMIL parser to insert event object
   * @param element
   */
  public void addEvent( SMILElementTimeControl element){
    eventList.add(element);
  }
  
  @Override
  public void setBegin(String begin) {
    // The value is read as whole seconds and stored in milliseconds, so "5" becomes 5000. A
    // non-integer such as "1.5" throws NumberFormatException. The product is computed as an int,
    // so values above 2147483 seconds wrap around before widening to long.
    beginTime=Integer.parseInt(begin)*1000;
  }

  @Override
  public void setEnd(String end) {
    // This uses the same conversion as setBegin: whole seconds to milliseconds.
    endTime=Integer.parseInt(end)*1000;
  }

  public long getBeginTime() {
    return beginTime;
  }

  public long getEndTime() {
    return endTime;
  }
  
  @Override
  public byte getType() {
    return this.type;
  }
  
  @Override
  public void setType(byte type) {
    this.type=type;
  }

}
