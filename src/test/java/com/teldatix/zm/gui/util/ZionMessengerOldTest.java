/*
 * Checks the earlier start class against the ports written to its properties file. The test writes
 * the config, saves one broadcast address that cannot resolve, then runs ZionMessengerOld.main
 * twice on background threads. The first run happens while the configured chat port is held, and
 * the exit latch must be released within 20 seconds. The second run happens after the port is
 * freed, and a visible ZionMessengerGUI must appear.
 */
package com.teldatix.zm.gui.util;

import static com.teldatix.zm.TestUtil.newFrames;
import static com.teldatix.zm.TestUtil.stopExit;
import static com.teldatix.zm.TestUtil.waitFor;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.main.gui.ZionMessengerGUI;
import com.teldatix.zm.process.BroadCastAddressProcess;
import com.teldatix.zm.util.BroadCastAddress;

import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The earlier start class, with the ports of its properties file.
 */
public class ZionMessengerOldTest {

    @Test
    public void startChecksTheConfiguredPortsAndSkipsAnAddressThatDoesNotResolve() throws Exception {
        try (FileWriter writer = new FileWriter("ZionMessengerConfig.properties")) {
            writer.write("broadcastPort=26830\nchatPort=26810\nfilePort=26820\ndefBroadCastIP=127.255.255.255\n");
        }
        // Names under the reserved .invalid domain never resolve, so the start has to skip this
        // saved address.
        new BroadCastAddressProcess().serializeBroadCastAddress(new ArrayList<>(List.of(new BroadCastAddress("gone.invalid"))));
        CountDownLatch exited = stopExit(new AtomicInteger());
        try {
            try (ServerSocket chat = new ServerSocket(26810)) {
                new Thread(() -> ZionMessengerOld.main(new String[0])).start();
                assertTrue("the taken chat port ends the start", exited.await(20, TimeUnit.SECONDS));
            }
            new Thread(() -> ZionMessengerOld.main(new String[0])).start();
            waitFor("the main window", () -> newFrames(ZionMessengerGUI.class, new ArrayList<>()).stream()
                    .anyMatch(ZionMessengerGUI::isVisible));
        } finally {
            // Runs even if an assertion fails, so later tests in the same JVM start without a
            // security manager.
            System.setSecurityManager(null);
        }
    }
}
