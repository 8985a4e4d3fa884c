/*
 * Holds one course table-of-contents entry as public strings plus a private extracted flag, and
 * passes it between Android components as a Parcel. writeToParcel writes the nine strings and then
 * the flag byte. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so both must change together.
 */
package com.telraria.magicbox.common.database;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseData implements Parcelable{
    public String tocId,parentId,courseId,assetId,contentIndex,contentType;
    public String contentLevel,title,description;
    private boolean isProductExtracted;

    protected CourseData(Parcel in) {
        tocId = in.readString();
        parentId = in.readString();
        courseId = in.readString();
        assetId = in.readString();
        contentIndex = in.readString();
        contentType = in.readString();
        contentLevel = in.readString();
        title = in.readString();
        description = in.readString();
        // Any nonzero byte means true; writeToParcel writes 1 or 0.
        isProductExtracted = in.readByte() != 0;
    }

    public static final Creator<CourseData> CREATOR = new Creator<CourseData>() {
        @Override
        public CourseData createFromParcel(Parcel in) {
            return new CourseData(in);
        }

        @Override
        public CourseData[] newArray(int size) {
            return new CourseData[size];
        }
    };

    public boolean isProductExtracted() {
        return isProductExtracted;
    }

    /**
     * Only a case-insensitive "TRUE" sets the flag; "1" or "yes" clear it, and a null argument
     * throws NullPointerException.
     */
    public void setProductExtracted(String isProductExtracted) {
        this.isProductExtracted = isProductExtracted.equalsIgnoreCase("TRUE");
    }

    /**
     * Leaves every string null and the flag false.
     */
    public CourseData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tocId);
        dest.writeString(parentId);
        dest.writeString(courseId);
        dest.writeString(assetId);
        dest.writeString(contentIndex);
        dest.writeString(contentType);
        dest.writeString(contentLevel);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByte((byte) (isProductExtracted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
