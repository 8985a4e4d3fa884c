/*
 * Plain holder for two boxed Integer values with getters and setters. Both start null and stay
 * null until set, so unboxing them without a check can throw.
 */
package com.telraria.magicbox.common.dao;

public class ReaderThemeParamDAO {
    private Integer readerThemeID;
    private Integer readerThemeVersion;

    public Integer getReaderThemeID() {
        return readerThemeID;
    }

    public void setReaderThemeID(Integer readerThemeID) {
        this.readerThemeID = readerThemeID;
    }

    public Integer getReaderThemeVersion() {
        return readerThemeVersion;
    }

    public void setReaderThemeVersion(Integer readerThemeVersion) {
        this.readerThemeVersion = readerThemeVersion;
    }
}
