/*
 * Character sequence holding masked text that can also return its raw, unmasked input.
 */
package com.telraria.magicbox.common.util.maskededittext;

public interface IFormattedString extends CharSequence {
    String getUnMaskedString();
}
