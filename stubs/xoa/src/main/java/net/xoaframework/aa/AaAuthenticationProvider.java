/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.aa;

import org.springframework.security.providers.AuthenticationProvider;

public interface AaAuthenticationProvider extends AuthenticationProvider {
    String getName();

    Class<?> getProcessingAuthentication();

    String[] getDomains();
}
