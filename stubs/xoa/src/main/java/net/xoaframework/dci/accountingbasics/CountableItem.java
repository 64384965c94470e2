/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.dci.accountingbasics;

/** Something a job uses up and a quota session counts. */
public interface CountableItem {
}
