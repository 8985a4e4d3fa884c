/*
 * Mask slot that is either one fixed character or, without one, a wildcard.
 */
package com.telraria.magicbox.common.util.maskededittext;

class LiteralCharacter extends MaskCharacter {
    /**
     * Null makes a wildcard: any character passes unchanged and nothing is inserted. When set,
     * only this character is valid, it is always output, and it is inserted without consuming
     * input.
     */
    private Character character = null;

    LiteralCharacter() {
    }

    LiteralCharacter(char ch) {
        character = ch;
    }

    @Override
    public boolean isValidCharacter(char ch) {
        return (character == null || character.charValue() == ch);
    }

    @Override
    public char processCharacter(char ch) {
        return (character != null) ? character.charValue() : ch;
    }

    @Override
    public boolean isPrepopulate() {
        return (character != null);
    }
}
