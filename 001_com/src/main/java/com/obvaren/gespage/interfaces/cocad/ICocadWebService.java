/*
 * Fires an event on a named web service with a parameter map.
 */
package com.obvaren.gespage.interfaces.cocad;

import com.obvaren.gespage.impl.constant.CocadWebServiceName;

import java.util.Map;

public interface ICocadWebService {
    void fireEvent(CocadWebServiceName webServiceName, Map parameters);
}
