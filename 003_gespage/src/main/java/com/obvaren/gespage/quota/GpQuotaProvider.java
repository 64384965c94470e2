/*
 * Builds a quota context only for an authenticated user whose name carries the required domain
 * prefix, and returns null for everyone else. The user name comes from UserDetails.getUsername, or
 * from the principal's toString otherwise. getDomain and getUserId split that name at its first
 * backslash, and only the user part is passed to QuotaContextImpl together with the job type.
 */
package com.obvaren.gespage.quota;

import java.util.Map;

import net.xoaframework.dci.jobs.quotas.QuotaContext;
import net.xoaframework.quotas.QuotaContextProvider;
import net.xoaframework.quotas.QuotaJobType;
import net.xoaframework.quotas.QuotaManager;

import org.springframework.security.Authentication;
import org.springframework.security.userdetails.UserDetails;

public class GpQuotaProvider implements QuotaContextProvider {

    public String getProviderName() {
        return "Gespage";
    }

    public Map<QuotaManager.QuotaUI, String> getSettingPage() {
        return null;
    }

    public QuotaContext getQuotaContext(Authentication authentication, QuotaJobType quotaJobType_p) {
        String userName = null;
        String domain = null;
        if (authentication != null) {
            Object authPrincipal = authentication.getPrincipal();
            if ( authPrincipal instanceof UserDetails) {
                String userInfo = ((UserDetails) authPrincipal).getUsername();
                domain = getDomain(userInfo);
                userName = getUserId(userInfo);
            }
            else if ( authPrincipal != null ) {
                String userInfo = authPrincipal.toString();
                userName = getUserId(userInfo);
                domain = getDomain(userInfo);
            }
        }
        
       QuotaContext resultQuotaContex = null; 
       // A context is made only when a user part exists, it is not roleAnonymous and the domain
       // equals the fixed string exactly. A name without a backslash has a null domain, so it
       // never gets a context.
       if ((!"roleAnonymous".equals(userName)) && (userName != null) && "GESPAGE".equals(domain)) {
           resultQuotaContex = new QuotaContextImpl(quotaJobType_p, userName);
       }
       else {
           // No context for anonymous or non-GESPAGE users
           resultQuotaContex = null;  
       }
       
       return resultQuotaContex;
    }

    private String getDomain(String username) {
        String domain = null;
        if (username != null) {
            int pos = username.indexOf("\\");
            if (pos > 0) {
                domain = username.substring(0, pos);
            }
        }
        return domain;
    }

    private String getUserId(String username) {
        if (username != null) {
            int pos = username.indexOf("\\");
            if (pos > 0) {
                username = username.substring(pos + 1);
            }
        }
        return username;
    }

}
