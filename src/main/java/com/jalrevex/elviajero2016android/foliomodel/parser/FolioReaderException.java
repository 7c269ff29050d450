package com.jalrevex.elviajero2016android.foliomodel.parser;

/**
 * A folio or article file that cannot be read.
 */
public class FolioReaderException extends Exception {
    public FolioReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
