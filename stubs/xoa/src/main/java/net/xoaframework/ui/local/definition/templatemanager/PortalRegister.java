/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.local.definition.templatemanager;

public class PortalRegister {
    public String getHome() {
        return "/portal/home.xoa";
    }
}
