/*
 * Return codes with integer values read through getValue(); most are HTTP status numbers, NOT_OK
 * is -1, and some numbers have their own names, such as 407 MISSING_PIN and 503
 * AUTHENTICATION_FAILED.
 */
package com.obvaren.gespage.impl.constant;

public enum JSONReturnCode {

	NOT_OK(-1), OK(200), NO_CONTENT(204), UNAUTHORIZED(401),HTTP_PAYMENT_REQUIRED(402),FORBIDDEN(403), NOT_FOUND(404),
	MISSING_PIN(407), CONFLICT(409), WRONG_PWD_CARD_P(410), WRONG_PIN_CARD_N(411), INVALID_DEVICE_TOKEN(490), INTERNAL_SERVER_ERROR(500),
	AUTHENTICATION_FAILED(503),GATEWAY_TIMEOUT(504);
	
	private final int id;
	
	JSONReturnCode(int id) {
		this.id = id;
	}
	
	public int getValue() {
		return id;
	}
}
