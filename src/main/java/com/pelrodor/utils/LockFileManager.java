/*
 * Publishes, then removes, a JSON lock file telling local clients how to reach this IDE's server,
 * along with an auth token. createLockFile makes sure user.home/.iflow/ide exists with owner-only
 * access. It then builds the content from the server config, a fresh token, the IDE process id and
 * IDE, plugin and OS metadata, writes it, and narrows it to owner read/write. The latest path and
 * content stay in fields that removeLockFile uses and then clears, so each instance tracks one
 * file and a second create replaces what remove deletes.
 */
package com.pelrodor.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrodor.websocket.protocol.LockFileContent;
import com.pelrodor.websocket.protocol.ServerConfig;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.util.Set;
import java.util.UUID;

public class LockFileManager {
    private static final Logger log = Logger.getInstance(LockFileManager.class);
    
    /**
     * Together these give the location user.home/.iflow/ide/ide-<random UUID>.lock; the random
     * name lets several IDE processes share the directory without clashing.
     */
    private static final String LOCK_DIR_NAME = ".iflow";
    private static final String LOCK_SUBDIR_NAME = "ide";
    private static final String LOCK_FILE_PREFIX = "ide-";
    private static final String LOCK_FILE_SUFFIX = ".lock";
    private static final String PLUGIN_ID = "com.pelrodor.idea";
    private static final String DEFAULT_PLUGIN_VERSION = "0.0.1";
    
    private final ObjectMapper objectMapper;
    
    /**
     * Null before createLockFile and after removeLockFile; it is set before the file is written,
     * so a failed write still leaves a path that removeLockFile will try to delete.
     */
    private String lockFilePath;
    private LockFileContent lockFileContent;
    
    public LockFileManager() {
        this.objectMapper = new ObjectMapper();
    }
    
    /**
     * Returns the same auth token that is stored in the file, so the caller holds it without
     * reading the file back. Any failure, including runtime exceptions from IDE services, is
     * logged and rethrown as an IOException carrying the original cause.
     */
    public String createLockFile(ServerConfig serverConfig) throws IOException {
        try {
            Path lockDir = createLockDirectory();
            String lockFileName = LOCK_FILE_PREFIX + UUID.randomUUID() + LOCK_FILE_SUFFIX;
            Path lockFilePath = lockDir.resolve(lockFileName);
            this.lockFilePath = lockFilePath.toString();

            // The token is a second, independent UUID, not the one used in the file name.
            String authToken = UUID.randomUUID().toString();
            String pluginVersion = getPluginVersion();
            this.lockFileContent = createLockFileContent(serverConfig, authToken, pluginVersion);

            writeLockFileWithPermissions(lockFilePath, lockFileContent);

            log.info("Lock file created at: " + this.lockFilePath);

            return authToken;
            
        } catch (Exception e) {
            log.error("Failed to create lock file", e);
            throw new IOException("Failed to create lock file: " + e.getMessage(), e);
        }
    }

    /**
     * Deletion errors are only logged, never thrown, and an already missing file counts as
     * success. The finally block clears both fields in every case, so a repeated call just logs
     * that there is nothing to remove.
     */
    public void removeLockFile() {
        if (lockFilePath == null) {
            log.info("Lock file path is null, nothing to remove");
            return;
        }

        try {
            log.info("About to remove lock file: " + lockFilePath);
            Path path = Paths.get(lockFilePath);
            Files.deleteIfExists(path);
            log.info("Lock file removed: " + lockFilePath);
        } catch (IOException e) {
            log.error("Failed to remove lock file: " + lockFilePath, e);
        } finally {
            lockFilePath = null;
            lockFileContent = null;
        }
    }
    
    /**
     * createDirectories does nothing when the directory exists, but rwx------ is reapplied on each
     * call. On file systems without POSIX attributes the exception is only logged and default
     * permissions remain.
     */
    private Path createLockDirectory() throws IOException {
        String userHome = System.getProperty("user.home");
        Path lockDir = Paths.get(userHome, LOCK_DIR_NAME, LOCK_SUBDIR_NAME);

        Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("rwx------");

        Files.createDirectories(lockDir);

        try {
            Files.setPosixFilePermissions(lockDir, permissions);
        } catch (UnsupportedOperationException e) {
            log.warn("Cannot set POSIX permissions on this system: " + e.getMessage());
        }

        return lockDir;
    }
    
    /**
     * The version field is a fixed format string, separate from the plugin version in the
     * metadata; createdAt is the current instant in ISO-8601 form and processId is this IDE's own
     * JVM process id.
     */
    private LockFileContent createLockFileContent(ServerConfig serverConfig, String authToken, String pluginVersion) {
        LockFileContent content = new LockFileContent();
        content.setVersion("1.0.0");
        content.setCreatedAt(Instant.now().toString());
        content.setProcessId(ProcessHandle.current().pid());
        content.setAuthToken(authToken);
        content.setWorkspaceFolders(serverConfig.getWorkspaceFolders());

        LockFileContent.TransportConfig transport = new LockFileContent.TransportConfig(
                serverConfig.getProtocol(),
                serverConfig.getHost(),
                serverConfig.getPort(),
                serverConfig.getPath()
        );
        content.setTransport(transport);

        String ideaVersion = ApplicationInfo.getInstance().getFullVersion();
        String platform = System.getProperty("os.name");
        LockFileContent.MetadataConfig metadata = new LockFileContent.MetadataConfig(
                ideaVersion,
                pluginVersion,
                platform
        );
        content.setMetadata(metadata);

        return content;
    }
    
    /**
     * Files.write creates the file or truncates an existing one; owner-only read/write is applied
     * afterwards, and on non-POSIX systems that step is only logged.
     */
    private void writeLockFileWithPermissions(Path lockFilePath, LockFileContent content) throws IOException {
        // Clients read the file as UTF-8, whatever the platform default charset is.
        String jsonContent = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(content);

        Files.write(lockFilePath, jsonContent.getBytes(StandardCharsets.UTF_8));

        try {
            Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("rw-------");
            Files.setPosixFilePermissions(lockFilePath, permissions);
        } catch (UnsupportedOperationException e) {
            log.warn("Cannot set POSIX permissions on this system: " + e.getMessage());
        }
    }
    
    /**
     * Falls back to DEFAULT_PLUGIN_VERSION both when no descriptor is registered under PLUGIN_ID
     * and when the lookup throws.
     */
    private String getPluginVersion() {
        try {
            IdeaPluginDescriptor plugin = 
                PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID));
            
            if (plugin == null) {
                return DEFAULT_PLUGIN_VERSION;
            }
            
            return plugin.getVersion();
        } catch (Exception e) {
            log.warn("Failed to get plugin version", e);
            return DEFAULT_PLUGIN_VERSION;
        }
    }
    
    public String getLockFilePath() {
        return lockFilePath;
    }
    
    public LockFileContent getLockFileContent() {
        return lockFileContent;
    }
}
