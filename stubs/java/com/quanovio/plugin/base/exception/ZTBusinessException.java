package com.quanovio.plugin.base.exception;

/**
 * Stand-in for the maker's plugin library: a business error whose message is shown to the
 * caller (see BusinessExceptionHandler).
 */
public class ZTBusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ZTBusinessException(String message) {
        super(message);
    }
}
