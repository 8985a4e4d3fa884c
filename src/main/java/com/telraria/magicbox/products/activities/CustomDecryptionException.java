/*
 * Checked exception with no members beyond a fixed serialization version.
 */
package com.telraria.magicbox.products.activities;

class CustomDecryptionException extends Exception{

	private static final long serialVersionUID = 1L;
	
}
