/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.accountingbasics;

import java.util.List;

public class CountableItemCapability {
    public CountableItemCapability(List<? extends CountableItemCapabilityBase> allowedValues) {
    }
}
