/*
 * Holds four download-progress values for a caller: two item counts, a total count and a
 * downloading flag. Each setter stores its value as given, so any relation between the counts is
 * left to whoever fills the model.
 */
package com.telraria.magicbox.download;

public class DownloadsInsideModel {
    private int totalDownloadableItemCount;

    private  int downloadedCount;
    private int totalCount;
    private boolean isDownloading;

    public int getTotalDownloadableItemCount() {
        return totalDownloadableItemCount;
    }

    public void setTotalDownloadableItemCount(int totalDownloadableItemCount) {
        this.totalDownloadableItemCount = totalDownloadableItemCount;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
