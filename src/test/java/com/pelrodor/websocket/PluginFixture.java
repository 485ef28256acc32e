package com.pelrodor.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A stand-in project on a temporary folder with the plug-in started on it as the IDE starts it, and
 * user.home pointed at another temporary folder.
 */
class PluginFixture implements AutoCloseable {
    final Path home;
    final Path folder;
    final Project project;
    private final List<Client> clients = new ArrayList<>();

    PluginFixture(Path tempDir) throws IOException {
        home = Files.createDirectory(tempDir.resolve("home"));
        folder = Files.createDirectory(tempDir.resolve("project"));
        System.setProperty("user.home", home.toString());
        project = new Project("demo", folder.toString());
        new WebSocketPlugin().execute(project, new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        });
    }

    Path lockFile() throws IOException {
        try (Stream<Path> files = Files.list(home.resolve(".iflow/ide"))) {
            return files.findFirst().orElseThrow();
        }
    }

    JsonObject lock() throws IOException {
        return JsonParser.parseString(Files.readString(lockFile())).getAsJsonObject();
    }

    /**
     * A client that sends the given HTTP headers with its handshake.
     */
    Client client(Map<String, String> headers) throws IOException {
        int port = lock().getAsJsonObject("transport").get("port").getAsInt();
        return new Client(URI.create("ws://localhost:" + port + "/"), headers);
    }

    /**
     * A client that read the lock file, connected with its token.
     */
    Client connect() throws Exception {
        Client client = client(Map.of("Authorization", "Bearer " + lock().get("authToken").getAsString()));
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        // The server answers the handshake before it adds the connection to those it broadcasts
        // to; a reply to a ping shows that it has.
        assertEquals("pong", client.request("{\"type\":\"ping\"}").get("type").getAsString());
        clients.add(client);
        return client;
    }

    VirtualFile file(Path path, String text) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
        return LocalFileSystem.getInstance().findFileByPath(path.toString());
    }

    /**
     * The user opens the file in an editor tab.
     */
    Editor open(VirtualFile file) {
        FileEditorManager.getInstance(project).openFile(file, true);
        return FileEditorManager.getInstance(project).getSelectedTextEditor();
    }

    /**
     * The IDE closes the project: its listener is told, then its services are disposed.
     */
    @Override
    public void close() {
        clients.forEach(WebSocketClient::close);
        new WebSocketPlugin().projectClosed(project);
        Disposer.dispose(project);
    }

    static class Client extends WebSocketClient {
        private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

        Client(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        JsonObject next() throws InterruptedException {
            JsonObject message = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(message, "no message came");
            return message;
        }

        /**
         * The reply to the request; editor events pushed meanwhile are passed over.
         */
        JsonObject request(String json) throws InterruptedException {
            send(json);
            JsonObject message = next();
            while (message.get("type").getAsString().endsWith("_changed")) {
                message = next();
            }
            return message;
        }

        boolean quiet() throws InterruptedException {
            return received.poll(300, TimeUnit.MILLISECONDS) == null;
        }

        @Override
        public void onMessage(String message) {
            received.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
