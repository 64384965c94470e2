/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.quotas;

import net.xoaframework.dci.jobs.quotas.QuotaContext;

import org.springframework.security.Authentication;

public interface QuotaContextProvider {
    String getProviderName();

    QuotaContext getQuotaContext(Authentication authentication, QuotaJobType quotaJobType);
}
