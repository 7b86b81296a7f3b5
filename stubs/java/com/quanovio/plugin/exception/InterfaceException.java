package com.quanovio.plugin.exception;

/**
 * Stand-in for the maker's plugin library: an error while running conversion XML.
 */
public class InterfaceException extends Exception {
    private static final long serialVersionUID = 1L;

    public InterfaceException(String message) {
        super(message);
    }
}
