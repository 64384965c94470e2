package com.obvaren.gespage.impl.data;

/**
 * The logged-in user's balance: the credit held by GpUser. A charged job marks the session as
 * having copies to report (GpUser.hadCopy).
 */
public class Balance {

    public float getBalance() {
        return DataAccessCenter.getInstance().getGpUser().getUserCredit();
    }

    public void setBalance(float balance) {
        DataAccessCenter.getInstance().getGpUser().setUserCredit(balance);
    }

    /**
     * This drives whether copyBody sends the copy counters. GpUser.clean() sets it back to false.
     */
    public void setActive(boolean active) {
        DataAccessCenter.getInstance().getGpUser().setHadCopy(active);
    }
}
