package com.lanmero.template.pathparser;

/**
 * Unchecked exception that only wraps a cause, so callers need not declare it.
 */
public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
