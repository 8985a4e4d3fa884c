/*
 * Sorts shared lists of book ids in place, with each comparator resolving an id to its BookData
 * through AppConstants.bookDataDictionary. sortBooks and sortFolderBooks pick a comparator from an
 * int criterion and apply it to AppConstants.viewIds or LibraryFolderFragment.bookIds, so the
 * caller sees the new order in that static list. getDefaultSortFilter picks the starting criterion
 * from tenant settings. Separate public comparators order teacher resources by title and
 * assignments by submitted date.
 */
package com.telraria.magicbox.library.sort;

import com.telraria.magicbox.assessment.utils.AssignmentsDAO;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SortingUtils {

    /**
     * Case-insensitive ascending order by book name. An id missing from the dictionary, or a null
     * name (the caught NullPointerException), makes the pair compare equal, so the pair keeps its
     * relative place in the stable sort.
     */
    private static final Comparator<String> COMPARATOR_TITLE = (id1, id2) -> {
        BookData first = AppConstants.bookDataDictionary.get(id1);
        BookData second = AppConstants.bookDataDictionary.get(id2);
        int compare = 0;

        if (first == null || second == null)
            return compare;

        try {
            compare = first.bookName.toLowerCase().compareTo(second.bookName.toLowerCase());
        } catch (NullPointerException npe) {
            return compare;
        }

        return compare;
    };

    private static final Comparator<String> COMPARATOR_AUTHOR = (id1, id2) -> {
        BookData first = AppConstants.bookDataDictionary.get(id1);
        BookData second = AppConstants.bookDataDictionary.get(id2);
        int compare = 0;

        if (first == null || second == null)
            return compare;

        // An empty author name goes after every non-empty one, and two empty names tie, so
        // authorless books gather at the end of the list.
        if( first.authorName.equalsIgnoreCase("") && second.authorName.equalsIgnoreCase("")) {
            return 0;
        } else if(first.authorName.equalsIgnoreCase("")) {
            return 1;
        } else if(second.authorName.equalsIgnoreCase("")) {
            return -1;
        }

        try {
            compare = first.authorName.toLowerCase().compareTo(second.authorName.toLowerCase());
        } catch (NullPointerException npe) {
            return compare;
        }

        return compare;
    };

    private static final Comparator<BookData> COMPARATOR_FOLDER_TITLE = (bookA, bookB) -> {
        BookData first = AppConstants.bookDataDictionary.get(bookA.bookName);
        BookData second = AppConstants.bookDataDictionary.get(bookB.bookName);
        int compare = 0;

        if (first == null || second == null)
            return compare;

        try {
            compare = first.bookName.toLowerCase().compareTo(second.bookName.toLowerCase());
        } catch (NullPointerException npe) {
            return compare;
        }


        return compare;
    };

    /**
     * Case-insensitive ascending order by resource title; a null title on either side makes the
     * pair equal.
     */
    public static final Comparator<TeacherResourcesData> COMPARATOR_TITLE_RESOURCES = (data,data1)->{

        String first = data.getTitle();
        String second = data1.getTitle();
        int compare = 0;

        if (first == null || second == null)
            return compare;

        try {
            compare = first.toLowerCase().compareTo(second.toLowerCase());
        } catch (NullPointerException npe) {
            return compare;
        }

        return compare;
    };
    /**
     * Newest first: Date.compareTo gives ascending order and the sign is flipped. For example, if
     * first was modified later than second, compareTo returns 1, which becomes -1, so first is
     * placed earlier. A missing entry or a null date ties with the other element.
     */
    private static final Comparator<String> COMPARATOR_RECENT = (id1, id2) -> {
        BookData first = AppConstants.bookDataDictionary.get(id1);
        BookData second = AppConstants.bookDataDictionary.get(id2);

        if (first == null || second == null)
            return 0;

        Date firstDate = first.lastModified;
        Date secondDate = second.lastModified;

        //CHECKING THE VALIDITY OF THE DATE BEFORE TRYING TO COMPARE
        int compare = 0;
        if (firstDate == null || secondDate == null)
            return compare;

        compare = firstDate.compareTo(secondDate);
        compare = compare == 0 ? compare : compare * -1;
        return compare;
    };

    /**
     * Ascending order by the digits in readingLevel, with null, empty and "BR" levels counted as 0
     * so they come first. For example, "850L" becomes 850 and "BR" stays 0, so the "BR" book sorts
     * before the "850L" book. Equal levels fall back to case-insensitive book name.
     */
    private static final Comparator<String> COMPARATOR_LEXICAL_LEVEL = (id1, id2) -> {
        BookData first = AppConstants.bookDataDictionary.get(id1);
        BookData second = AppConstants.bookDataDictionary.get(id2);
        int compare;

        if (first == null || second == null)
            return 0;

        String a = first.readingLevel == null ? null : first.readingLevel.trim();
        String b = second.readingLevel == null ? null : second.readingLevel.trim();
        int firstLevel = 0;
        int secondLevel = 0;

        if (a != null && !a.equalsIgnoreCase("BR") && !a.equalsIgnoreCase("")) {
            // After stripping, a value with no digits at all stays at level 0 instead of reaching
            // parseInt.
            a = a.replaceAll("[\\D]", ""); //REMOVE ALL NON-DIGITS AND KEEP ONLY DIGITS
            if (!a.isEmpty())
                firstLevel = Integer.parseInt(a);
        }

        if (b != null && !b.equalsIgnoreCase("BR") && !b.equalsIgnoreCase("")) {
            b = b.replaceAll("[\\D]", ""); //REMOVE ALL NON-DIGITS AND KEEP ONLY DIGITS
            if (!b.isEmpty())
                secondLevel = Integer.parseInt(b);
        }

        if (firstLevel <= secondLevel) {
            if (firstLevel < secondLevel) {
                compare = -1;
            } else {
                compare = first.bookName.toLowerCase().compareTo(second.bookName.toLowerCase());
            }
        } else {
            compare = 1;
        }

        return compare;
    };

    /**
     * Ascending productOrder, so 3 sorts before 5; equal orders fall back to case-insensitive book
     * name.
     */
    private static final Comparator<String> COMPARATOR_PRODUCT_ORDER_SORT = (id1, id2) -> {
        BookData first = AppConstants.bookDataDictionary.get(id1);
        BookData second = AppConstants.bookDataDictionary.get(id2);
        int compare;
        int a, b;

        if (first == null || second == null)
            return 0;

        a = first.productOrder;
        b = second.productOrder;

        if (a > b) {
            compare = 1;
        } else if (a < b) {
            compare = -1;
        } else {
            compare = first.bookName.toLowerCase().compareTo(second.bookName.toLowerCase());
        }

        return compare;
    };

    /**
     * Compares the id strings themselves, case-insensitively, without a dictionary lookup.
     */
    private static final Comparator<String> COMPARATOR_STRING = (a, b) -> {
        int compare;
        compare = a.toLowerCase().compareTo(b.toLowerCase());
        return compare;
    };

    /**
     * Criterion codes accepted by sortBooks and sortFolderBooks and returned by
     * getDefaultSortFilter; any other value takes the default branch.
     */
    public static final int SORT_BY_TITLE = 1;
    public static final int SORT_BY_LEXICAL_LEVEL = 2;
    public static final int SORT_BY_RECENT = 3;
    public static final int SORT_BY_THEME = 4;
    public static final int SORT_BY_AUTHOR = 5;


    /**
     * Reorders AppConstants.viewIds in place. The catch block also catches the
     * IllegalArgumentException from the default branch, so an unknown criterion only prints a
     * stack trace and leaves the list as it was.
     */
    public static void sortBooks(int sortCriteria) {
        try {
            switch (sortCriteria) {
                case SORT_BY_TITLE:
                    System.out.println("<<<--->>> SORT_BY_TITLE");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_TITLE);
                    break;
                case SORT_BY_AUTHOR:
                    System.out.println("<<<--->>> SORT_BY_AUTHOR");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_AUTHOR);
                    break;
                case SORT_BY_RECENT:
                    System.out.println("<<<--->>> SORT_BY_RECENT");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_RECENT);
                    break;
                case SORT_BY_LEXICAL_LEVEL:
                    System.out.println("<<<--->>> SORT_BY_LEXICAL_LEVEL");
                    // Collections.sort is stable, so this pre-sort by id decides the final order
                    // of pairs the lexical comparator treats as equal, such as ids missing from
                    // the dictionary.
                    Collections.sort(AppConstants.viewIds, COMPARATOR_STRING);
                    Collections.sort(AppConstants.viewIds, COMPARATOR_LEXICAL_LEVEL);
                    break;
                case SORT_BY_THEME:
                    System.out.println("<<<--->>> SORT_BY_THEME");
                    Collections.sort(AppConstants.viewIds, COMPARATOR_PRODUCT_ORDER_SORT);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal sorting criteria");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dispatch as sortBooks, applied to LibraryFolderFragment.bookIds.
     */
    public static void sortFolderBooks(int sortCriteria) {
        try {
            switch (sortCriteria) {
                case SORT_BY_TITLE:
                    System.out.println("<<<--->>> SORT_BY_TITLE");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_TITLE);
                    break;
                case SORT_BY_AUTHOR:
                    System.out.println("<<<--->>> SORT_BY_AUTHOR");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_AUTHOR);
                    break;
                case SORT_BY_RECENT:
                    System.out.println("<<<--->>> SORT_BY_RECENT");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_RECENT);
                    break;
                case SORT_BY_LEXICAL_LEVEL:
                    System.out.println("<<<--->>> SORT_BY_LEXICAL_LEVEL");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_STRING);
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_LEXICAL_LEVEL);
                    break;
                case SORT_BY_THEME:
                    System.out.println("<<<--->>> SORT_BY_THEME");
                    Collections.sort(LibraryFolderFragment.bookIds, COMPARATOR_PRODUCT_ORDER_SORT);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal sorting criteria");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first visible sort in this order: theme, title, recent, lexile, author. If none
     * is visible, it falls back to title.
     */
    public static int getDefaultSortFilter() {
        TenantSettingsManager settingsManager = TenantSettingsManager.getInstance();
        if(settingsManager.isProductOrderSortVisible()) {
            return SORT_BY_THEME;
        } else if(settingsManager.isTitleSortVisible()) {
            return SORT_BY_TITLE;
        } else if(settingsManager.isRecentSortVisible()) {
            return SORT_BY_RECENT;
        } else if(settingsManager.isLexileSortVisible()){
            return SORT_BY_LEXICAL_LEVEL;
        } else if(settingsManager.isAuthorSortVisible()){
            return SORT_BY_AUTHOR;
        } else {
            return SORT_BY_TITLE;
        }
    }


    /**
     * Newest submission first. Hyphens are turned into slashes so both separators match the
     * "MM/dd/yyyy" pattern. If either parse throws, its date stays null and the pair compares
     * equal after the stack trace is printed.
     */
    public static final Comparator<AssignmentsDAO> COMPARATOR_RECENT_DATE_ASSIGNMENT = (object1,object2)->{
        Date firstDate=null,secondDate=null;

        try {
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            firstDate= format.parse(object1.getSubmittedDate().replaceAll("-", "/"));
             secondDate= format.parse(object2.getSubmittedDate().replaceAll("-", "/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //CHECKING THE VALIDITY OF THE DATE BEFORE TRYING TO COMPARE
        int compare = 0;
        if (firstDate == null || secondDate == null)
            return compare;

        compare = firstDate.compareTo(secondDate);
        compare = compare == 0 ? compare : compare * -1;
        return compare;

    };


    /**
     * Orders assignments the same way as COMPARATOR_RECENT_DATE_ASSIGNMENT, newest submitted date
     * first, with unparsable dates tying.
     */
    public static final Comparator<AssignmentsDAO> COMPARATOR_RECENT_DATE = (object1,object2)->{
        Date firstDate=null,secondDate=null;

        try {
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            firstDate= format.parse(object1.getSubmittedDate().replaceAll("-","/"));
            secondDate= format.parse(object2.getSubmittedDate().replaceAll("-","/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //CHECKING THE VALIDITY OF THE DATE BEFORE TRYING TO COMPARE
        int compare = 0;
        if (firstDate == null || secondDate == null)
            return compare;

        compare = firstDate.compareTo(secondDate);
        compare = compare == 0 ? compare : compare * -1;
        return compare;

    };

}
