/*
 * Carries a server error's message, type and stack trace, each null if absent.
 */
package com.tordabex.GSS.parser;

public class GssErrorInfo {
	public String message;
	public String type;
	public String stackTrace;
}
