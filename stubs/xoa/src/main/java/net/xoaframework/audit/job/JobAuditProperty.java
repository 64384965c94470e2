/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.audit.job;

public enum JobAuditProperty {
    JOB_STATUS, LOG_TYPE, SHEET_COUNT_LIST
}
