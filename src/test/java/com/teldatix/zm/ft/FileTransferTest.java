/*
 * Sends a 300000-byte random file through FileClient to a FileServer in this JVM on port 26800,
 * then checks that the file under the same name in the download folder has exactly the same bytes.
 */
package com.teldatix.zm.ft;

import static com.teldatix.zm.TestUtil.listening;
import static com.teldatix.zm.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;

import com.teldatix.zm.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTransferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSentFileArrivesWholeInTheDownloadFolder() throws Exception {
        File downloads = folder.newFolder("downloads");
        Constants.DOWNLOAD_FILE_DIR = downloads.getPath();
        Constants.FILE_SERVER_PORT = 26800;
        // The client port equals the server port, so the client reaches this server.
        Constants.FILE_CLIENT_PORT = 26800;
        new Thread(new FileServer()).start();
        waitFor("the file server", () -> listening(26800));

        byte[] content = new byte[300000];
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(content);
        File file = new File(folder.newFolder("outbox"), "photo.bin");
        Files.write(file.toPath(), content);
        // run is called on the test thread, so the send has finished when it returns. The receiver
        // may still be writing, hence the wait below.
        new FileClient("127.0.0.1", file).run();

        File received = new File(downloads, "photo.bin");
        waitFor("the received file", () -> received.length() == content.length);
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
    }
}
