/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.audit.job;

import java.util.ArrayList;

public class SheetCountList extends ArrayList<SheetCount> {
    private static final long serialVersionUID = 1L;
}
