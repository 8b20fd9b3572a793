package com.lenovo.RPSFeedback.sdk.model.server;

/**
 * The server's answer to a send.
 */
public class HttpRPSResponseUpload extends HttpRPSResponse {
}
