/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

import java.util.Map;

public interface ComponentDef {
    String getComponentName();

    Map<String, String> getComponentAttributes();
}
