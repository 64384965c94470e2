/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.accountingbasics;

public class CountableItemTemplate {
    public CountableItemTemplate(CountableItemCapability capability) {
    }
}
