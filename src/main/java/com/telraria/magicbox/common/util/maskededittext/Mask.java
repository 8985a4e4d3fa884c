package com.telraria.magicbox.common.util.maskededittext;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed input mask. Mask characters: '#' digit, 'U' upper-case letter, 'L' lower-case letter,
 * '?' letter, 'A' letter or digit, 'H' hex digit, '*' any character; a quote (') makes the next
 * character literal; every other character is a literal that the formatter inserts itself.
 */
class Mask {

    private final String formatString;
    private final List<MaskCharacter> characters = new ArrayList<>();

    Mask(String maskStr) {
        formatString = maskStr;
        boolean escaped = false;
        for (char ch : maskStr.toCharArray()) {
            if (escaped) {
                characters.add(new LiteralCharacter(ch));
                escaped = false;
                continue;
            }
            switch (ch) {
                case '\'':
                    escaped = true;
                    break;
                case '#':
                    characters.add(new DigitCharacter());
                    break;
                case 'U':
                    characters.add(new UpperCaseCharacter());
                    break;
                case 'L':
                    characters.add(new LowerCaseCharacter());
                    break;
                case '?':
                    characters.add(new LetterCharacter());
                    break;
                case 'A':
                    characters.add(new AlphaNumericCharacter());
                    break;
                case 'H':
                    characters.add(new HexCharacter());
                    break;
                case '*':
                    characters.add(new LiteralCharacter());
                    break;
                default:
                    characters.add(new LiteralCharacter(ch));
                    break;
            }
        }
    }

    int size() {
        return characters.size();
    }

    MaskCharacter get(int index) {
        return characters.get(index);
    }

    /**
     * True when the mask inserts this character itself at this position.
     */
    boolean isValidPrepopulateCharacter(char ch, int at) {
        MaskCharacter maskCharacter = characters.get(at);
        return maskCharacter.isPrepopulate() && maskCharacter.isValidCharacter(ch);
    }

    String getFormatString() {
        return formatString;
    }

    IFormattedString getFormattedString(String input) {
        return new FormattedString(this, input);
    }
}
