/*
 * Ties a WebSocket server's lifetime to an IDE project. On project startup, execute starts the
 * project's WebSocketService and builds a ServerConfig from the returned port, localhost and the
 * project directory. It writes that config to a lock file and stores the lock file's manager on
 * the service. On project close, projectClosed stops the same service and removes the lock file
 * through the manager that execute stored there.
 */
package com.pelrodor.websocket;

import com.pelrodor.utils.LockFileManager;
import com.pelrodor.websocket.protocol.ServerConfig;
import com.pelrodor.websocket.service.WebSocketService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebSocketPlugin implements ProjectManagerListener, ProjectActivity {
    private static final Logger log = Logger.getInstance(WebSocketPlugin.class);
    /**
     * Host written into the lock file's server config, next to the port returned by start().
     */
    private static final String HOST = "localhost";

    @Override
    public void projectClosed(@NotNull Project project) {
        log.info("Project closed: " + project.getName());
        // If the project yields no service, there is nothing to stop or remove, so the method
        // returns early.
        WebSocketService webSocketService = project.getService(WebSocketService.class);
        if (webSocketService == null) {
            return;
        }
        webSocketService.stop();
        // This is the manager execute created and stored on the service, so removal goes through
        // the same instance that wrote the file.
        LockFileManager lockFileManager = webSocketService.getLockFileManager();
        lockFileManager.removeLockFile();
        log.info("WebSocket server stopped for project: " + project.getName());
    }

    @Nullable
    @Override
    public Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        WebSocketService webSocketService = project.getService(WebSocketService.class);
        // The returned port is needed before the config is built, because the lock file must
        // advertise it.
        int port = webSocketService.start();
        // Get workspace path; a project with no guessable directory lists no workspace folder
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        // For a project in /home/u/demo this yields the one-element list ["/home/u/demo"];
        // otherwise it is an empty list, never null.
        List<String> workspaceFolders = projectDir != null ? List.of(projectDir.getPath()) : List.of();
        // Create server config and write lock file
        ServerConfig serverConfig = new ServerConfig("ws", HOST, port, "/", workspaceFolders);
        LockFileManager lockFileManager = new LockFileManager();
        try {
            lockFileManager.createLockFile(serverConfig);
        } catch (IOException e) {
            // A failed lock file write is rethrown unchecked, so the startup activity fails and
            // setLockFileManager below is never reached.
            throw new RuntimeException(e);
        }
        // The manager is stored only after a successful write, so projectClosed later removes the
        // file through this instance.
        webSocketService.setLockFileManager(lockFileManager);
        log.info("WebSocket server started for project: " + project.getName());
        // Returning Unit.INSTANCE rather than a suspension marker completes the ProjectActivity
        // call without suspending.
        return Unit.INSTANCE;
    }
}
