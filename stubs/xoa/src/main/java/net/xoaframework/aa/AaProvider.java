/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.aa;

import org.springframework.security.AccessDecisionManager;

public interface AaProvider {
    String getName();

    AaAuthenticationProvider[] getAuthenticationProviders();

    AccessDecisionManager getAccessDecisionManager();
}
