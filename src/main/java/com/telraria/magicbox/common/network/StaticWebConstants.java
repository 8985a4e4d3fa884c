package com.telraria.magicbox.common.network;

/**
 * Type of the URL holder; WebConstant implements it and keeps every URL itself.
 */
public interface StaticWebConstants {
}
