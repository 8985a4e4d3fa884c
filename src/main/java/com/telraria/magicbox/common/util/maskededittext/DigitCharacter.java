/*
 * Mask slot that accepts only characters Character.isDigit treats as digits.
 */
package com.telraria.magicbox.common.util.maskededittext;

class DigitCharacter extends MaskCharacter {
    @Override
    public boolean isValidCharacter(char ch) {
        return Character.isDigit(ch);
    }
}
