/*
 * Starts the plug-in on a temporary project through PluginFixture, connects a client with the lock
 * file's token, and sends each request type the server handles, checking the reply's type, echoed
 * id and payload. The data and error helpers wrap request, which skips any *_changed pushes, so
 * replies can be checked while editor events are flowing. Other tests open files and move
 * selections in the IDE and read the pushed active_file_changed and selection_changed messages in
 * order, counting how many arrive and using quiet to prove that no more follow. A fresh fixture
 * and connection are built before each test and closed after it.
 */
package com.pelrodor.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the server as a command-line client uses it.
 */
class WebSocketJobsTest {
    @TempDir
    Path tempDir;
    private PluginFixture ide;
    private PluginFixture.Client client;

    @BeforeEach
    void start() throws Exception {
        ide = new PluginFixture(tempDir);
        client = ide.connect();
    }

    @AfterEach
    void stop() {
        ide.close();
    }

    private static String message(String type, String payload) {
        // Every request carries the id r1, which the helpers below expect the reply to echo.
        return "{\"type\":\"" + type + "\",\"id\":\"r1\",\"payload\":" + payload + "}";
    }

    /**
     * Requires a reply of type response that echoes r1 and reports success, and returns its data
     * object; the whole reply is printed if success is false.
     */
    private JsonObject data(String type, String payload) throws InterruptedException {
        JsonObject response = client.request(message(type, payload));
        assertEquals("response", response.get("type").getAsString());
        assertEquals("r1", response.get("id").getAsString());
        assertTrue(response.getAsJsonObject("payload").get("success").getAsBoolean(), response.toString());
        return response.getAsJsonObject("payload").getAsJsonObject("data");
    }

    private String error(String json) throws InterruptedException {
        JsonObject payload = client.request(json).getAsJsonObject("payload");
        assertFalse(payload.get("success").getAsBoolean());
        return payload.get("error").getAsString();
    }

    @Test
    void cliConnectGetsWelcomeThenAck() throws Exception {
        // Sent without request, because cli_connect produces two messages in turn: a welcome, then
        // a connection_ack whose data repeats the welcome payload.
        client.send(message("cli_connect", "{}"));
        JsonObject welcome = client.next();
        assertEquals("welcome", welcome.get("type").getAsString());
        JsonObject info = welcome.getAsJsonObject("payload");
        assertEquals("1.0.0", info.get("version").getAsString());
        assertTrue(info.has("serverName"));

        JsonObject ack = client.next();
        assertEquals("connection_ack", ack.get("type").getAsString());
        assertEquals("r1", ack.get("id").getAsString());
        assertTrue(ack.getAsJsonObject("payload").get("success").getAsBoolean());
        assertEquals(info, ack.getAsJsonObject("payload").getAsJsonObject("data"));
    }

    @Test
    void aClientWithoutTheLockFileTokenIsRefused() throws Exception {
        // Without the Authorization header from the lock file, the handshake fails.
        assertFalse(ide.client(Map.of()).connectBlocking(5, TimeUnit.SECONDS));
    }

    @Test
    void pingGetsPong() throws Exception {
        JsonObject pong = client.request(message("ping", "null"));
        assertEquals("pong", pong.get("type").getAsString());
        assertEquals("r1", pong.get("id").getAsString());
    }

    @Test
    void activeFileIsTheSelectedFile() throws Exception {
        // With no editor open, the reply is an empty object rather than an error.
        assertEquals(new JsonObject(), data("get_active_file", "null"));

        VirtualFile file = ide.file(ide.folder.resolve("src/Main.java"), "class Main {}\n");
        ide.open(file);
        JsonObject data = data("get_active_file", "null");
        assertEquals(file.getPath(), data.get("filePath").getAsString());
        assertEquals("Main.java", data.get("fileName").getAsString());
        assertEquals("JAVA", data.get("fileType").getAsString());
    }

    @Test
    void fileContentIsServedForProjectFilesAndOpenFilesOnly() throws Exception {
        // No path and no open editor also give an empty object.
        assertEquals(new JsonObject(), data("get_file_content", "{}"));

        VirtualFile inside = ide.file(ide.folder.resolve("notes.txt"), "inside\n");
        VirtualFile outside = ide.file(tempDir.resolve("outside.txt"), "outside\n");
        assertEquals("inside\n", data("get_file_content", "{\"filePath\":\"" + inside.getPath() + "\"}").get("content").getAsString());

        ide.open(inside);
        // A path outside the project that is not open in an editor is not served; the reply falls
        // back to the active file, here notes.txt.
        JsonObject refused = data("get_file_content", "{\"filePath\":\"" + outside.getPath() + "\"}");
        assertEquals(inside.getPath(), refused.get("filePath").getAsString());
        assertEquals("inside\n", refused.get("content").getAsString());

        ide.open(outside);
        // Once opened in an editor, the outside file is served, and with no path given the reply
        // names the active file.
        assertEquals("outside\n", data("get_file_content", "{\"filePath\":\"" + outside.getPath() + "\"}").get("content").getAsString());
        assertEquals(outside.getPath(), data("get_file_content", "{}").get("filePath").getAsString());

        // A filePath that is not a string is reported as a failure carrying this prefix.
        assertTrue(error(message("get_file_content", "{\"filePath\":5}")).startsWith("Failed to get file content: "));
    }

