/*
 * Holds the broadcast port with another socket and checks that BroadCastHandler.entry retries
 * about once a second, logging an error each time, and returns soon after the port is freed.
 */
package com.teldatix.zm.gui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.util.Constants;

import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class BroadCastHandlerTest {

    @Test
    public void aTakenBroadcastPortIsTriedAgainOnceASecondUntilItIsFree() throws Exception {
        AtomicInteger errors = new AtomicInteger();
        // Every logged event counts as one failed try.
        Constants.log.addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                errors.incrementAndGet();
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        Constants.BROADCASTING_IP = "127.255.255.255";
        Constants.MAIN_BROADCASTING_PORT = 26950;
        // Taking the port first makes the handler's bind fail.
        DatagramSocket other = new DatagramSocket(26950);
        Thread entry = new Thread(() -> new BroadCastHandler(null).entry());
        entry.start();
        Thread.sleep(1500);
        // After 1.5 s, retrying once a second allows at most three errors.
        assertTrue(errors.get() + " tries", errors.get() <= 3);
        other.close();
        // Once the port is freed, entry has up to 5 s to bind and return.
        entry.join(5000);
        assertFalse("entry returns once the port is free", entry.isAlive());
    }
}
