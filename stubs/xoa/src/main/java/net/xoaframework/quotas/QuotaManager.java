/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.quotas;

/** Holds the name of the quota provider that the platform asks for each job's quota. */
public class QuotaManager {
    public enum QuotaUI {
        LUI, RUI
    }

    private String currentQuotaContextProvider;

    public void setCurrentQuotaContextProvider(String name) {
        this.currentQuotaContextProvider = name;
    }

    public String getCurrentQuotaContextProvider() {
        return currentQuotaContextProvider;
    }
}
