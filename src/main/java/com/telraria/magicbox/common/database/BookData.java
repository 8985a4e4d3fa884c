/*
 * Carries one product's catalogue and download metadata as public fields, and moves it between
 * Android components as a Parcel or through Java serialization. writeToParcel writes a fixed
 * sequence: strings, three-valued boolean bytes, ints, two bitmaps, two string lists and a final
 * flag byte. The Parcel constructor reads the same sequence back in the same order, so any field
 * added to one must be added at the same position in the other. CREATOR is the entry point Android
 * uses to rebuild instances from that sequence.
 */
package com.telraria.magicbox.common.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
import com.telraria.magicbox.authentication.model.LibraryOptimizationResponse;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class which holds metadata info of the ePub book.
 */
public class BookData implements Serializable, Parcelable {

    public String bookID,courseID,downloadID,productType,bookName,isbn10,isbn13,gridThumbnailPath,readingLevel,listThumbnailPath;
    public String zipDownloadPath,productLocalPath,description,listTagName,authorName,UDID,forceUpdate,supportedOrientations;
    public String contentAesKey;
    public String ThumbnailVersion,contentVersion,newContentVersion,launchToolId,launchToolType,folder;
    public String parent,isFavorite,isAssigned,favoriteModifiedTime;
    public String downloadedTimeStamp,offlineDays;
    /**
     * Only isArchived starts as true. isBookThumbnailDownload and isBookDownload start as null,
     * and all three can hold null because they are boxed, which the parcel code encodes
     * separately.
     */
    public Boolean isBookThumbnailDownload,isBookDownload,isArchived = true;
    /**
     * Starts at -1 rather than 0. It is parceled as a plain int, so the -1 survives a round trip.
     */
    public int progress = -1;
    public int totalSize,totalContent,tracker,productOrder;
    public int readerThemeId,readerThemeVersion,readerThemeNewVersion,isAvlToTeachers,theme;
    public String ageFrom,ageTo,bookType,publisherTitle,contentGroupName,draLevelDisplayName;
    public String gradeFromName,gradeToName,guidedReadingLevelTitle,readingLevelColor,languageTitle,earlyInterventionLevelTitle;
    public String themeDisplayName,genreNames,subject,subject2,assignmentModifiedDate,SYSDate,SUBStartDate,SUBExpiryDate;
    /**
     * Transient, so Java serialization skips both bitmaps and they come back null. The Parcel path
     * writes them with writeParcelable and restores them.
     */
    public transient Bitmap gridImage,listImage;
    public String metaData;
    /**
     * lastModified, mbProductID and the four filter lists below are written on neither side of the
     * Parcel, so an instance rebuilt through CREATOR holds null for them.
     */
    public Date lastModified;
    public String mbProductID;
    public ArrayList<LibraryOptimizationResponse.FilterList> filterLibraryOptimizationArray;
    public ArrayList<String> genreIdsArray;
    public ArrayList<ProductCatalogueResponse.FilterList> filterArray;
    public ArrayList<MyResourcesCatalogueResponse.FilterList> filterArrayMyResources;
    public ArrayList<ExploreSearchProductResponse.FilterList> filterExploreArray;
    public ArrayList<LibrarySearchProductResponse.FilterList> filterLibraryArray;
    /**
     * Set only from text through setProductExtracted, and parceled as the very last byte.
     */
    private boolean isProductExtracted;

