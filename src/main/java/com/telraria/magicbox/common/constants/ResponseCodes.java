package com.telraria.magicbox.common.constants;

/**
 * Marker interface of the classes that handle server replies (MagicBoxApp, ProductManager,
 * FolderProductManager, ProductLaunchActivity, ReadOfflineDatabaseHandler, ...).
 */
public interface ResponseCodes {
}
