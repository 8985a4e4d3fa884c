/*
 * Mask slot that accepts any Unicode letter and keeps it unchanged.
 */
package com.telraria.magicbox.common.util.maskededittext;

class LetterCharacter extends MaskCharacter {
    @Override
    public boolean isValidCharacter(char ch) {
        return Character.isLetter(ch);
    }
}
