/*
 * Parses tenant XML with SAX, collecting each element's text and storing selected values in a map
 * that is handed to TenantManager when the AppConfig element closes. startElement clears the text
 * buffer, characters fills it, and endElement reads it, so every value is the text seen since the
 * most recent start tag. Inside Services, an element with an isActive attribute decides whether
 * the following ServerURLPath, KeaServerPath and ContentServerInitial values are kept. The copy
 * flag turns off again after ContentServerInitial, so later paths are kept only if another element
 * is marked active.
 */
package com.telraria.magicbox.authentication.parsers;

import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for parsing Tenant configuration XML.
 */
public class TenantConfigurationXMLParser extends DefaultHandler {

    private TenantManager tenantManager = TenantManager.getInstance();
    /**
     * Keys are the element names as written here, with whatever case they have in this code.
     */
    private Map<String, Object> hashTenancyValues = new HashMap<>();
    /**
     * Because the buffer is cleared at every start tag, a parent's end tag sees only the text that
     * follows its last child.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Set from the latest isActive attribute read inside Services, and cleared once
     * ContentServerInitial has been stored.
     */
    private boolean isToCopyPaths;
    private boolean isServicesElementStarted;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        int stringBuildLength = sb.length();
        sb.delete(0, stringBuildLength);

        if (localName.equalsIgnoreCase("Services")) {
            isServicesElementStarted = true;
        } else if (isServicesElementStarted) {
            // getIndex returns -1 when the attribute is absent, which leaves the flag unchanged.
            // The value is compared ignoring case, so "true" or "True" turns copying on and "no"
            // turns it off.
            int index = attributes.getIndex("isActive");
            if (index != -1) {
                isToCopyPaths = attributes.getValue(index).equalsIgnoreCase("TRUE");
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("AppName")) {
            hashTenancyValues.put("AppName", sb.toString());
        } else if (localName.equalsIgnoreCase("Tenant")) {
            hashTenancyValues.put("Tenant", sb.toString());
        } else if (localName.equalsIgnoreCase("DeviceType")) {
            hashTenancyValues.put("DeviceType", sb.toString());
        } else if (localName.equalsIgnoreCase("AppIDPhone")) {
            hashTenancyValues.put("AppIDPhone", sb.toString());
        } else if (localName.equalsIgnoreCase("AppID")) {
            hashTenancyValues.put("AppID", sb.toString());
        } else if (localName.equalsIgnoreCase("ServerURLPath") && isToCopyPaths) {
            hashTenancyValues.put("ServerURLPath", sb.toString());
        } else if (localName.equalsIgnoreCase("KeaServerPath") && isToCopyPaths) {
            hashTenancyValues.put("KeaServerPath", sb.toString());
        } else if (localName.equalsIgnoreCase("ContentServerInitial") && isToCopyPaths) {
            hashTenancyValues.put("ContentServerInitial", sb.toString());
            isToCopyPaths = false; //All values have been copied.
        } else if (localName.equalsIgnoreCase("Services")) {
            isServicesElementStarted = false;
        } else if (localName.equalsIgnoreCase("AppConfig")) {
            //Everything has been parsed from tenancy configuration. So, store it in the
            //TenantManager as a singleton implementation.
            tenantManager.setValues(hashTenancyValues);
            // The buffer here holds only the text that followed the last start tag inside
            // AppConfig.
            AppLogs.e(sb.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text in several chunks, so the text is appended rather
        // than assigned.
        sb.append(ch, start, length);
    }
}
