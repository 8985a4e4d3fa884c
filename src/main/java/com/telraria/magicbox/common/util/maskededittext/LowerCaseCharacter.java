/*
 * Mask slot that accepts only lowercase letters and outputs them in lower case.
 */
package com.telraria.magicbox.common.util.maskededittext;

class LowerCaseCharacter extends MaskCharacter {
    @Override
    public boolean isValidCharacter(char ch) {
        return Character.isLowerCase(ch);
    }

    @Override
    public char processCharacter(char ch) {
        return Character.toLowerCase(ch);
    }
}
