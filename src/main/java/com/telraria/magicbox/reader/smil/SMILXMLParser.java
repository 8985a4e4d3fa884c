/*
 * Reads a SMIL document's body into a list of top-level timing entries (par, seq, text or audio
 * objects), filling par and seq entries with their children recursively. parseSMILXMl fills the
 * shared smilTags list. With firstpage true it starts a fresh list; otherwise it appends and
 * records in seconPageSMILIndex where the new entries begin. After parsing, setStopAudioVariable
 * looks at each pair of neighbouring top-level par entries and clears the stop flag on the first
 * one's last audio when that audio runs straight into the next one's. Callers read entries by
 * index through the getters, and showSMILData prints the tree to standard output.
 */
package com.telraria.magicbox.reader.smil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class parses the SMIL file
 */
public class SMILXMLParser {

  /**
   * Type codes stored as a byte on each element through setType. Every dispatch below, in the
   * parser, the printers and the audio lookup, compares getType against these values, so each new
   * element must get its code before it is used.
   */
  private static final int PAR_TYPE = 1;
  private static final int SEQ_TYPE = 2;
  private static final int TEXT_TYPE = 3;
  private static final int AUDIO_TYPE = 4;

  /**
   * Stays null until a parse call gets past the file-existence check; getSmilTagsSize reports that
   * state as -1.
   */
  private List<SMILElementTimeControl> smilTags;
  
  /**
   * Position in smilTags of the first entry added by the latest non-first-page parse, or -1 after
   * a first-page parse. Example: a first page yielding 12 entries followed by a second parse sets
   * this to 12, so entries 12 onward belong to the second file.
   */
  private int seconPageSMILIndex=-1;
  
