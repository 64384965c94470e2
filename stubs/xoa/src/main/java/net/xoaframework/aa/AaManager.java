/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.aa;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.Authentication;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.context.SecurityContextHolder;

/**
 * Keeps the current authentication provider and login UI by name, and checks URLs against the
 * applications' configurations with the authorities of the current (Spring Security) login.
 */
public class AaManager {
    public enum AaUI {
        LUI, RUI
    }

    public enum AaMode {
        DEVICE
    }

    private String currentAaProvider;
    private String currentAaLoginUiForLUI;
    private AaMode authenticationMode;
    private Collection<? extends AaApplicationConfig> applicationConfigs = Collections.emptyList();
    private final AuthorityChecker authorityChecker = new AuthorityChecker();

    public void setCurrentAaProvider(String name) {
        this.currentAaProvider = name;
    }

    public String getCurrentAaProvider() {
        return currentAaProvider;
    }

    public void setCurrentAaLoginUiForLUI(String name) {
        this.currentAaLoginUiForLUI = name;
    }

    public String getCurrentAaLoginUiForLUI() {
        return currentAaLoginUiForLUI;
    }

    public void setAuthenticationMode(AaMode mode) {
        this.authenticationMode = mode;
    }

    public AaMode getAuthenticationMode() {
        return authenticationMode;
    }

    /** The platform's own user list is not part of the stand-in. */
    public AaAuthenticationProvider getLocalAaAuthenticationProvider() {
        return null;
    }

    /** The applications' configurations, as the platform finds them among the bundles' services. */
    public void setApplicationConfigs(Collection<? extends AaApplicationConfig> applicationConfigs) {
        this.applicationConfigs = applicationConfigs;
    }

    public AuthorityChecker getAuthorityChecker() {
        return authorityChecker;
    }

    public Authentication getAuthenticationForLUI() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    public void logoutForLUI() {
        SecurityContextHolder.clearContext();
    }

    public class AuthorityChecker {
        public boolean isSecuredUrl(String url) {
            for (AaApplicationConfig config : applicationConfigs) {
                if (config.getUrls().contains(url)) {
                    return true;
                }
            }
            return false;
        }

        public String getRequiredAuthority(String url) {
            for (AaApplicationConfig config : applicationConfigs) {
                if (config.getUrlToAuthority().containsKey(url)) {
                    return config.getUrlToAuthority().get(url);
                }
            }
            return null;
        }

        public boolean checkAuthority(String authority) {
            Authentication auth = getAuthenticationForLUI();
            if (auth != null && auth.getAuthorities() != null) {
                for (GrantedAuthority granted : auth.getAuthorities()) {
                    if (authority.equals(granted.getAuthority())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
