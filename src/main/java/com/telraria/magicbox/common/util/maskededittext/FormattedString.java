/*
 * Turns raw input into masked text by walking the input and the mask together. It also strips
 * prepopulated characters to recover the raw string.
 */
package com.telraria.magicbox.common.util.maskededittext;

class FormattedString extends AbstractFormattedString {

    FormattedString(Mask mask, String input) {
        super(mask, input);
    }

    @Override
    String buildRawString(String input) {
        StringBuilder buf = new StringBuilder();
        // Input longer than the mask is cut to the mask's length. Characters the mask reports as
        // prepopulate characters for their position are removed.
        int len = Math.min(mMask.size(), input.length());

        for (int i = 0; i < len; i++) {
            char ch = input.charAt(i);
            if (!mMask.isValidPrepopulateCharacter(ch, i))
                buf.append(ch);
        }
        return buf.toString();
    }

    @Override
    String formatString() {
        StringBuilder buf = new StringBuilder();
        int i = 0;
        int j = 0;

        // For example, take a literal '(' followed by two digit slots and the input "12". The '('
        // is inserted without using any input, then '1' and '2' fill the slots, giving "(12". A
        // letter met at a digit slot is skipped.
        while (i < getInputString().length() && j < mMask.size()) {
            MaskCharacter maskCharacter = mMask.get(j);
            char originalChar = getInputString().charAt(i);

            if (maskCharacter.isValidCharacter(originalChar)) {
                char newChar = maskCharacter.processCharacter(originalChar);
                buf.append(newChar);
                i++;
            } else if (maskCharacter.isPrepopulate()) {
                char newChar = maskCharacter.processCharacter(originalChar);
                buf.append(newChar);
            } else {
                i++;
                continue; // do not increment j.
            }
            j++;
        }
        return buf.toString();
    }

}
