/*
 * Empty model class with no fields.
 */
package com.telraria.magicbox.library.filters.model;

public class FilterRequest {
}