    @Test
    void selectedTextFollowsTheEditorSelection() throws Exception {
        // With no editor, the reply reports empty text at offsets 0 to 0.
        JsonObject none = data("get_selected_text", "null");
        assertEquals("", none.get("text").getAsString());
        assertEquals(0, none.get("selectionStart").getAsInt());
        assertEquals(0, none.get("selectionEnd").getAsInt());

        Editor editor = ide.open(ide.file(ide.folder.resolve("a.txt"), "hello world"));
        // Offsets 6 to 11 of "hello world" cover "world"; the end offset is exclusive.
        editor.getSelectionModel().setSelection(6, 11);
        JsonObject selected = data("get_selected_text", "null");
        assertEquals("world", selected.get("text").getAsString());
        assertEquals(6, selected.get("selectionStart").getAsInt());
        assertEquals(11, selected.get("selectionEnd").getAsInt());
    }

    @Test
    void showDiffOpensATabWithTheModifiedText() throws Exception {
        // A missing originalText and a payload that is not an object give the two different
        // messages shown.
        assertEquals("Failed to show diff: Missing required parameters: originalText and modifiedText",
                error(message("show_diff", "{\"modifiedText\":\"b\"}")));
        assertEquals("Failed to show diff: Invalid payload format", error(message("show_diff", "\"text\"")));

        JsonObject response = client.request(message("show_diff", "{\"originalText\":\"a\",\"modifiedText\":\"b\\n\",\"title\":\"Review\"}"));
        assertTrue(response.getAsJsonObject("payload").get("success").getAsBoolean());
        // The diff tab opens on the event thread after the reply is sent, so the queue is flushed
        // before the open tabs are read.
        SwingUtilities.invokeAndWait(() -> { });
        VirtualFile tab = FileEditorManager.getInstance(ide.project).getSelectedFiles()[0];
        SimpleDiffRequest request = ((SimpleDiffRequestChain) assertInstanceOf(ChainDiffVirtualFile.class, tab).getChain()).getRequest();
        assertEquals("Review", request.getTitle());
        assertEquals("a", ((DocumentContent) request.getContents().get(0)).getDocument().getText());
        assertEquals("b\n", ((DocumentContent) request.getContents().get(1)).getDocument().getText());
    }

    @Test
    void malformedMessagesGetErrors() throws Exception {
        // A message without a type still gets an error reply that echoes its id.
        JsonObject noType = client.request("{\"id\":\"r1\"}");
        assertEquals("error", noType.get("type").getAsString());
        assertEquals("r1", noType.get("id").getAsString());
        assertEquals("Missing message type", noType.getAsJsonObject("payload").get("error").getAsString());
        assertEquals("Unsupported message type: open_door", error(message("open_door", "{}")));
        assertTrue(error("not json").startsWith("Invalid message format: "));
    }

    @Test
    void activeFileChangesArePushedToEveryClient() throws Exception {
        PluginFixture.Client second = ide.connect();
        VirtualFile a = ide.file(ide.folder.resolve("a.txt"), "a");
        VirtualFile b = ide.file(ide.folder.resolve("b.txt"), "b");

        Editor editorA = ide.open(a);
        // Opening a new file pushes two active_file_changed messages to the first client, which is
        // why it appears twice here; the second client is checked for its first push only. The
        // fileName field carries the full path.
        for (PluginFixture.Client each : new PluginFixture.Client[]{client, client, second}) {
            JsonObject pushed = each.next();
            assertEquals("active_file_changed", pushed.get("type").getAsString());
            assertEquals(a.getPath(), pushed.getAsJsonObject("payload").get("fileName").getAsString());
        }
        ide.open(b);
        // Opening b also pushes two messages, which are drained here.
        client.next();
        client.next();
        ide.open(a);
        // Switching back to the already open a pushes just one message, after which quiet confirms
        // that no more follow.
        assertEquals(a.getPath(), client.next().getAsJsonObject("payload").get("fileName").getAsString());
        assertTrue(client.quiet());

        // Editing the document pushes another active_file_changed for the same file.
        editorA.getDocument().setText("changed");
        assertEquals(a.getPath(), client.next().getAsJsonObject("payload").get("fileName").getAsString());
    }

    @Test
    void selectionChangesArePushedWithTheLinesTheySpan() throws Exception {
        VirtualFile file = ide.file(ide.folder.resolve("lines.txt"), "one\ntwo\nthree\n");
        Editor editor = ide.open(file);
        // These two reads drain the pushes caused by opening the file.
        client.next();
        client.next();

        // In "one\ntwo\nthree\n", offset 2 falls in "one" and offset 9 in "three", so the
        // selection touches three lines.
        editor.getSelectionModel().setSelection(2, 9);
        JsonObject pushed = client.next();
        assertEquals("selection_changed", pushed.get("type").getAsString());
        assertEquals(file.getPath(), pushed.getAsJsonObject("payload").get("fileName").getAsString());
        assertEquals(3, pushed.getAsJsonObject("payload").get("selectedLines").getAsInt());

        // An empty selection reports 0 lines.
        editor.getSelectionModel().setSelection(4, 4);
        assertEquals(0, client.next().getAsJsonObject("payload").get("selectedLines").getAsInt());

        Project other = new Project("other", tempDir.toString());
        FileEditorManager otherEditors = FileEditorManager.getInstance(other);
        otherEditors.openFile(ide.file(tempDir.resolve("other.txt"), "other project"), true);
        otherEditors.getSelectedTextEditor().getSelectionModel().setSelection(0, 5);
        // A selection in another project's editor pushes nothing to this project's clients during
        // the 300 ms quiet window.
        assertTrue(client.quiet());
        Disposer.dispose(other);
    }
}
