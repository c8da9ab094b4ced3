/*
 * Unchecked exception that wraps the cause of a failed SVG parse.
 */
package com.lanmero.view.svg;

public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable throwable) {
        super(throwable);
    }

}
