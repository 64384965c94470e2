/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.jobs.quotas;

import net.xoaframework.types.CommonFailureEx;

/** A user's quota for one kind of job; the platform connects a session to it for each job. */
public interface QuotaContext {
    QuotaSession connect() throws CommonFailureEx;
}
