package com.telraria.magicbox.common.model;

import java.io.Serializable;

/**
 * One entry of the JSON array that the server sends with an HTTP 400 reply; WebService parses the
 * body into ValidationError[] and hands it to WebServiceListener.onValidationError.
 */
public class ValidationError implements Serializable {
}
