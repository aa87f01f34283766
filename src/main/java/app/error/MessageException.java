/*
 * Wraps Exception so that every detail message first passes Preconditions.checkNotEmpty before it
 * reaches the superclass.
 */
package app.error;

import app.common.Preconditions;

public class MessageException extends Exception {

    @Deprecated
    protected MessageException() {
        super();
    }

    public MessageException(final String detailMessage) {
        super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"));
    }
}
