package jp.co.velralio.dsdk.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the printer SDK's energy control: while an application holds one of its locks the
 * printer stays out of energy saving. Here it only keeps the locks that are held.
 */
public class EnergyControl {

    private static final EnergyControl instance = new EnergyControl();
    private final Set<Object> locks = new HashSet<Object>();

    public static EnergyControl getInstance() {
        return instance;
    }

    public synchronized Object lock() {
        Object lock = new Object();
        locks.add(lock);
        return lock;
    }

    public synchronized void unlock(Object lock) {
        locks.remove(lock);
    }
}