    public BookData(){}

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so reading one value out of place shifts every later value onto the wrong field.
     */
    protected BookData(Parcel in) {
        metaData = in.readString();
        bookID = in.readString();
        courseID = in.readString();
        downloadID = in.readString();
        productType = in.readString();
        bookName = in.readString();
        isbn10 = in.readString();
        isbn13 = in.readString();
        gridThumbnailPath = in.readString();
        readingLevel = in.readString();
        listThumbnailPath = in.readString();
        zipDownloadPath = in.readString();
        productLocalPath = in.readString();
        description = in.readString();
        listTagName = in.readString();
        authorName = in.readString();
        UDID = in.readString();
        supportedOrientations = in.readString();
        contentAesKey = in.readString();
        forceUpdate = in.readString();
        ThumbnailVersion = in.readString();
        contentVersion = in.readString();
        newContentVersion = in.readString();
        launchToolId = in.readString();
        launchToolType = in.readString();
        folder = in.readString();
        parent = in.readString();
        isFavorite = in.readString();
        isAssigned = in.readString();
        favoriteModifiedTime = in.readString();
        downloadedTimeStamp = in.readString();
        offlineDays = in.readString();
        // Decodes the three-valued byte written by writeToParcel: 0 gives null, 1 gives true, and
        // any other value, normally 2, gives false.
        byte tmpIsBookThumbnailDownload = in.readByte();
        isBookThumbnailDownload = tmpIsBookThumbnailDownload == 0 ? null : tmpIsBookThumbnailDownload == 1;
        byte tmpIsBookDownload = in.readByte();
        isBookDownload = tmpIsBookDownload == 0 ? null : tmpIsBookDownload == 1;
        byte tmpIsArchived = in.readByte();
        isArchived = tmpIsArchived == 0 ? null : tmpIsArchived == 1;
        progress = in.readInt();
        totalSize = in.readInt();
        totalContent = in.readInt();
        tracker = in.readInt();
        productOrder = in.readInt();
        readerThemeId = in.readInt();
        readerThemeVersion = in.readInt();
        readerThemeNewVersion = in.readInt();
        isAvlToTeachers = in.readInt();
        theme = in.readInt();
        // Uses Bitmap's class loader to recreate each image. These two reads sit between the ints
        // and the age strings and must stay there to match the writes.
        gridImage = in.readParcelable(Bitmap.class.getClassLoader());
        listImage = in.readParcelable(Bitmap.class.getClassLoader());
        ageFrom = in.readString();
        ageTo = in.readString();
        bookType = in.readString();
        publisherTitle = in.readString();
        contentGroupName = in.readString();
        draLevelDisplayName = in.readString();
        gradeFromName = in.readString();
        gradeToName = in.readString();
        guidedReadingLevelTitle = in.readString();
        readingLevelColor = in.readString();
        languageTitle = in.readString();
        earlyInterventionLevelTitle = in.readString();
        themeDisplayName = in.readString();
        genreNames = in.readString();
        subject = in.readString();
        subject2 = in.readString();
        assignmentModifiedDate = in.readString();
        SYSDate = in.readString();
        SUBStartDate = in.readString();
        SUBExpiryDate = in.readString();
        abc = in.createStringArrayList();
        genreIdsArray = in.createStringArrayList();
        // Any nonzero byte means true, mirroring the 1 or 0 written last.
        isProductExtracted = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild a BookData from a Parcel and newArray to allocate
     * arrays of them. Both delegate directly to the constructor or array allocation.
     */
    public static final Creator<BookData> CREATOR = new Creator<BookData>() {
        @Override
        public BookData createFromParcel(Parcel in) {
            return new BookData(in);
        }

        @Override
        public BookData[] newArray(int size) {
            return new BookData[size];
        }
    };

    /**
     * Shows only a fixed subset of fields, one per line. Null fields print as the text null, and
     * courseID ends the string without a trailing newline.
     */
    @Override
    public String toString() {
        return "Book ID :: "
                + bookID + "\n" + "Book Type :: "
                + productType + "\n" + "Meta Data :: "
                + metaData + "\n" +"Book Name :: "
                + bookName + "\n" + "ISBN 10 :: "
                + isbn10 + "\n" + "ISBN 13 :: "
                + isbn13 + "\n" + "Reading Level :: "
                + readingLevel + "\n" + "Grid Thumbnail :: "
                + gridThumbnailPath + "\n" + "List Thumbnail :: "
                + listThumbnailPath + "\n" + " courseID ::"+courseID;
    }

/**
 * Parceled with writeStringList and read back with createStringArrayList, in the slot just before
 * genreIdsArray.
 */
public ArrayList<String> abc;


    public boolean isProductExtracted() {
        return isProductExtracted;
    }

    /**
     * Takes the flag as text: "TRUE", "true" or "True" set it, and any other text such as "yes" or
     * "1" clears it. A null argument throws NullPointerException because equalsIgnoreCase is
     * called on it.
     */
    public void setProductExtracted(String isProductExtracted) {
        this.isProductExtracted = isProductExtracted.equalsIgnoreCase("TRUE");
    }

    /**
     * Returns 0, declaring no special content flags for this Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every parceled field in one fixed order that the Parcel constructor mirrors, so the
     * two must always be changed together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metaData);
        dest.writeString(bookID);
        dest.writeString(courseID);
        dest.writeString(downloadID);
        dest.writeString(productType);
        dest.writeString(bookName);
        dest.writeString(isbn10);
        dest.writeString(isbn13);
        dest.writeString(gridThumbnailPath);
        dest.writeString(readingLevel);
        dest.writeString(listThumbnailPath);
        dest.writeString(zipDownloadPath);
        dest.writeString(productLocalPath);
        dest.writeString(description);
        dest.writeString(listTagName);
        dest.writeString(authorName);
        dest.writeString(UDID);
        dest.writeString(supportedOrientations);
        dest.writeString(contentAesKey);
        dest.writeString(forceUpdate);
        dest.writeString(ThumbnailVersion);
        dest.writeString(contentVersion);
        dest.writeString(newContentVersion);
        dest.writeString(launchToolId);
        dest.writeString(launchToolType);
        dest.writeString(folder);
        dest.writeString(parent);
        dest.writeString(isFavorite);
        dest.writeString(isAssigned);
        dest.writeString(favoriteModifiedTime);
        dest.writeString(downloadedTimeStamp);
        dest.writeString(offlineDays);
        // Maps each boxed Boolean to one byte: null to 0, true to 1 and false to 2. This lets a
        // null survive the round trip instead of turning into false.
        dest.writeByte((byte) (isBookThumbnailDownload == null ? 0 : isBookThumbnailDownload ? 1 : 2));
        dest.writeByte((byte) (isBookDownload == null ? 0 : isBookDownload ? 1 : 2));
        dest.writeByte((byte) (isArchived == null ? 0 : isArchived ? 1 : 2));
        dest.writeInt(progress);
        dest.writeInt(totalSize);
        dest.writeInt(totalContent);
        dest.writeInt(tracker);
        dest.writeInt(productOrder);
        dest.writeInt(readerThemeId);
        dest.writeInt(readerThemeVersion);
        dest.writeInt(readerThemeNewVersion);
        dest.writeInt(isAvlToTeachers);
        dest.writeInt(theme);
        // flags are passed through so each Bitmap writes itself with the caller's parceling
        // options.
        dest.writeParcelable(gridImage, flags);
        dest.writeParcelable(listImage, flags);
        dest.writeString(ageFrom);
        dest.writeString(ageTo);
        dest.writeString(bookType);
        dest.writeString(publisherTitle);
        dest.writeString(contentGroupName);
        dest.writeString(draLevelDisplayName);
        dest.writeString(gradeFromName);
        dest.writeString(gradeToName);
        dest.writeString(guidedReadingLevelTitle);
        dest.writeString(readingLevelColor);
        dest.writeString(languageTitle);
        dest.writeString(earlyInterventionLevelTitle);
        dest.writeString(themeDisplayName);
        dest.writeString(genreNames);
        dest.writeString(subject);
        dest.writeString(subject2);
        dest.writeString(assignmentModifiedDate);
        dest.writeString(SYSDate);
        dest.writeString(SUBStartDate);
        dest.writeString(SUBExpiryDate);
        dest.writeStringList(abc);
        dest.writeStringList(genreIdsArray);
        dest.writeByte((byte) (isProductExtracted ? 1 : 0));
    }
}
