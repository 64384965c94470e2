/*
 * Per-user quota context that, on connect, picks a quota session class from the job type and
 * registers the job with the shared copy session. The job id is this object's identity string, so
 * every connect call on one context reuses the same id. The user name and job type come from the
 * constructor and are passed on to the session. When DataAccessCenter has no copy session, connect
 * returns a NullQuotaSession and records nothing.
 */
package com.obvaren.gespage.quota;

import com.obvaren.gespage.accounting.CopyFormat;
import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.quota.session.CopyQuotaSession;
import com.obvaren.gespage.quota.session.FaxQuotaSession;
import com.obvaren.gespage.quota.session.NullQuotaSession;
import com.obvaren.gespage.quota.session.ScanQuotaSession;
import com.obvaren.gespage.quota.session.UnlimitedQuotaSession;

import java.io.Serializable;

import net.xoaframework.dci.jobs.quotas.QuotaContext;
import net.xoaframework.dci.jobs.quotas.QuotaSession;
import net.xoaframework.quotas.QuotaJobType;
import net.xoaframework.types.CommonFailureEx;

public class QuotaContextImpl extends AQuotaObject implements QuotaContext, Serializable {

    private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";

    private static final long serialVersionUID = 1L;

    private String userName = null;

    private QuotaJobType quotaJobType = null;

    public QuotaContextImpl(QuotaJobType quotaJobType_p, String userName_p) {
        quotaJobType = quotaJobType_p;
        userName = userName_p;

        GpLogger.debug(className, "QuotaContextImpl", "--> New quota context with Id[" + identity() + "]");
    }

    public QuotaSession connect() throws CommonFailureEx {

        QuotaSession resultSession = null;

        // The same id is produced on every call, since identity is fixed at construction; the
        // copy-session calls and the session below all share it.
        String jobId = identity().toString();

        DataAccessCenter dac = DataAccessCenter.getInstance();
        GpCopySession copySession = dac.getGpCopySession();
        
        // Checked before the job type, so a missing copy session never reaches the add calls
        // below.
        if (copySession == null) {
        	GpLogger.debug(className, "connect", "QuotaContext.connect() return NullQuotaSession");
        	resultSession = new NullQuotaSession();
        	return resultSession;
        }

        // Copy and the three print job types are charged as copies with an A4 format. Each branch
        // first calls its matching add method with zero pages for jobId, and only then creates its
        // session.
        if (quotaJobType.equals(QuotaJobType.QJT_COPY) || quotaJobType.equals(QuotaJobType.QJT_USB_DIRECT_PRINTING) || 
        		quotaJobType.equals(QuotaJobType.QJT_BOX_TO_PRINT) || quotaJobType.equals(QuotaJobType.QJT_PRINT)) {
            // assuming A4 by default
            copySession.addCopyPages(jobId, new CopyFormat("A4", false, false), 0);
            GpLogger.debug(className, "connect", "QuotaContext.connect() return CopyQuotaSession");
            resultSession = new CopyQuotaSession(jobId, quotaJobType, userName);
        }
        else if (quotaJobType.equals(QuotaJobType.QJT_SEND_EMAIL) || quotaJobType.equals(QuotaJobType.QJT_SEND_FTP) || 
        		quotaJobType.equals(QuotaJobType.QJT_SEND_MULTIDESTINATION) || quotaJobType.equals(QuotaJobType.QJT_SEND_SMB) || 
        		quotaJobType.equals(QuotaJobType.QJT_SEND_USB) || quotaJobType.equals(QuotaJobType.QJT_SEND_WEBDEV)) {
        	copySession.addScanPages(jobId, 0);
            GpLogger.debug(className, "connect", "QuotaContext.connect() return ScanQuotaSession");
            resultSession = new ScanQuotaSession(jobId, quotaJobType, userName);
        }
        else if (quotaJobType.equals(QuotaJobType.QJT_FAX_IMAGE_SEND)) {
        	copySession.addFaxPages(jobId, 0);
            GpLogger.debug(className, "connect", "QuotaContext.connect() return FaxQuotaSession");
            resultSession = new FaxQuotaSession(jobId, quotaJobType, userName);
        }
        else {
        	GpLogger.debug(className, "connect", "QuotaContext.connect() return UnlimitedQuotaSession");
            resultSession = new UnlimitedQuotaSession();
        }

        return resultSession;
    }

}
