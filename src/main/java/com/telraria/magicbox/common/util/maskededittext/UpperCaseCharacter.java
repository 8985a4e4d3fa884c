/*
 * Mask slot that accepts only uppercase letters and outputs them in upper case.
 */
package com.telraria.magicbox.common.util.maskededittext;

class UpperCaseCharacter extends MaskCharacter {
    @Override
    public boolean isValidCharacter(char ch) {
        return Character.isUpperCase(ch);
    }

    @Override
    public char processCharacter(char ch) {
        return Character.toUpperCase(ch);
    }
}
