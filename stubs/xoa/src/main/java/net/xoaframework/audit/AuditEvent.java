/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.audit;

public class AuditEvent {
    public enum AuditEventType {
        JobLogCreatedEv, JobLogModifiedEv, OperationLogCreatedEv, OperationLogModifiedEv, SecurityEventLogCreatedEv,
        SecurityEventLogModifiedEv, LogFullWarningEv, JobLogFullWarningEv, InputOutputLogCreatedEv, InputOutputLogModifiedEv
    }
}
