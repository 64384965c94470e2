/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.aa;

import java.util.List;
import java.util.Map;

/** What an application protects: its pages and the authority each one needs. */
public interface AaApplicationConfig {
    String getName();

    String getApplicationName();

    String getContextPath();

    AaManager.AaUI getLoginPageType();

    List<String> getUrls();

    Map<String, String> getUrlToAuthority();

    Map<String, String> getMethodToAuthority();

    AaAuthority[] getAddedAaAuthority();
}
