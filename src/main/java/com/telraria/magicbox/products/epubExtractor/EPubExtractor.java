/*
 * Reads an EPUB zip archive and turns it into data a reader can use. It lists the archive's
 * entries, extracts them under dataPath, and parses the container and package documents into
 * several results: a manifest map, the spine order, layout metadata and SMIL links. It parses the
 * nav document into a two-level table of contents and loads page XHTML, decrypting it when a key
 * is set, to read a scale multiplier and viewport size. Every constructor that takes a file name
 * fills fileStructure first, and the extraction, lookup and structure methods all iterate that
 * list. setContentStructuture reads files extracted under dataPath and stores the nav item in
 * tocContentInfo, which is the input setTOCforePub expects.
 */
package com.telraria.magicbox.products.epubExtractor;

import android.app.Activity;
import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EPubExtractor {
		

	/**
	 * Every archive entry in enumeration order, filled by setFileStructureForFile; readers reopen
	 * the archive by fileName to read an entry's bytes.
	 */
	public  ArrayList<ZipEntry> fileStructure;
	/**
	 * Top-level table-of-contents entries in nav order, each a JSONObject with TITLE and HREF
	 * keys.
	 */
	public  JSONArray tocArray;
	/**
	 * Maps each top-level entry object held in tocArray to the JSONArray of its child entries,
	 * which is empty when it has none.
	 */
	public  HashMap<JSONObject,JSONArray> tocDict;
	/**
	 * Returned by setTOCforePub; each successful call appends tocArray and then tocDict, so
	 * repeated calls add the same pair again.
	 */
	private  ArrayList<Object> tocDataHolderArrayList=new ArrayList<Object>();
	public ContentInfo tocContentInfo;
	private String fileName;
	private String dataPath;
	private String decryptionKey;
	/**
	 * Product folder name used to build paths under dataPath; only the three-argument constructor
	 * sets it.
	 */
	private String PRODUCT_ID;
	
	/**
	 * Sets no fields, so fileStructure, tocArray and tocDict stay null until assigned.
	 */
	public EPubExtractor() {
		
	}
	
	public EPubExtractor(String fileName,String dataPath,ReaderLaunchActivity readerLaunchActivity,String decryptionkey) {
		
		this.fileName=fileName;
		this.dataPath=dataPath;
		// Runs before tocDict, tocArray and decryptionKey are assigned; setFileStructureForFile
		// reads only fileName.
		this.setFileStructureForFile();
		
		this.tocDict=new HashMap<JSONObject, JSONArray>();
		this.tocArray=new JSONArray();
		this.decryptionKey=decryptionkey;
	}
	
	/**
	 * Leaves decryptionKey null; setContentStructuture assigns it later from its argument.
	 */
	public EPubExtractor(String fileName,String dataPath,String productid) {
		
		this.fileName=fileName;
		this.dataPath=dataPath;
		this.setFileStructureForFile();
		
		this.tocDict=new HashMap<JSONObject, JSONArray>();
		this.tocArray=new JSONArray();
		this.PRODUCT_ID=productid;
	}
	

public void showFileStructure()
{
	for (ZipEntry zipEntry : fileStructure) {
		
		// Logs each entry name at error level.
		Log.e(">>>> NAME",zipEntry.getName());
		
		
	}
	
	
}

public void setHTMLPageContent(String folderBasePath, Activity activity, String PRODUCT_ID,
		String currentPageHTMLString) {

	File f = new File(folderBasePath);
	String[] fileList = f.list();

	// Only names that start with "page" and end with ".xhtml" pass; for example "page12.xhtml" is
	// read, while "cover.xhtml" and "page12.html" are skipped.
	for (String file : fileList) {
		if (!file.startsWith("page"))
			continue;
		if (!file.endsWith(".xhtml"))
			continue;

		try {
			new FileDecryptionManager();
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		}
		String filePath = folderBasePath + "/" + file;
		byte[] htmlData = AppUtil.getBytesFromSDCard(filePath);
		Jsoup.parse(new String(htmlData));
	}


}
	
	/**
	 * Writes each file entry to dataPath plus its entry name and returns true, or false after the
	 * first exception, in which case files already written stay on disk. dataPath is joined by
	 * plain concatenation, so it needs a trailing separator. For example, with dataPath "/data/p"
	 * and entry "OEBPS/a.xhtml", the target is "/data/pOEBPS/a.xhtml", which fails the containment
	 * check, so the entry is skipped.
	 */
	public Boolean extractProductContents()
	{
		
		ZipFile zipf = null;
		
		try {
			
			zipf=new ZipFile(fileName);
			
			for (ZipEntry zipEntry : fileStructure) {
				String name=zipEntry.getName();
				// Entries whose resolved path lies outside dataPath, such as "../x", are skipped
				// rather than written.
				if (!isInsideDataPath(new File(dataPath + name)))
					continue;
				if (zipEntry.isDirectory())
				{
					
					File dir=new File(dataPath + name);
					if (!dir.exists())
						dir.mkdirs();
					
					continue;
				}
				
				File file=new File(dataPath + name);
				// Existing files are left as they are, so a repeated run only fills in missing
				// files.
				if (!file.exists())
				{
					// The archive can list a file without a separate directory entry, so the
					// parent folder is created here. For example, "OEBPS/text/p1.xhtml" gives the
					// folder "OEBPS/text/".
					if (name.contains("/")) {
						String path=name.substring(0,name.lastIndexOf('/'));
						path=path+"/";
						File dir=new File(dataPath + path);
						if (!dir.exists())
							dir.mkdirs();
					}
					
					InputStream is=zipf.getInputStream(zipEntry);
					FileOutputStream fos=new FileOutputStream(file);
					try {
					byte[] b=new byte[1024];
					int i;
					while ((i=is.read(b))!=-1) 
					{
						fos.write(b,0,i);
						
					}
					} finally {
						is.close();
						fos.close();
					}
				}

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipf != null) {
				try { zipf.close(); } catch (IOException e) { }
			}
		}

			return true;
	}
	
	/**
	 * Canonical paths resolve ".." segments and symbolic links before the comparison. The base
	 * gets a trailing separator so that a sibling such as "/data/p2/x" does not pass for the base
	 * "/data/p". A null or empty dataPath falls back to the current directory.
	 */
	private boolean isInsideDataPath(File file) throws IOException
	{
		String base = new File((dataPath == null || dataPath.isEmpty()) ? "." : dataPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	
/**
 * Returns the bytes of the first entry whose name equals the decoded name or ends with "/" plus
 * that name, or null when nothing matches or reading fails. For example, "text/p1.xhtml" matches
 * "OEBPS/text/p1.xhtml", but "p1.xhtml" does not match "OEBPS/xp1.xhtml".
 */
public byte[] getContentsOfFile(String fName)
{

	try {
		// Hrefs arrive percent-encoded, so "my%20page.xhtml" becomes "my page.xhtml"; URLDecoder
		// also turns "+" into a space. When decoding fails, the name is used as given.
		fName = URLDecoder.decode(fName, "utf-8");
		fName = fName.replace("\\", "");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}

	System.out.println("fName >>>>>>>  " + fName);
	ZipEntry matchingEntry = null;
	for (ZipEntry zipEntry : fileStructure) {

		if (zipEntry.getName().equals(fName) || zipEntry.getName().endsWith("/" + fName)) {
			matchingEntry = zipEntry;
			break;
		}
	}

		if (matchingEntry == null)
			return null;

		byte[] buffer = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = zipFile.getInputStream(matchingEntry);

			byte[] b = new byte[1024];
			int i;
			while (true) {
				// Stops at the first read that returns zero or less, not only at -1.
				i = is.read(b, 0, b.length);
				if (i <= 0)
					break;
				bos.write(b, 0, i);

			}
			buffer = bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try { zipFile.close(); } catch (IOException e) { }
			}
		}
		return buffer;


}


/**
 * Walks the first nav element of the given document. Each visible ol child yields one top-level
 * entry per li that has a direct a child; when an li holds several direct a children, the last one
 * wins. Links in a visible nested ol become that entry's children, and lists nested any deeper are
 * ignored. An li without a direct link is dropped together with its children. When there is no nav
 * element, get(0) throws; the exception is logged and the holder is returned without the new pair,
 * while entries already added stay in tocArray and tocDict.
 */
public ArrayList<Object> setTOCforePub(ContentInfo tocContentInfo)
{
	org.jsoup.nodes.Document doc=null;
	try
	{
		if (tocContentInfo!=null)
		{
			doc=Jsoup.parse(tocContentInfo.getHtmlContent());
			Elements nav=doc.getElementsByTag("nav");
			Element navElement=nav.get(0);
			for(Element el:navElement.children())
			{
				// Lists carrying a hidden attribute, such as page lists kept out of view, are
				// skipped at both levels.
				if (el.tagName().equalsIgnoreCase("ol") && !el.hasAttr("hidden")) 
				{
					for(Element li:el.children())
					{
						if (li.tagName().equalsIgnoreCase("li"))
						{
							Elements liChildren=li.children();
							JSONObject tocObjParent=null;
							JSONArray subToC=new JSONArray();
							for (Element element2 : liChildren) 
							{
								if (element2.tagName().equalsIgnoreCase("a")) 
								{
									tocObjParent=new JSONObject();
									tocObjParent.put("TITLE", element2.text());
									tocObjParent.put("HREF", element2.attr("href"));
								}
								else if (element2.tagName().equalsIgnoreCase("ol") && !element2.hasAttr("hidden")) 
								{
									for (Element li1 : element2.children()) 
									{
										if (li1.tagName().equalsIgnoreCase("li")) 
										{
											for (Element child:li1.children())
											{
												if (child.tagName().equalsIgnoreCase("a")) 
												{
																
													JSONObject tocObjChild=new JSONObject();
													tocObjChild.put("TITLE", child.text());
													tocObjChild.put("HREF", child.attr("href"));
													subToC.put(tocObjChild);
												}
												
											}
										}
									}
									
								}
								
							}
							
							if (tocObjParent!=null)
							{
								tocArray.put(tocObjParent);
								tocDict.put(tocObjParent, subToC);
							}
							
						}
						
					}
				}
			}
			
			tocDataHolderArrayList.add(tocArray);
			tocDataHolderArrayList.add(tocDict);
		}
	}
	catch(Exception e)
	{
		Log.e("TOC EXCEPTION", e.toString());
	}
	
	
	
	return tocDataHolderArrayList;
}


/**
 * Returns eight values in a fixed order: the manifest map by id, the spine idrefs, isReflowable,
 * navigationType, bookViewType, bookSpreadProperty, bookImageorNot and smilHighlitedorNot. Only
 * the first entry whose name contains "container.xml" is processed. It is read from the extracted
 * copy, so extractProductContents must have run. When no such entry exists or a document fails to
 * parse, the defaults are returned: an empty map and list, false, and four empty strings.
 */
public ArrayList<Object> setContentStructuture(boolean isOPSFolder,String decryptionKey)
{ 
	org.w3c.dom.Element nodeElement;
	
	this.decryptionKey=decryptionKey;
	
	String navigationType = "";
	boolean isReflowable = false;
	String bookViewType="";
	String bookSpreadProperty="";
	String bookImageorNot="";
	String smilHighlitedorNot="";
	// The first XHTML page that yields a nonzero size sets the size shared by every later page.
	// For example, a viewport of width=768, height=1024 on the first page gives all later pages
	// 768 by 1024 and that page's multiplier, without reading their files. Pages keep being loaded
	// until a size is found.
	double spinePageHeight=0.0;
	double spinePageWidth=0.0;
	int spineDataMultiplier=0;
	
	HashMap<String, ContentInfo> mediaDict = new HashMap<String, ContentInfo>();
	ArrayList<String> spine = new ArrayList<String>();
	HashMap<String,String> mediaOverlay=new HashMap<String, String>();
	
	for (ZipEntry zipEntry : fileStructure) {
		
		String name=zipEntry.getName();
		if (!name.contains("container.xml"))
			continue;
		Document doc=getDomElement("file:///"+dataPath+name);
		if (doc == null)
			break;
		NodeList nodes=doc.getElementsByTagName("rootfile");
		int nodeCount=nodes.getLength();
		// the last rootfile wins; without one the container path itself is used
		String fullPath=name;
		for (int i = 0; i < nodeCount; i++) 
		{
			nodeElement=(org.w3c.dom.Element) nodes.item(i);
			fullPath=nodeElement.getAttribute("full-path");
		}
		// The package document is read at dataPath plus PRODUCT_ID plus the rootfile path, not
		// relative to the container entry's own location.
		doc = getDomElement("file:///"+dataPath+PRODUCT_ID+"/"+fullPath);
		if (doc == null)
			break;
		isReflowable = setePubType(doc);
		bookViewType = setBookViewType(doc);
		bookSpreadProperty=setBookSpreadProperty(doc);
		bookImageorNot=setBookImageorNot(doc);
		smilHighlitedorNot=setSmilHighlitedorNot(doc);
		
		nodes=doc.getElementsByTagName("manifest");
		int nodeCount2=nodes.getLength();
		for (int j = 0; j < nodeCount2; j++) 
		{
			nodeElement=(org.w3c.dom.Element) nodes.item(j);
			NodeList nodes2=nodeElement.getElementsByTagName("item");
			System.out.println("media length: "+nodes2.getLength());
			for (int k = 0; k < nodes2.getLength(); k++)
			{
				nodeElement=(org.w3c.dom.Element) nodes2.item(k);
				System.out.println("media length: "+nodeElement.getAttribute("id"));
				ContentInfo contentInfo=new ContentInfo();
				contentInfo.setContentID(nodeElement.getAttribute("id"));
				contentInfo.setHref(nodeElement.getAttribute("href"));
				contentInfo.setType(nodeElement.getAttribute("media-type"));
				System.out.println("media: "+nodeElement.getAttribute("media-type"));
				contentInfo.setProductID(PRODUCT_ID);
				
				if(nodeElement.getAttribute("title")!=null)
				{
					contentInfo.setTitle(nodeElement.getAttribute("title"));
				}
				if(nodeElement.getAttribute("caption")!=null)
				{
					contentInfo.setCaption(nodeElement.getAttribute("caption"));
				}
				if(nodeElement.getAttribute("data-visibilty")!=null)
				{
					contentInfo.setData_visibilty(nodeElement.getAttribute("data-visibilty"));
				}else
				{
					contentInfo.setData_visibilty("null");
				}
				if(nodeElement.getAttribute("idref")!=null && !(nodeElement.getAttribute("idref").trim().equals("")))
				{
					contentInfo.setSpineId(nodeElement.getAttribute("idref"));
				}else if(nodeElement.getAttribute("spineid")!=null)
				{
					contentInfo.setSpineId(nodeElement.getAttribute("spineid"));
				}else
				{
					contentInfo.setSpineId(nodeElement.getAttribute("null"));
				}
				if(nodeElement.getAttribute("top")!=null)
				{
					contentInfo.setTopMargin(nodeElement.getAttribute("top"));
				}else
				{
					contentInfo.setTopMargin(nodeElement.getAttribute("null"));
				}
				if(nodeElement.getAttribute("left")!=null)
				{
					contentInfo.setLeftMargin(nodeElement.getAttribute("left"));
				}else
				{
					contentInfo.setLeftMargin(nodeElement.getAttribute("null"));
				}
				String baseURL="file:///" + (isOPSFolder ? new File(dataPath+PRODUCT_ID+"/OPS/" + contentInfo.getHref()).getParent() : new File(dataPath+PRODUCT_ID+"/OEBPS/" + contentInfo.getHref()).getParent()) + "/";
				contentInfo.setBaseURL(baseURL);

				if (contentInfo.getType().equalsIgnoreCase("application/xhtml+xml"))
				{
					if((int)spinePageHeight==0 && (int)spinePageWidth==0)
					{
						setHTMLPageContent(contentInfo, true, isOPSFolder, PRODUCT_ID);
						// A multiplier of 0 from the first page is stored as 1 for the later
						// pages.
						spineDataMultiplier = (contentInfo.getDataMultiplier()==0)?1:contentInfo.getDataMultiplier();
						spinePageHeight=contentInfo.getPageHeight();
						spinePageWidth=contentInfo.getPageWidth();
					}
					else
					{
						contentInfo.setDataMultiplier(spineDataMultiplier);
						contentInfo.setPageHeight(spinePageHeight);
						contentInfo.setPageWidth(spinePageWidth);
					}
				}
				
				if (contentInfo.getType().equalsIgnoreCase("application/xhtml+xml") && nodeElement.hasAttribute("media-overlay")) 
				{
					// Records the page id together with the id of its overlay item; these are
					// resolved into file names only after the whole manifest is in mediaDict.
					mediaOverlay.put(nodeElement.getAttribute("id"),nodeElement.getAttribute("media-overlay"));
				}
				String strElementProerty = nodeElement.getAttribute("properties").trim();
				if(strElementProerty!=null)
				{
					if(strElementProerty.equalsIgnoreCase("nav"))
					{
						// The nav item's HTML is loaded here so that setTOCforePub can parse it
						// through tocContentInfo.
						tocContentInfo=contentInfo;
						setHTMLPageContent(contentInfo, false, isOPSFolder, PRODUCT_ID);
					}
				}
				
				// Items are keyed by id, so a later item with a repeated id replaces the earlier
				// one.
				mediaDict.put(contentInfo.getContentID(), contentInfo);
			}
		}
		
		
		
		
		try 
		{	
			// A second pass is needed because an overlay item can appear after its page in the
			// manifest. Overlay ids with no manifest item are skipped.
			Iterator it1=mediaOverlay.entrySet().iterator();
			while (it1.hasNext()) 
			{
				Map.Entry pairs=(Map.Entry)it1.next();
				String contentId=(String)pairs.getKey();
				ContentInfo contentInfo=mediaDict.get(contentId);
				String overlayId=(String)pairs.getValue();
				
				ContentInfo contentInfoMediaOverlay=mediaDict.get(overlayId);
				if (contentInfoMediaOverlay == null)
					continue;
				String smilFileHref=contentInfoMediaOverlay.getHref();
				File tempSmilFile=new File(dataPath+PRODUCT_ID + "/" + (isOPSFolder?"OPS":"OEBPS") + "/smil/" + smilFileHref);
				
				// When the SMIL file sits in a "smil" subfolder, the stored name gains that
				// prefix. For example, "ch1.smil" becomes "smil/ch1.smil" when OEBPS/smil/ch1.smil
				// exists.
				if (tempSmilFile.exists())
					smilFileHref = "smil/" + smilFileHref;
				
				contentInfo.setSmilFileName(smilFileHref);
				contentInfo.setSMILPresent(true);
				mediaDict.put(contentId, contentInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With several spine elements, the last one's direction is kept, an empty direction
		// becomes "ltr", and the itemrefs of all of them are appended in document order,
		// duplicates included.
		nodes=doc.getElementsByTagName("spine");
		int nodeCount3=nodes.getLength();
		for (int s = 0; s < nodeCount3; s++) 
		{
			nodeElement=(org.w3c.dom.Element) nodes.item(s);
			
			
			try
			{
				navigationType = nodeElement.getAttribute("page-progression-direction");
			}
			catch (Exception e) {
				Log.e("Page navigaiton", "No page navigation type found");
			}
			
			if (navigationType==null || navigationType.equals(""))
				navigationType="ltr";
			
			NodeList nodes2=nodeElement.getElementsByTagName("itemref");
			int nodeCount4=nodes2.getLength();
			for (int t = 0; t < nodeCount4; t++)
			{
				nodeElement=(org.w3c.dom.Element) nodes2.item(t);
				
				spine.add(nodeElement.getAttribute("idref"));
				
			}
		}
		
		// Stops after the first container entry, whether or not another one follows.
		break;
		
	}
	
	ArrayList<Object> arr = new ArrayList<Object>();
	arr.add(mediaDict);
	arr.add(spine);
	arr.add(isReflowable);
	arr.add(navigationType);
	arr.add(bookViewType);
	arr.add(bookSpreadProperty);
	arr.add(bookImageorNot);
	arr.add(smilHighlitedorNot);
	
	return arr;
}

/**
 * Builds one bean per page element of productsearch.xml, in document order. A missing file or a
 * parse error is printed and yields an empty list. The PRODUCT_ID argument hides the field of the
 * same name in the path.
 */
public ArrayList<SearchDATFileDataBean> setContentStructureForSearch(boolean isOPSFolder,String PRODUCT_ID)
{ 
	ArrayList<SearchDATFileDataBean> keyValueProductSearch=new ArrayList<SearchDATFileDataBean>();
	
	try{
		
		File f=null;
		if (isOPSFolder) 
			f=new File(dataPath + PRODUCT_ID +"/OPS/productsearch.xml");
		else 
			f=new File(dataPath + PRODUCT_ID +"/OEBPS/productsearch.xml");
		
		FileInputStream fileInputStream=null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		fileInputStream= new FileInputStream(f.getPath());
		Document doc;
		try {
			doc = documentBuilder.parse(new InputSource(fileInputStream));
		} finally {
			fileInputStream.close();
		}
		doc.getDocumentElement().normalize();
		
		NodeList nodeList = doc.getElementsByTagName("page");
		System.out.println(nodeList.getLength());
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(i);
			SearchDATFileDataBean fileDataBean = getPageInfoData(element);
			keyValueProductSearch.add(fileDataBean);
		}
		
		
	}catch (Exception e) {
		System.out.println("XML Pasing Excpetion " + e);
	}
	
	
	
	return keyValueProductSearch;
}


/**
 * Each field is read in its own try block, so a child that fails to read leaves only that field
 * unset and the others still fill.
 */
private SearchDATFileDataBean getPageInfoData(org.w3c.dom.Element element) {
	SearchDATFileDataBean bean = new SearchDATFileDataBean();
	try {
		bean.setBodyText(getTextValue(element, "bodyText"));
	} catch (Exception e) {
		e.printStackTrace();
	}

	try {
		bean.setBookMarkId(getTextValue(element, "bookMarkId"));
	} catch (Exception e) {
		e.printStackTrace();
	}

	try {
		bean.setPageRef(getTextValue(element, "pageRef"));
	} catch (Exception e) {
		e.printStackTrace();
	}

	try {
		bean.setSpineIndex(getTextValue(element, "spineIndex"));
	} catch (Exception e) {
		e.printStackTrace();
	}

	try {
		bean.setSpineRef(getTextValue(element, "spineIdRef"));
	} catch (Exception e) {
		e.printStackTrace();
	}

	return bean;
}

/**
 * Returns the text of the first descendant with that tag, or "" when none exists. A matching
 * element that has no child node makes getFirstChild return null and throws, which the caller
 * catches.
 */
private String getTextValue(org.w3c.dom.Element parentElement, String tagName) {
	String textValue = null;
	NodeList nodeList = parentElement.getElementsByTagName(tagName);
	if (nodeList != null && nodeList.getLength() > 0) {
		textValue = nodeList.item(0).getFirstChild().getNodeValue();
	}
	if (textValue == null) {
		textValue = "";
	}
	return textValue;
}

/**
 * Defaults to reflowable. A meta whose property contains "layout", such as "rendition:layout",
 * decides: "pre-paginated" gives false and any other value gives true. Only when no such meta
 * exists is the display-options file under META-INF checked, where an option named "fixed-layout"
 * with text "true" gives false. The break ends only the inner loop, so a later metadata element
 * can override the result.
 */
public boolean setePubType(Document packageDocument)
{
	boolean isReflowable = true;
	Boolean isPrePaginated = false;
	
	NodeList nodes=packageDocument.getElementsByTagName("metadata");
	int nodeCount=nodes.getLength();
	for (int i = 0; i < nodeCount; i++) 
	{
		org.w3c.dom.Element nodeElement=(org.w3c.dom.Element) nodes.item(i);
		NodeList nodes2=nodeElement.getElementsByTagName("meta");
		
		for (int k = 0; k < nodes2.getLength(); k++)
		{
			nodeElement=(org.w3c.dom.Element) nodes2.item(k);
			if((nodeElement.getAttribute("property")).contains("layout"))
			{
				isPrePaginated=true;
				isReflowable=(nodeElement.getTextContent().trim().equalsIgnoreCase("pre-paginated") ) ? false : true;
				break;
			}
		}
	}

	if(!isPrePaginated)
	{
		File fixedLayoutFile = new File(dataPath + PRODUCT_ID + "/META-INF/com.apple.ibooks.display-options.xml");
		if (fixedLayoutFile.exists()) 
		{
			Document doc=getDomElement("file:///"+dataPath+PRODUCT_ID+"/META-INF/com.apple.ibooks.display-options.xml");
			NodeList nodes2=doc.getElementsByTagName("option");
			int nodeCount2=nodes2.getLength();
			for (int j = 0; j < nodeCount2; j++) 
			{
			    org.w3c.dom.Element optionEl=(org.w3c.dom.Element) nodes2.item(j);
			    if(optionEl.getAttribute("name").equalsIgnoreCase("fixed-layout"))
			    {
			    	isReflowable =optionEl.getTextContent().equalsIgnoreCase("true") ? false : true;
			        break;
			    }
			}
			
		}
		
	}
	return isReflowable;
	
	
}

/**
 * Returns the text of the first meta whose property contains "orientation", or "auto" when there
 * is none.
 */
public String setBookViewType(Document packageDocument)
{
	String bookViewType = "auto";
	
	NodeList nodes=packageDocument.getElementsByTagName("metadata");
	int nodeCount=nodes.getLength();
	for (int i = 0; i < nodeCount; i++) 
	{
		org.w3c.dom.Element nodeElement=(org.w3c.dom.Element) nodes.item(i);
		NodeList nodes2=nodeElement.getElementsByTagName("meta");
		
		for (int k = 0; k < nodes2.getLength(); k++)
		{
			nodeElement=(org.w3c.dom.Element) nodes2.item(k);
			if((nodeElement.getAttribute("property")).contains("orientation"))
			{
				bookViewType=nodeElement.getTextContent().trim();
				break;
			}
		}
	}
	return bookViewType;
}

/**
 * Needs an exact property "epub:content" and falls back to "none" when it is absent.
 */
public String setBookImageorNot(Document packageDocument)
{
	String bookImageorNot = "none";
	
	NodeList nodes=packageDocument.getElementsByTagName("metadata");
	int nodeCount=nodes.getLength();
	for (int i = 0; i < nodeCount; i++) 
	{
		org.w3c.dom.Element nodeElement=(org.w3c.dom.Element) nodes.item(i);
		NodeList nodes2=nodeElement.getElementsByTagName("meta");
		
		for (int k = 0; k < nodes2.getLength(); k++)
		{
			nodeElement=(org.w3c.dom.Element) nodes2.item(k);
			if((nodeElement.getAttribute("property")).equals("epub:content"))
			{
				bookImageorNot=nodeElement.getTextContent().trim();
				break;
			}
		}
	}
	return bookImageorNot;
}

/**
 * Needs an exact property "epub:SMILHighlighted" and falls back to "none" when it is absent.
 */
public String setSmilHighlitedorNot(Document packageDocument)
{
	String smilHighlitedorNot = "none";
	
	NodeList nodes=packageDocument.getElementsByTagName("metadata");
	int nodeCount=nodes.getLength();
	for (int i = 0; i < nodeCount; i++) 
	{
		org.w3c.dom.Element nodeElement=(org.w3c.dom.Element) nodes.item(i);
		NodeList nodes2=nodeElement.getElementsByTagName("meta");
		
		for (int k = 0; k < nodes2.getLength(); k++)
		{
			nodeElement=(org.w3c.dom.Element) nodes2.item(k);
			if((nodeElement.getAttribute("property")).equals("epub:SMILHighlighted"))
			{
				smilHighlitedorNot=nodeElement.getTextContent().trim();
				break;
			}
		}
	}
	return smilHighlitedorNot;
}

/**
 * Any property containing "spread" matches, such as "rendition:spread"; the fallback is "auto".
 */
public String setBookSpreadProperty(Document packageDocument)
{
	String bookSpreadProperty = "auto";
	
	NodeList nodes=packageDocument.getElementsByTagName("metadata");
	int nodeCount=nodes.getLength();
	for (int i = 0; i < nodeCount; i++) 
	{
		org.w3c.dom.Element nodeElement=(org.w3c.dom.Element) nodes.item(i);
		NodeList nodes2=nodeElement.getElementsByTagName("meta");
		
		for (int k = 0; k < nodes2.getLength(); k++)
		{
			nodeElement=(org.w3c.dom.Element) nodes2.item(k);
			if((nodeElement.getAttribute("property")).contains("spread"))
			{
				bookSpreadProperty=nodeElement.getTextContent().trim();
				break;
			}
		}
	}
	return bookSpreadProperty;
}

/**
 * Reads the page from AppConstants.ProductLocation rather than dataPath, under PRODUCT_ID and then
 * OPS or OEBPS. When the file cannot be read, it returns with contentInfo unchanged. With a
 * nonempty key, a failed decryption clears the HTML and skips the multiplier and size. Otherwise
 * the bytes are decoded in the platform default charset, and the parsed page supplies the
 * multiplier and viewport size.
 */
public void setHTMLPageContent(ContentInfo contentInfo,Boolean isPageContent,Boolean isOPSFolder,String PRODUCT_ID)
{
	FileDecryptionManager fileDecryptionManager = null;
	try {
		fileDecryptionManager = new FileDecryptionManager();
	} catch (GeneralSecurityException e1) {
		e1.printStackTrace();
	}
	System.out.println("contentInfo.getHref()   " + contentInfo.getHref());
	
	String filePath = "";
	try {
		if (isOPSFolder) {
			filePath = AppConstants.ProductLocation +PRODUCT_ID + "/OPS/" + contentInfo.getHref();
			// The whole path is decoded, so an escape anywhere in it changes: "p%201.xhtml"
			// becomes "p 1.xhtml". Backslashes are removed afterwards.
			filePath = URLDecoder.decode(filePath, "utf-8");
			filePath = filePath.replace("\\", "");
		} else {
			filePath = AppConstants.ProductLocation + PRODUCT_ID + "/OEBPS/" + contentInfo.getHref();
			filePath = URLDecoder.decode(filePath, "utf-8");
			filePath = filePath.replace("\\", "");
		}
	} catch (Exception e) {
		// fall back to the undecoded path
	}
	File htmlFile = new File(filePath);
	
	byte[] htmlData=null;
	try {
		htmlData = read(htmlFile);
	} catch (Exception e) {
		return;
	}
	
	
	String htmlString=null;
		
	if (decryptionKey!=null && !decryptionKey.equals(""))
	{
		byte[] decryptionData = fileDecryptionManager.decryptDataStream(htmlData, decryptionKey);
		if (decryptionData!=null)
			htmlString = new String(decryptionData);
		else
		{
			contentInfo.setHtmlContent(null);
			return;
			
		}
	}
	else
		htmlString=new String(htmlData);

	
	contentInfo.setHtmlContent(htmlString);
	org.jsoup.nodes.Document doc = Jsoup.parse(htmlString);
	setDataMultiplier(doc, contentInfo);
	setDimensionForPage(doc, contentInfo,null);
}

/**
 * Resolves the href under the product folder named by the activity and returns a map holding
 * "path" and, when the page has a viewport, "width" and "height" as strings such as "768.0".
 * Returns null when the file cannot be read. No decryption is applied on this path.
 */
public HashMap<String,String> getHTMLForQuizActivity(String href,ReaderLaunchActivity context)
{
	
	String fileName=null;
	
	
	
	HashMap<String,String> hashMap=new HashMap<String, String>();
	
	if ( ReaderLaunchActivity.isOPSFolder ) 
	{
		fileName = AppConstants.ProductLocation + context.productID + "/OPS/" + href ;
	}
	else
	{
		fileName = AppConstants.ProductLocation + context.productID + "/OEBPS/" + href ;
	}
	
	File file = new File(fileName);
	byte[] htmlData;
	try {
		htmlData = read(file);
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
	
	org.jsoup.nodes.Document doc = Jsoup.parse(new String(htmlData));
	hashMap.put("path", fileName);
	
	hashMap=setDimensionForPage(doc,null,hashMap);
	
	return hashMap;
	
	
}


/**
 * Reads the whole file into memory in 4096-byte chunks; a failure to open the file propagates as
 * an IOException.
 */
public byte[] read(File file) throws IOException {
    byte[] buffer = new byte[4096];
    ByteArrayOutputStream ous = null;
    InputStream ios = null;
    try {
        ous = new ByteArrayOutputStream();
        ios = new FileInputStream(file);
        int read = 0;
        while ((read = ios.read(buffer)) != -1) {
            ous.write(buffer, 0, read);
        }
    } finally {
        try {
            if (ous != null) {
                ous.close();
            }
        } catch (IOException e) {
        }

        try {
            if (ios != null) {
                ios.close();
            }
        } catch (IOException e) {
        }
    }
    
    return ous.toByteArray();
    
    
}


/**
 * Parses data-scalemultiplier from the first element with class TextContainer. A missing element
 * gives 1, and so does a value that is not an integer: "2" gives 2, while "" or "1.5" gives 1.
 * contentInfo must not be null.
 */
public void setDataMultiplier(org.jsoup.nodes.Document doc,ContentInfo contentInfo)
{
	int multiplier;
	Elements tempElements =doc.getElementsByClass("TextContainer");
	if(tempElements != null && tempElements.size() >0)
	{
		Element element = tempElements.get(0);
		if(element != null)
		{
			try
			{
				multiplier = Integer.parseInt(element.attr( "data-scalemultiplier" ));
				contentInfo.setDataMultiplier(multiplier);
			}catch (Exception e) {
				e.printStackTrace();
				multiplier = 1;
				contentInfo.setDataMultiplier(multiplier);
			}
		}else 
		{
			multiplier = 1;
			contentInfo.setDataMultiplier(multiplier);
		}
		
	}else
	{
		multiplier = 1;
		contentInfo.setDataMultiplier(multiplier);
	}
	

}
/**
 * Uses only the first meta named viewport and splits its content on commas. For example,
 * "width=768px, height=1024" gives 768.0 and 1024.0. The values go to contentInfo when one is
 * given, otherwise into hashMap. A value that is not a number, such as "width=device-width",
 * throws and ends parsing for this page, but values already set are kept.
 */
public HashMap<String,String> setDimensionForPage(org.jsoup.nodes.Document doc,ContentInfo contentInfo,HashMap<String,String>hashMap)
{
	double height;
	double width;
	
	Elements tempElements = doc.getElementsByTag("meta");
	
	for(Element metaElement : tempElements)
	{
		
		if (metaElement.attr("name").equalsIgnoreCase("viewport") )
		{	
			try
			{
				String[] nameValuePairs = metaElement.attr("content").trim().split(",");
				
				for (String pair : nameValuePairs)
				{
					if (pair.contains("width="))
					{
						width = Double.parseDouble((pair.replaceAll("width=", "").replaceAll(" ","").replaceAll(",","").replaceAll("px", "")));
						if(contentInfo != null)
						{
							contentInfo.setPageWidth(width);
						}else
						{
							hashMap.put("width", width+"");
						}
						
					}
					
					if (pair.contains("height="))
					{
						height=Double.parseDouble((pair.replaceAll("height=", "").replaceAll(" ","").replaceAll(",","").replaceAll("px", "")));
						if(contentInfo != null)
						{
							contentInfo.setPageHeight(height);
						}else
						{
							hashMap.put("height", height+"");
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	return hashMap;
	
}

public Document getDomElement(String xml){
	Document doc = null;
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	try {

		DocumentBuilder db = dbf.newDocumentBuilder();
        doc = db.parse(xml);
	} catch (Exception e) {
		Log.e("Error: ", e.getMessage());
		return null;
	}
	return doc;
}

/**
 * Parses XML held in a string rather than a file, with the same null-on-failure rule.
 */
public Document getDomElementForXML(String xml){
	Document doc = null;
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	try {

		DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
         is.setCharacterStream(new StringReader(xml));
        doc = db.parse(is); 
	} catch (Exception e) {
		Log.e("Error: ", e.getMessage());
		return null;
	}
	return doc;
}

/**
 * Replaces fileStructure with a fresh list of all entries. When the archive cannot be opened, the
 * list is not reassigned, so after a failed first call from a constructor it stays null.
 */
public void setFileStructureForFile()
{
	Enumeration entries;
	ZipFile zipFile = null;

	try {
		zipFile = new ZipFile(fileName);
		entries = zipFile.entries();
		fileStructure=new ArrayList<ZipEntry>();
		while(entries.hasMoreElements()) 
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();
		
			fileStructure.add(entry);
		
		}
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		if (zipFile != null) {
			try { zipFile.close(); } catch (IOException e) { }
		}
	}       
}
	
// get HTML contents from the zip archive
	public void setHTMLPageContent(ContentInfo contentInfo)
	{
		// Reads the page straight from the archive through getContentsOfFile, not from extracted
		// files. When decryption returns null, it falls back to the raw bytes instead of clearing
		// the HTML.
		FileDecryptionManager fileDecryptionManager = null;
		try {
			fileDecryptionManager = new FileDecryptionManager();
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		}
		System.out.println("contentInfo.getHref()   " + contentInfo.getHref());
		
		
		// When no entry matches, this is null and building the String from it throws a
		// NullPointerException out of this method.
		byte[] htmlData = getContentsOfFile(contentInfo.getHref());
		String htmlString=null;
		
		if (decryptionKey!=null && !decryptionKey.equals(""))
		{
			byte[] decryptionData = fileDecryptionManager.decryptDataStream( htmlData , decryptionKey);
			if (decryptionData!=null)
				htmlString = new String(decryptionData);
			else
				htmlString = new String(htmlData);
		}
		else
			htmlString=new String(htmlData);

		
		contentInfo.setHtmlContent(htmlString);
		org.jsoup.nodes.Document doc = Jsoup.parse(htmlString);
		
		setDataMultiplier(doc, contentInfo);
		setDimensionForPage(doc, contentInfo,null);
	}

}