  public void parseSMILXMl(File smilFile , boolean firstpage){
    System.out.println("<-->smil SMILXMLParser parseSMILXMl ");
    // A missing file returns before the list or index is touched, so the previous parse's results
    // stay in place.
    if( (!smilFile.exists()))
      return;
    if(smilTags!=null && firstpage){
      smilTags=null;
    }
    if(firstpage){
      smilTags=new ArrayList<SMILElementTimeControl>();
      seconPageSMILIndex=-1;
    }else{
      if(smilTags==null)
      smilTags=new ArrayList<SMILElementTimeControl>();
      // Recorded before parsing, so it points at the slot the appended file's first entry will
      // fill.
      seconPageSMILIndex=smilTags.size();
    }
    
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      try {
        // Turns off resolution of external entities. If the parser rejects either feature, the
        // exception is swallowed and parsing continues with the factory defaults.
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException e) {
        // parser does not support these features
      }
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(smilFile);
      // Merges adjacent text nodes so the tree has a single normalized form before it is walked.
      doc.getDocumentElement().normalize();
      
      NodeList nListBody = doc.getElementsByTagName("body");
      // Only the direct children of the first body element are walked, so anything after a second
      // body element is ignored. Whitespace and comment nodes among the children are dropped by
      // the element check in parseSMILElements.
      nListBody = nListBody.item(0).getChildNodes();

      int bodyLength=nListBody.getLength();
      for(int i=0;i<bodyLength;i++){
        parseSMILElements(nListBody.item(i));
      }
      
    } catch (SAXException e) {
      // A read or parse failure is only printed. The list keeps the state set up above: emptied
      // for a first page, or unchanged with the index already at its end for a later page.
      e.printStackTrace();
      
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    }
    System.out.println("<-->smil SMILXMLParser parseSMILXMl smilTags.size()"+smilTags.size());
  }
  
  /**
   * Appends one event per recognised element child of node to the given container and returns that
   * same container. A nested par or seq is first filled by a recursive call, so the whole subtree
   * is built depth first. The target list is chosen by getType, not by class. When the container
   * is neither par nor seq, children are built but attached nowhere and the container comes back
   * unchanged. Unrecognised element names are skipped.
   */
  private SMILElementTimeControl getSMILElment(SMILElementTimeControl smilElementTimeControl , Node node){
    NodeList nListElements = node.getChildNodes();
    int elementListLength=nListElements.getLength();
    for (int i = 0; i < elementListLength; i++) {
    Node nChildNode = nListElements.item(i);
        if (nChildNode.getNodeType() == Node.ELEMENT_NODE) {
          Element eElementNode=(Element)nChildNode;
          String nodeName= eElementNode.getNodeName();
          if(nodeName.equalsIgnoreCase("par")){
            ParTag parTag=new ParTag();
            // The type must be set before the recursive call, because that call chooses the target
            // list by reading it.
            parTag.setType((byte)PAR_TYPE);
            if(smilElementTimeControl.getType() == PAR_TYPE){
              ((ParTag) smilElementTimeControl)
              .addEvent(getSMILElment(parTag, nChildNode ));
            }else if (smilElementTimeControl.getType() == SEQ_TYPE) {
              ((SeqTag) smilElementTimeControl)
              .addEvent(getSMILElment(parTag, nChildNode ));
            }
          }else if(nodeName.equalsIgnoreCase("seq")){
            SeqTag seqTag=new SeqTag();
            seqTag.setType((byte)SEQ_TYPE);
            if(smilElementTimeControl.getType() == PAR_TYPE){
              ((ParTag) smilElementTimeControl)
              .addEvent(getSMILElment(seqTag, nChildNode ));
            }else if (smilElementTimeControl.getType() == SEQ_TYPE) {
              ((SeqTag) smilElementTimeControl)
              .addEvent(getSMILElment(seqTag, nChildNode ));
            }
          }else if(nodeName.equalsIgnoreCase("audio")){
              AudioTag audioTag=new AudioTag();
              audioTag.setType((byte)AUDIO_TYPE);
              // getAttribute gives an empty string for an absent attribute, and that string is
              // passed to the setter as is.
              audioTag.setBegin(eElementNode.getAttribute("clipBegin"));
              audioTag.setEnd(eElementNode.getAttribute("clipEnd"));
              audioTag.setPath(eElementNode.getAttribute("src"));
              if(smilElementTimeControl.getType() == PAR_TYPE){
                ((ParTag) smilElementTimeControl)
                .addEvent(audioTag);
              }else if (smilElementTimeControl.getType() == SEQ_TYPE) {
                ((SeqTag) smilElementTimeControl)
                .addEvent(audioTag);
              }
          }else if(nodeName.equalsIgnoreCase("text")){
            TextTag textTag=new TextTag();
            textTag.setType((byte)TEXT_TYPE);
            String[] spanIDs;
            try{
            // The span id is the part after the first '#', so "page1.html#s12" gives "s12". A src
            // without '#' leaves only one part, and reading index 1 throws; the catch then stores
            // an empty span id.
            spanIDs=((Element)nChildNode).getAttribute("src").split("#");
            textTag.setSpanId(spanIDs[1]);
            }catch(Exception ex){
              textTag.setSpanId("");
              ex.printStackTrace();
            }
            if(smilElementTimeControl.getType() == PAR_TYPE){
              ((ParTag) smilElementTimeControl)
              .addEvent(textTag);
            }else if (smilElementTimeControl.getType() == SEQ_TYPE) {
              ((SeqTag) smilElementTimeControl)
              .addEvent(textTag);
            }
          }
            
        }
    }
    return smilElementTimeControl;
  }
  /**
   * Turns one body child into a top-level entry and appends it to smilTags. Non-element nodes and
   * unrecognised names add nothing.
   */
  private  void parseSMILElements(Node node){
    
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      String nodeName=node.getNodeName();
      if(nodeName.equalsIgnoreCase("par")){
        ParTag parTag=new ParTag();
        parTag.setType((byte)PAR_TYPE);
        smilTags.add(getSMILElment(parTag, node));
      }else if(nodeName.equalsIgnoreCase("seq")){
        SeqTag seqTag=new SeqTag();
        seqTag.setType((byte)SEQ_TYPE);
        smilTags.add(getSMILElment(seqTag, node));
      }else if(nodeName.equalsIgnoreCase("text")){
        TextTag textTag=new TextTag();
        textTag.setType((byte)TEXT_TYPE);
        String[] spanIDs=((Element)node).getAttribute("src").split("#");
        // Same span id rule as in getSMILElment, but a missing '#' is handled by a length check
        // instead of a caught exception.
        textTag.setSpanId(spanIDs.length>1?spanIDs[1]:"");
        // Text and audio entries also go through getSMILElment. Because their type is neither par
        // nor seq, it returns them unchanged.
        smilTags.add(getSMILElment(textTag, node));
      }else if(nodeName.equalsIgnoreCase("audio")){
        AudioTag audioTag=new AudioTag();
        audioTag.setType((byte)AUDIO_TYPE);
        Element audioElement = (Element) node;
        audioTag.setBegin(audioElement.getAttribute("clipBegin"));
        audioTag.setEnd(audioElement.getAttribute("clipEnd"));
        audioTag.setPath(audioElement.getAttribute("src"));
        smilTags.add(getSMILElment(audioTag, node));
      }
    }
  }
  
  /**
   * Prints every top-level entry; par and seq entries hand their children to
   * showParSeqSMILElements.
   */
  public void showSMILData(){
    System.out.println("--->>>>SMIL TAGS DATA <<<<---"+smilTags.size());
    for (SMILElementTimeControl smil:smilTags) {
      switch (smil.getType()) {
      case PAR_TYPE:
        System.out.println("-------------PAR----------------");
        showParSeqSMILElements(smil);
        break;
      case SEQ_TYPE:
        System.out.println("-------------SEQ----------------");
        showParSeqSMILElements(smil);
        break;
      case TEXT_TYPE:
        TextTag textTag=(TextTag)smil;
        System.out.println("-------------TEXT----------------");
        System.out.println("--->>>>SPAN ID<<<<---"+textTag.getSpanId());
        System.out.println("--->>>>Begin<<<<---"+textTag.getBeginTime());
        System.out.println("--->>>>END<<<<---"+textTag.getEndTime());
        break;
      case AUDIO_TYPE:
        AudioTag audioTag=(AudioTag)smil;
        System.out.println("-------------AUDIO----------------");
        System.out.println("--->>>>audipath<<<<---"+audioTag.getPath());
        System.out.println("--->>>>clipBegin<<<<---"+audioTag.getBeginTime());
        System.out.println("--->>>>clipend<<<<---"+audioTag.getEndTime());
        
        break;
      default:
        break;
      }
    }
  }
  /**
   * Prints the leaves under a par or seq, recursing into nested ones. A nested par or seq prints
   * no header of its own, only the text and audio lines beneath it.
   */
  private void  showParSeqSMILElements(SMILElementTimeControl smil){
    if(smil.getType()==PAR_TYPE){
      for (SMILElementTimeControl parEvent:((ParTag)smil).getEventList()) {
        switch (parEvent.getType()) {
        case PAR_TYPE:
          showParSeqSMILElements(parEvent);
          break;
        case SEQ_TYPE:
          showParSeqSMILElements(parEvent);
          break;
        case TEXT_TYPE:
          TextTag textTag=(TextTag)parEvent;
          System.out.println("-------------TEXT----------------");
          System.out.println("--->>>>SPAN ID<<<<---"+textTag.getSpanId());
          System.out.println("--->>>>Begin<<<<---"+textTag.getBeginTime());
          System.out.println("--->>>>END<<<<---"+textTag.getEndTime());
          break;
        case AUDIO_TYPE:
          AudioTag audioTag=(AudioTag)parEvent;
          System.out.println("-------------AUDIO----------------");
          System.out.println("--->>>>audipath<<<<---"+audioTag.getPath());
          System.out.println("--->>>>clipBegin<<<<---"+audioTag.getBeginTime());
          System.out.println("--->>>>clipend<<<<---"+audioTag.getEndTime());
          
          break;
        default:
          break;
        }
      }
    }else if(smil.getType()==SEQ_TYPE){
      for (SMILElementTimeControl seqEvent:((SeqTag)smil).getEventList()) {
        switch (seqEvent.getType()) {
        case PAR_TYPE:
          showParSeqSMILElements(seqEvent);
          break;
        case SEQ_TYPE:
          showParSeqSMILElements(seqEvent);
          break;
        case TEXT_TYPE:
          TextTag textTag=(TextTag)seqEvent;
          System.out.println("-------------TEXT----------------");
          System.out.println("--->>>>SPAN ID<<<<---"+textTag.getSpanId());
          System.out.println("--->>>>Begin<<<<---"+textTag.getBeginTime());
          System.out.println("--->>>>END<<<<---"+textTag.getEndTime());
          break;
        case AUDIO_TYPE:
          AudioTag audioTag=(AudioTag)seqEvent;
          System.out.println("-------------AUDIO----------------");
          System.out.println("--->>>>audipath<<<<---"+audioTag.getPath());
          System.out.println("--->>>>clipBegin<<<<---"+audioTag.getBeginTime());
          System.out.println("--->>>>clipend<<<<---"+audioTag.getEndTime());
          
          break;
        default:
          break;
        }
      }
    }
  }
  
  /**
   * Returns the number of smil tags, or -1 if no smil has been parsed yet
   */
  public int getSmilTagsSize(){
    if( smilTags == null )
      return -1;
    return smilTags.size();
  }
  
  
  public SMILElementTimeControl getSmilElement(int SMILIndex){
    // Valid indexes run from 0 to getSmilTagsSize() - 1. List.get throws IndexOutOfBoundsException
    // outside that range.
    return smilTags.get(SMILIndex);
  }

  public int getSeconPageSMILIndex() {
    return seconPageSMILIndex;
  }
  
  /**
   * This method is used to set audio variable (stopAudio) to false if beginTime of next audio is equal to
   * endtime of current audio, meaning they should be played continuously
   */
  public void setStopAudioVariable(){
    if(smilTags==null) return;
    // Holds the last index, not the size; an empty list gives -1 and the loop body never runs.
    int sizeOfSmillist=smilTags.size()-1;
    for(int i =0 ;i<=sizeOfSmillist;i++){
      // Skips the last entry, which has no successor. With 3 entries the pairs checked are (0,1)
      // and (1,2).
      if(i<sizeOfSmillist){
          AudioTag audioTag1=getAudioTagAtIndex(i);
          AudioTag audioTag2=getAudioTagAtIndex(i+1);
          // The flag is only ever cleared here, never set back, so a second call leaves earlier
          // results in place. A pair is skipped when either top-level entry is not a par or has no
          // direct audio child.
          if(audioTag1!=null && audioTag2!=null && (audioTag1.getEndTime()==audioTag2.getBeginTime())){
                audioTag1.setToStopAudio(false);
          }
        }
    }
  }
  
  /**
   * This method is used to get the last audiotag from a parTag
   * @param smilTagIndex
   */
  private AudioTag getAudioTagAtIndex( int smilTagIndex){
    // Only direct children of the par are searched; audio inside a nested par or seq is not seen.
    AudioTag audioTag=null;
    // A top-level entry that is not a ParTag gives null.
    if(!(smilTags.get(smilTagIndex) instanceof ParTag))
      return null;
    for (SMILElementTimeControl parEvent:((ParTag)smilTags.get(smilTagIndex)).getEventList()) {
      // Later matches overwrite earlier ones, so with several audio children the last one in
      // document order is returned; with none, null.
      if( parEvent.getType() == AUDIO_TYPE)
        audioTag=(AudioTag)parEvent;
    }
    return audioTag;
  }
}
