package com.telraria.magicbox.library.filters.utils;

/**
 * Placeholder content for the filter detail screen. FilterDetailFragment only declares a field of
 * type DummyItem and never fills or reads it, so neither class carries any data.
 */
public class DummyContent {

    /**
     * One placeholder item; it has no members.
     */
    public static class DummyItem {
    }
}
