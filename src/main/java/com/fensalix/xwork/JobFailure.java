package com.fensalix.xwork;

/**
 * Status of a failed job, carrying an error code,
 * a message and the cause.
 */
public class JobFailure extends Status {
    /**
     * Codes 1 to 3; code 4 is used elsewhere as the general error code.
     */
    public final static int CODE_IO = 1;

    public final static int CODE_TIMEOUT = 2;

    public final static int CODE_CANCEL = 3;

    public JobFailure(int code, String text, Throwable cause) {
        super(code, text, cause);
    }

}
