/*
 * Enumerates the error codes that ServerLogger.logError writes as warnings.
 */
package com.obvaren.license.util;

public enum ErrorCode {

    ERR90000,
    ERR90001,
    ERR90002
}
