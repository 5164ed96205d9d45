/*
 * Helpers shared by the tests. waitFor polls a condition every 50 ms and fails after 15 s.
 * listening checks for a listening TCP socket without binding the port. stopExit swaps in a
 * SecurityManager that turns System.exit into an exception and records its status. onEdt,
 * pressEnter, newFrames and find drive and search Swing windows from the test thread.
 */
package com.teldatix.zm;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Permission;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TestUtil {

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The deadline is 15 s from the first check; fail throws an AssertionError, which ends the
        // loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** True once a server listens on the TCP port; unlike a trial bind, this never takes it. */
    public static boolean listening(int port) {
        // This matches a line of /proc/net/tcp with the local port in four upper-case hex digits,
        // remote port 0000 and state 0A (Linux's listen state). Port 26600, for example, becomes
        // ":67E8". (?s) lets ".*" span the file's newlines.
        String pattern = String.format("(?s).*:%04X [0-9A-F]+:0000 0A .*", port);
        try {
            return new String(Files.readAllBytes(Paths.get("/proc/net/tcp"))).matches(pattern)
                    || new String(Files.readAllBytes(Paths.get("/proc/net/tcp6"))).matches(pattern);
        } catch (IOException ex) {
            // The two files exist only on Linux; anywhere else the read fails and the test errors
            // out.
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Stops System.exit, keeping its status; the latch counts the first call down.
     * System.setSecurityManager(null) lets the process exit again.
     */
    public static CountDownLatch stopExit(AtomicInteger status) {
        // Counts down on the first stopped exit. Every exit after that still overwrites status.
        CountDownLatch exited = new CountDownLatch(1);
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so only System.exit is affected.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status.set(code);
                exited.countDown();
                // The exception unwinds the thread that called System.exit, so the JVM keeps
                // running.
                throw new SecurityException("exit stopped by the test");
            }
        });
        return exited;
    }

    /** Runs on the event thread and waits for it. */
    public static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Presses Enter in the typing area as a user would. */
    public static void pressEnter(JTextArea area) throws Exception {
        // Dispatched synchronously on the event thread, so the area's key handling has run by the
        // time onEdt returns.
        onEdt(() -> area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n')));
    }

    /** The frames of the type that are not in before. */
    public static <T extends Frame> List<T> newFrames(Class<T> type, List<Frame> before) {
        List<T> frames = new ArrayList<T>();
        // Hidden frames are included, which is how ChatTest finds B's window before it is shown.
        for (Frame frame : Frame.getFrames()) {
            if (type.isInstance(frame) && !before.contains(frame)) {
                frames.add(type.cast(frame));
            }
        }
        return frames;
    }

    /**
     * Searches depth first and returns the first match in component order. The container itself is
     * not checked, and null means no match.
     */
    public static <T extends Component> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
