package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JUnique library (no registry serves it), with the one call the popup client
 * makes: an exclusive file lock per application id in ~/.junique, held until the JVM exits.
 */
public class JUnique {

    private static final Map<String, FileLock> locks = new HashMap<>();

    public static synchronized void acquireLock(String id) throws AlreadyLockedException {
        File dir = new File(System.getProperty("user.home"), ".junique");
        dir.mkdirs();
        try {
            FileChannel channel = new RandomAccessFile(new File(dir, id + ".lock"), "rw").getChannel();
            FileLock lock;
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                lock = null; // held by this JVM
            }
            if (lock == null) {
                channel.close();
                throw new AlreadyLockedException(id);
            }
            locks.put(id, lock);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot lock " + id, e);
        }
    }
}
