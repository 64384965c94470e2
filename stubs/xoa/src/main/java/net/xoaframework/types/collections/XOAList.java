/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types.collections;

import java.util.ArrayList;
import java.util.Collection;

public class XOAList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public XOAList(Collection<? extends T> items) {
        super(items);
    }
}
