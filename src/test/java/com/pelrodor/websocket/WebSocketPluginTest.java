/*
 * Checks one project lifetime through PluginFixture. Opening the project must write an owner-only
 * lock file that describes a localhost WebSocket endpoint, the workspace folder, a non-empty auth
 * token and the plugin version, and the endpoint must accept a client. Closing must delete the
 * file, after which no new client gets in.
 */
package com.pelrodor.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebSocketPluginTest {
    @Test
    void projectOpenStartsServerAndLockFileProjectCloseRemovesBoth(@TempDir Path tempDir) throws Exception {
        PluginFixture ide = new PluginFixture(tempDir);
        Path lockFile = ide.lockFile();
        // The pattern [0-9a-f-]{36} fits a lowercase UUID string: 32 hex digits and 4 hyphens.
        assertTrue(lockFile.getFileName().toString().matches("ide-[0-9a-f-]{36}\\.lock"));
        assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(lockFile));

        JsonObject lock = ide.lock();
        JsonObject transport = lock.getAsJsonObject("transport");
        assertEquals("ws", transport.get("protocol").getAsString());
        assertEquals("localhost", transport.get("host").getAsString());
        assertEquals("/", transport.get("path").getAsString());
        assertEquals(ide.folder.toString(), lock.getAsJsonArray("workspaceFolders").get(0).getAsString());
        assertFalse(lock.get("authToken").getAsString().isEmpty());
        assertEquals("1.0.0", lock.getAsJsonObject("metadata").get("pluginVersion").getAsString());
        // The port is kept before close so the late client below aims at the same server.
        int port = transport.get("port").getAsInt();
        assertTrue(ide.connect().isOpen());

        ide.close();
        assertFalse(Files.exists(lockFile));
        PluginFixture.Client late = new PluginFixture.Client(URI.create("ws://localhost:" + port + "/"), Map.of());
        // False means no connection opened within 2 seconds after close.
        assertFalse(late.connectBlocking(2, TimeUnit.SECONDS));
    }
}
