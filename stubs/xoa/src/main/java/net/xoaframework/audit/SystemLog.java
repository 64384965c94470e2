/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.audit;

import java.util.HashMap;
import java.util.Map;

import net.xoaframework.audit.job.JobAuditProperty;

/** One audit log record: property to value. */
public class SystemLog {
    private final Map<JobAuditProperty, Object> values = new HashMap<JobAuditProperty, Object>();

    public Object get(JobAuditProperty property) {
        return values.get(property);
    }

    public void put(JobAuditProperty property, Object value) {
        values.put(property, value);
    }
}
