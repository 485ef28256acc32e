package com.pelrodor.websocket.service;

import com.pelrodor.utils.LockFileManager;
import com.pelrodor.websocket.server.WebSocketServerImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBusConnection;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * WebSocket 服务
 * 提供 WebSocket 服务器功能，并支持文件编辑器状态广播
 */
@Service(Service.Level.PROJECT)
public final class WebSocketService implements Disposable {
    private static final Logger log = Logger.getInstance(WebSocketService.class);
    private static final int DEFAULT_PORT = 8887;

    private final Project project;
    private WebSocketServerImpl server;
    private MessageBusConnection messageBusConnection;
    private Disposable editorListenersDisposable;
    // 由启动线程写入，WebSocket工作线程在握手时读取
    private volatile LockFileManager lockFileManager;
    private Set<Long> processIds = new HashSet<>();
    public WebSocketService(Project project) {
        this.project = project;
    }

    /**
     * 在指定端口启动WebSocket服务
     *
     * @param port 使用的端口号
     */
    public void start(int port) {
        if (server != null) {
            log.info("WebSocket server is already running");
            return;
        }

        try {
            // 创建并启动服务器
            server = new WebSocketServerImpl(port, project);
            server.start();
            // The port is advertised in the lock file once this returns, so wait until it listens.
            server.awaitStart();

            log.info("WebSocket server started on port " + port);

            // 在服务器启动后注册编辑器监听器
            registerEditorListeners();

        } catch (Exception e) {
            log.error("Failed to start WebSocket server", e);
        }
    }

    public int start() {
        int port = findAvailablePort();
        start(port);
        return port;
    }

    /**
     * 查找可用的随机端口
     *
     * @return 可用的端口号，失败时返回 -1
     */
    private static int findAvailablePort() {
        try {
            // 不指定端口，让系统自动分配一个可用端口
            ServerSocket serverSocket = new ServerSocket(0);

            // 获取系统分配的端口
            int port = serverSocket.getLocalPort();
            serverSocket.close();

            return port;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 停止 WebSocket 服务器
     */
    public void stop() {
        if (server == null) {
            log.info("WebSocket server is not running");
            return;
        }

        try {
            // 取消注册编辑器监听器
            unregisterEditorListeners();

            // 停止服务器
            server.stop();
            server = null;

            log.info("WebSocket server stopped");

        } catch (Exception e) {
            log.error("Failed to stop WebSocket server", e);
        }
    }

    /**
     * 注册编辑器监听器，用于监听文件切换和选区变化事件
     */
    private void registerEditorListeners() {
        // 注册FileEditorManagerListener监听文件切换事件
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
            @Override
            public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                if (server != null) {
                    server.broadcastActiveFileChanged(file.getPath());
                }
            }

            @Override
            public void selectionChanged(@NotNull FileEditorManagerEvent event) {
                if (event.getNewFile() != null && server != null) {
                    VirtualFile file = event.getNewFile();
                    server.broadcastActiveFileChanged(file.getPath());
                }
            }
        });

        // 注册CaretListener监听选区变化事件
        CaretListener caretListener = new CaretListener() {
            @Override
            public void caretPositionChanged(@NotNull CaretEvent event) {
                final Editor editor = event.getEditor();
                // 多播器报告所有项目的编辑器，只广播本项目的
                if (editor.getProject() != project) {
                    return;
                }
                // 使用可选链简化null检查
                Optional.ofNullable(WebSocketService.this.server)
                        .ifPresent(s -> s.broadcastSelectionChanged(editor));
            }
        };

        // 注册DocumentListener监听文本变化，可能与选区相关
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
                if (selectedFiles.length > 0 && server != null) {
                    server.broadcastActiveFileChanged(selectedFiles[0].getPath());
                }
            }
        };

        // 将监听器添加到所有编辑器，停止服务时随editorListenersDisposable一起移除
        editorListenersDisposable = Disposer.newDisposable();
        Disposer.register(this, editorListenersDisposable);
        EditorFactory.getInstance().getEventMulticaster().addCaretListener(caretListener, editorListenersDisposable);
        EditorFactory.getInstance().getEventMulticaster().addDocumentListener(documentListener, editorListenersDisposable);
    }

    /**
     * 取消注册编辑器监听器
     */
    private void unregisterEditorListeners() {
        // 取消消息总线订阅
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
            messageBusConnection = null;
        }

        // 移除CaretListener和DocumentListener
        if (editorListenersDisposable != null) {
            Disposer.dispose(editorListenersDisposable);
            editorListenersDisposable = null;
        }
    }

    @Override
    public void dispose() {
        stop();
    }

    public LockFileManager getLockFileManager() {
        return lockFileManager;
    }

    public void setLockFileManager(LockFileManager lockFileManager) {
        this.lockFileManager = lockFileManager;
    }

    public Set<Long> getProcessIds() {
        return processIds;
    }
}
