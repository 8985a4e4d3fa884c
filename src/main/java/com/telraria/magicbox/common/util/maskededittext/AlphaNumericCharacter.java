/*
 * Mask slot that accepts any Unicode letter or digit and keeps it unchanged.
 */
package com.telraria.magicbox.common.util.maskededittext;

class AlphaNumericCharacter extends MaskCharacter {
    @Override
    public boolean isValidCharacter(char ch) {
        return Character.isLetterOrDigit(ch);
    }
}
