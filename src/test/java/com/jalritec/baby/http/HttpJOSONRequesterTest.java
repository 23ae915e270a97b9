/*
 * Uploads a temporary file through the requester to the push stub server and checks that the
 * server stored exactly the same bytes under the given name.
 */
package com.jalritec.baby.http;

import static org.junit.Assert.assertArrayEquals;

import com.eldetia.coolpianofree.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class HttpJOSONRequesterTest {

    @Test
    public void uploadFileDeliversTheFileUnderItsName() throws Exception {
        TestSupport.startServers();
        // Carriage returns and non-ASCII characters make the byte-for-byte comparison fail if the
        // upload alters line endings or character encoding.
        byte[] content = "piano\r\n\u00e9t\u00e9\r\n".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        new httpJOSONRequester().uploadFile("score.bin", file.getPath());
        // The stub server keeps received files by upload name in a static map, so this reads what
        // the request actually delivered.
        assertArrayEquals(content, PushServer.UploadReceiver.FILES.get("score.bin"));
    }
}
