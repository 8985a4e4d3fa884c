package com.telraria.magicbox.common.util.maskededittext;

/**
 * The input formatted by a mask; the text of the CharSequence is the formatted text and
 * getUnMaskedString() gives it back without the characters the mask inserted.
 */
abstract class AbstractFormattedString implements IFormattedString {

    Mask mMask;
    private final String inputString;
    private final String formattedString;
    private final String unMaskedString;

    AbstractFormattedString(Mask mask, String input) {
        mMask = mask;
        inputString = input;
        formattedString = formatString();
        unMaskedString = buildRawString(formattedString);
    }

    abstract String buildRawString(String input);

    abstract String formatString();

    String getInputString() {
        return inputString;
    }

    @Override
    public String getUnMaskedString() {
        return unMaskedString;
    }

    @Override
    public int length() {
        return formattedString.length();
    }

    @Override
    public char charAt(int index) {
        return formattedString.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return formattedString.subSequence(start, end);
    }

    @Override
    public String toString() {
        return formattedString;
    }
}
