/*
 * Checks three Util helpers: port values derived from one base, fixed-width padding of greeting
 * fields, and appending chat to the log file.
 */
package com.teldatix.zm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    /**
     * A fresh folder for each test, removed afterwards, so the log starts empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void portsMoveFromTheBaseAndABadValueKeepsThem() {
        Util.updatePortValues("5000");
        assertEquals(5000, Constants.CHAT_CLIENT_PORT);
        assertEquals(5000, Constants.CHAT_SERVER_PORT);
        assertEquals(5001, Constants.FILE_CLIENT_PORT);
        assertEquals(5001, Constants.FILE_SERVER_PORT);
        assertEquals(5002, Constants.MAIN_BROADCASTING_PORT);
        // A base that is not a number leaves the ports as they were.
        Util.updatePortValues("x");
        assertEquals(5000, Constants.CHAT_SERVER_PORT);
        assertEquals(5002, Constants.MAIN_BROADCASTING_PORT);
    }

    @Test
    public void paddingFillsTheFieldAndCutsALongerInputToFitIt() {
        // At width 5, "ab" is followed by ';' and then '0' up to the width, while "abcde" is cut
        // to four characters so the ';' still fits.
        assertEquals("ab;00", Util.addPadding("ab", 5));
        assertEquals("abcd;", Util.addPadding("abcde", 5));
        assertEquals("abcd", Util.removePadding(Util.addPadding("abcdefgh", 5)));
    }

    @Test
    public void chatIsAppendedToTheLogInsideTheFolder() throws Exception {
        Constants.CHAT_FILE_DIR = folder.getRoot().getPath();
        Util.saveChat("From:a", "one");
        Util.saveChat("From:b", "two");
        String log = new String(Files.readAllBytes(new File(folder.getRoot(), "ZionMessenger.log").toPath()));
        // The first entry's header comes before the second entry's text, so the file is appended
        // to, not rewritten.
        assertTrue(log, log.indexOf("From:a") < log.indexOf("two") && log.contains("one"));
    }
}
