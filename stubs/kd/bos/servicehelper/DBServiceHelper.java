/*
 * Stand-in for the host platform's database service: ids unique within this process.
 */
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() << 16);

    public static long genGlobalLongId() {
        return LAST_ID.incrementAndGet();
    }
}
