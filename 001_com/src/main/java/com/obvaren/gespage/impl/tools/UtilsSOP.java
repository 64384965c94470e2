/*
 * Factory helpers for the REST wrapper: ordered containers for parsed elements, and exceptions
 * built from error responses.
 */
package com.obvaren.gespage.impl.tools;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UtilsSOP {

    public static <K,V> Map<K,V> createElementMap() {
        // LinkedHashMap keeps the elements in insertion order.
        return new LinkedHashMap<K,V>();
    }

    public static <E> List<E> createElementList() {
        return new ArrayList<E>();
    }

    public static InvalidResponseException createInvalidResponseException(RestResponse response, Map<String, Object> errorResponseMap) {
        // A null error map gives an exception with no error body.
        ErrorResponseBody errorBody = errorResponseMap != null ? new ErrorResponseBody(errorResponseMap) : null;
        return new InvalidResponseException(response, errorBody);
    }
}
