/*
 * Single-method hook that takes the summary text and returns its converted JSON string.
 */
package com.hihonor.hivoice.manager.callback;

public interface CommonMarkdownParserCallback {
    String convertMarkdownToASTJson(String meetingSummary);
}
