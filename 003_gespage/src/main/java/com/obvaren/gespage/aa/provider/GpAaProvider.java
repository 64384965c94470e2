/*
 * Plugs the Gespage authentication scheme into the xOA AA framework. It reports a fixed provider
 * name and hands back the AaManager and AccessDecisionManager that Spring injects through the
 * setters. Each call to getAuthenticationProviders builds a new array that holds the manager's
 * local provider, when there is one, followed by a fresh GpAaAuthenticationProvider.
 */
package com.obvaren.gespage.aa.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.xoaframework.aa.AaAuthenticationProvider;
import net.xoaframework.aa.AaManager;
import net.xoaframework.aa.AaProvider;

import org.springframework.security.AccessDecisionManager;

/**
 * Main AA Provider
 *
 */
public class GpAaProvider implements AaProvider {

    //*********************************************************************
    // Constants

    /**
     * This provider name.
     */
    public static final String NAME = "Gespage";

    //*********************************************************************
    // Members

    private AaManager aaManager;
    private AccessDecisionManager accessDecisionManager;
    /**
     * Starts empty, and nothing in this class ever fills it; getSettingPage returns this same
     * instance, so any change a caller makes shows in later calls.
     */
    private Map<AaManager.AaUI, String> aaUIs = new HashMap<AaManager.AaUI, String>();


    //*********************************************************************
    // Implementation of AaProvider

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return NAME;
    }

    /**
     * {@inheritDoc}
     */
    public AccessDecisionManager getAccessDecisionManager() {
        return accessDecisionManager;
    }

    /**
     * {@inheritDoc}
     */
    public AaAuthenticationProvider[] getAuthenticationProviders() {
        //*****
        // Create a AuthenticationProvider
        // and add it after the local one, if any
        GpAaAuthenticationProvider gespageAuthenticationProvider = new GpAaAuthenticationProvider();

        // The order is fixed: the local provider comes first and the Gespage one second. With a
        // local provider the array is [local, gespage], length 2. Without an AaManager, or when
        // the manager has no local provider, it is [gespage], length 1.
        ArrayList<AaAuthenticationProvider> providers = new ArrayList<AaAuthenticationProvider>();
        if (getAaManager() != null && getAaManager().getLocalAaAuthenticationProvider() != null) {
            providers.add(getAaManager().getLocalAaAuthenticationProvider());
        }
        providers.add(gespageAuthenticationProvider);
        // A zero-length argument makes toArray allocate an array of exactly the list's size.
        return providers.toArray(new AaAuthenticationProvider[0]);

    }

    /**
     * {@inheritDoc}
     */
    public AaManager getAaManager() {
        return aaManager;
    }

    /**
     * Spring
     * @param aaManager
     */
    public void setAaManager(AaManager aaManager) {
        // Until Spring calls this, getAaManager returns null and getAuthenticationProviders leaves
        // out the local provider.
        this.aaManager = aaManager;
    }

    /**
     * {@inheritDoc}
     */
    public void setAccessDecisionManager(AccessDecisionManager accessDecisionManager) {
        this.accessDecisionManager = accessDecisionManager;
    }

    /**
     * {@inheritDoc}
     */
    public Map<AaManager.AaUI, String> getSettingPage() {
        return aaUIs;
    }
}
