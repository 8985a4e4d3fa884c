/*
 * Mask slot for hexadecimal digits, always output in upper case.
 */
package com.telraria.magicbox.common.util.maskededittext;

class HexCharacter extends MaskCharacter {
    private static final String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Case is ignored when checking, so 'f' passes and becomes 'F', while 'g' fails.
     */
    @Override
    public boolean isValidCharacter(char ch) {
        return (Character.isLetterOrDigit(ch) && (HEX_CHARS.indexOf(Character
                .toUpperCase(ch)) != -1));
    }

    @Override
    public char processCharacter(char ch) {
        return Character.toUpperCase(ch);
    }
}
