/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.types;

import java.util.concurrent.atomic.AtomicLong;

/** A unique id for each platform object. */
public class ObjectIdentity {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private final long id = NEXT.getAndIncrement();

    public static ObjectIdentity createNewObjectIdentity() {
        return new ObjectIdentity();
    }

    public void activate(Object owner) {
    }

    @Override
    public String toString() {
        return "oid-" + id;
    }
}
