/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

import java.util.List;

public class ParameterPositionSet {
    public ParameterPositionSet(List<Integer> positions) {
    }
}
