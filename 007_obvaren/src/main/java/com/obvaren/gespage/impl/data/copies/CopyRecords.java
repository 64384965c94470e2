package com.obvaren.gespage.impl.data.copies;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.log.Logs;

/**
 * The copy records of the session, held by the Copy of DataAccessCenter: prices by
 * "format_ink", the total cost and the counted faces. save() reports them to the server
 * (copy_status).
 */
public class CopyRecords {

    /**
     * Looked up on every call, so the records always follow the Copy that DataAccessCenter holds
     * now.
     */
    private Copy copy() {
        return DataAccessCenter.getInstance().getCopy();
    }

    public Counter getCounter(String key) {
        return copy().getCountByKey(key);
    }

    public float getTotalCost() {
        return copy().getCostCopy();
    }

    public void setTotalCost(float totalCost) {
        copy().setCostCopy(totalCost);
    }

    public void addCopy(Counter counter) {
        copy().addCopyToCounter(counter);
    }

    public void save() {
        // The server's answer is only logged; nothing here acts on a failure.
        String ret = DataAccessCenter.getInstance().getCocadClientService().copyStatus();
        Logs.info("[CopyRecords]", "save", "copy_status: " + ret);
    }
}
