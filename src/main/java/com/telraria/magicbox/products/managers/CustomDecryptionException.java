/*
 * Checked exception type that adds nothing beyond its serialization version.
 */
package com.telraria.magicbox.products.managers;

class CustomDecryptionException extends Exception {


    private static final long serialVersionUID = 1L;

}
