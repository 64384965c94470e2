package com.obvaren.gespage.aa.provider;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.lui.message.GpMessage;

import net.xoaframework.aa.AaManager;
import net.xoaframework.ui.local.definition.templatemanager.PortalRegister;

import org.springframework.security.AccessDecisionManager;
import org.springframework.security.AccessDeniedException;
import org.springframework.security.Authentication;
import org.springframework.security.ConfigAttribute;
import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.InsufficientAuthenticationException;
import org.springframework.security.intercept.web.FilterInvocation;
import org.springframework.security.providers.anonymous.AnonymousAuthenticationToken;
import org.springframework.security.util.AntUrlPathMatcher;

/**
 * Gespage AccessDecisionManager which controls accesses to the xOA resources
 *
 */
public class GpAccessDecisionManager implements AccessDecisionManager {

    //*********************************************************************
    // Members

    private AaManager aaManager;
    private AntUrlPathMatcher urlMatcher = new AntUrlPathMatcher();
    private PortalRegister portalRegister;

    //*********************************************************************
    // Spring

    /**
     * Spring
     * @param portalRegister
     */
    public void setPortalRegister(PortalRegister portalRegister) {
        this.portalRegister = portalRegister;
    }

    //*********************************************************************
    // Implementation of AccessDecisionManager

    /**
     * Check whether the requested URL is secured.
     * In DEVICE authentication mode, a URL matching the portal home path
     * is always secured; otherwise the authority checker decides.
     *
     * @param url
     * @return true if the URL is secured
     */
    private boolean checkUrl(String url) {
        // The device shortcut applies only when the manager, the portal register and DEVICE mode
        // are all present and the URL matches the portal home pattern.
        if (aaManager != null && portalRegister != null &&
                aaManager.getAuthenticationMode() == AaManager.AaMode.DEVICE &&
                urlMatcher.pathMatchesUrl(portalRegister.getHome(), url)) {
            /* device case */
            return true;
        } else {
            /* user case */
            return aaManager.getAuthorityChecker().isSecuredUrl(url);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void decide(Authentication authentication, Object secureResource,
            ConfigAttributeDefinition config) throws AccessDeniedException,
            InsufficientAuthenticationException {

        String requestUri = null;
        if (secureResource instanceof FilterInvocation) {
            FilterInvocation fi = (FilterInvocation) secureResource;
            requestUri = fi.getHttpRequest().getRequestURI();

            // An unsecured URL returns before the anonymous check, so anonymous users keep access
            // to public pages.
            if (!checkUrl(requestUri)) {
                return; // let default behavior succeed.
            }

            // On a secured URL an anonymous token is refused outright, before any authority
            // lookup.
            if (authentication instanceof AnonymousAuthenticationToken) {
                throw new AccessDeniedException("Access is denied");
            }

            String requiredAuthority = aaManager.getAuthorityChecker().getRequiredAuthority(requestUri);

            GpLogger.debug("GpAccessDecisionManager", "decide", "requestUri = " + requestUri + " , requiredAuthority = " + requiredAuthority);

            // A secured URL with no required authority is let through with no check.
            if (requiredAuthority != null) {
                // The authority check takes only the authority name, not the authentication passed
                // in, so it relies on the checker's own view of the current user.
                if (aaManager.getAuthorityChecker().checkAuthority(requiredAuthority)) {
                    GpLogger.debug("GpAccessDecisionManager", "decice", "checkAuthority OK");
                    return;
                } else {
                    GpLogger.debug("GpAccessDecisionManager", "decice", "checkAuthority NOK");
                    throw new AccessDeniedException(GpMessage.getString("accessDenied"));
                }
            }
        }

        /* Default behaviour (= for none FilterInvocation access): nothing to do */
    }

    /**
     * {@inheritDoc}
     */
    public boolean supports(ConfigAttribute arg0) {
        // Both supports methods return true, so this manager accepts every attribute and every
        // secured type.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean supports(Class arg0) {
        return true;
    }

    /**
     * @return the aaManager
     */
    public AaManager getAaManager() {
        return aaManager;
    }

    /**
     * @param aaManager the aaManager to set
     */
    public void setAaManager(AaManager aaManager) {
        this.aaManager = aaManager;
    }
}
