package com.qiniu.android.netdiag;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for the netdiag library's Ping: on its own thread it times a few round trips to the
 * address with InetAddress.isReachable, writes a line for each, then hands their average in whole
 * milliseconds, rounded up, to the callback; 0 when the host can't be reached.
 */
public final class Ping {

    static final int COUNT = 3;
    static final int TIMEOUT_MS = 1000;

    public interface Callback {
        void complete(Result result);
    }

    public static final class Result {
        public final int interval;

        Result(int interval) {
            this.interval = interval;
        }
    }

    public static void start(String address, Output output, Callback complete) {
        new Thread(() -> {
            long total = 0;
            for (int i = 0; i < COUNT; i++) {
                long begin = System.nanoTime();
                boolean reachable;
                try {
                    // isReachable sends ICMP only when permitted and otherwise tries TCP port 7,
                    // unlike the library, which runs the system ping.
                    reachable = InetAddress.getByName(address).isReachable(TIMEOUT_MS);
                } catch (IOException e) {
                    reachable = false;
                }
                if (!reachable) {
                    output.write(address + ": unreachable");
                    complete.complete(new Result(0));
                    return;
                }
                long nanos = System.nanoTime() - begin;
                output.write(address + ": " + nanos / 1000 + " us");
                total += nanos;
            }
            complete.complete(new Result((int) ((total / COUNT + 999_999) / 1_000_000)));
        }).start();
    }
}
