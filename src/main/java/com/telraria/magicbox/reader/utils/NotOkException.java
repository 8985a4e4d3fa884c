/*
 * Checked exception whose message is the URL given to its constructor.
 */
package com.telraria.magicbox.reader.utils;

class NotOkException extends Exception {
    private static final long serialVersionUID = 3747558622868105711L;

    public NotOkException(String url) {
        super(url);
    }

}
