/*
 * Enumerates three HTTP error kinds: request failure, data parsing failure, server toggled off.
 */
package com.tv.project.libs.apprecomand.http;

/**
 * error types
 *
 */
public enum HttpErrorType {
		HTTP_REQUEST_ERROR,HTTP_DATA_PARSER_ERROR,HTTP_SERVER_TOGGLE_OFF
	
}
