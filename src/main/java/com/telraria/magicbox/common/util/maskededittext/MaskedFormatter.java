package com.telraria.magicbox.common.util.maskededittext;

public class MaskedFormatter {
    Mask mMask = null;

    MaskedFormatter() {
    }

    public MaskedFormatter(String maskStr) {
        this();
        setMask(maskStr);
    }

    /**
     * Returns the current mask string, or null if no mask is set.
     */
    public String getMaskString() {
        return mMask != null ? mMask.getFormatString() : null;
    }

    public int getMaskLength() {
        return mMask.size();
    }

    /**
     * Sets the mask to be used for formatting.
     */
    public void setMask(String maskStr) {
        mMask = new Mask(maskStr);
    }

    /**
     * Formats a given input and returns the IFormattedString instance.
     */
    public IFormattedString formatString(String inputStr) {
        return mMask.getFormattedString(inputStr);
    }

}
