/*
 * Base for one mask position. Subclasses decide validity and may convert the character or have it
 * inserted automatically.
 */
package com.telraria.magicbox.common.util.maskededittext;

abstract class MaskCharacter {
    public abstract boolean isValidCharacter(char ch);

    /**
     * By default the character is kept as typed and is never inserted without input.
     */
    public char processCharacter(char ch) {
        return ch;
    }

    public boolean isPrepopulate() {
        return false;
    }
}
