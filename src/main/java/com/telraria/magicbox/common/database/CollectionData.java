package com.telraria.magicbox.common.database;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class which holds collection info of the ePub book.
 */
public class CollectionData {
    public String collectionName = "";
    public ArrayList<String> collectionProductIds = new ArrayList<>();
    public int collectionId;
    public Date collectionDate;
}
