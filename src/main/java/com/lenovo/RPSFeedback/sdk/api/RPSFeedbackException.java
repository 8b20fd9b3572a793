/*
 * Holds the message strings that RPSFeedback puts in the Exceptions it throws for invalid
 * arguments and attachment checks.
 */
package com.lenovo.RPSFeedback.sdk.api;

public final class RPSFeedbackException {
    public static final String InvalidParameters = "InvalidParameters";
    public static final String FileTooLarger = "AttachFileTooLarger";
    public static final String FileNotFound = "AttachFileNotFound";
}
