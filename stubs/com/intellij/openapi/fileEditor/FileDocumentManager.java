// Stand-in for IntelliJ IDEA's FileDocumentManager: one Document a file, read from disk or memory, saved back to disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileUtil;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();
    private final Map<VirtualFile, Document> documents = new HashMap<>();
    private final Map<Document, VirtualFile> files = new IdentityHashMap<>();

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a folder, a missing file or one that is not UTF-8 text.
     */
    public synchronized Document getDocument(VirtualFile file) {
        Document document = documents.get(file);
        if (document == null) {
            String text = load(file);
            if (text == null) {
                return null;
            }
            document = new Document(text);
            documents.put(file, document);
            files.put(document, file);
        }
        return document;
    }

    public synchronized VirtualFile getFile(Document document) {
        return files.get(document);
    }

    public void saveDocument(Document document) {
        VirtualFile file = getFile(document);
        Path path = file != null ? VirtualFileUtil.toNioPathOrNull(file) : null;
        if (path != null) {
            try {
                // Writes straight to disk, unlike IntelliJ, which saves through the VirtualFile
                // and keeps its file system view in step.
                Files.writeString(path, document.getText());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static String load(VirtualFile file) {
        if (file instanceof LightVirtualFile) {
            return ((LightVirtualFile) file).getContent().toString();
        }
        Path path = VirtualFileUtil.toNioPathOrNull(file);
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        try {
            // Reads only UTF-8, so other encodings give null, unlike IntelliJ, which decodes with
            // the file's detected charset.
            return Files.readString(path);
        } catch (CharacterCodingException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
