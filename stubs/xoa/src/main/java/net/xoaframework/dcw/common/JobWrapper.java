/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dcw.common;

public class JobWrapper {
    public enum JobType {
        copy, scan, faxsend
    }
}
