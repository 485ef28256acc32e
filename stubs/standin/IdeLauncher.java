// Stand-in for IntelliJ IDEA itself: opens a project on a folder, runs the plug-in as its plugin.xml registers it, and takes the user's editor actions from standard input.
package standin;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IdeLauncher {
    private static final String USAGE = "Type: open FILE | select START END | quit";

    private IdeLauncher() {
    }

    public static void main(String[] args) throws Exception {
        Path folder = args.length == 1 ? Path.of(args[0]).toAbsolutePath().normalize() : null;
        if (folder == null || !Files.isDirectory(folder)) {
            System.err.println("Usage: IdeLauncher PROJECT_FOLDER (an existing folder)");
            System.exit(2);
        }
        Project project = new Project(folder.getFileName().toString(), folder.toString());
        // Each registered activity runs here, in order, on the main thread before any input is
        // read, and its continuation drops whatever it is resumed with. An activity that suspends
        // is therefore not awaited, while IntelliJ runs these activities in coroutines after the
        // project opens.
        for (String name : registered("postStartupActivity", "implementation", null)) {
            ((ProjectActivity) instantiate(name)).execute(project, new Continuation<Object>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                }
            });
        }
        System.out.println("Project " + project.getName() + " is open. " + USAGE);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String answer = act(project, folder, line.trim());
            if (answer != null) {
                System.out.println(answer);
            }
        }

        for (String name : registered("listener", "class", ProjectManagerListener.class.getName())) {
            ((ProjectManagerListener) instantiate(name)).projectClosed(project);
        }
        Disposer.dispose(project);
        System.exit(0);
    }

    /**
     * Does what one line asks; returns why it could not, or null when it did.
     */
    private static String act(Project project, Path folder, String line) {
        String[] words = line.split("\\s+", 2);
        String argument = words.length < 2 ? "" : words[1];
        FileEditorManager editors = FileEditorManager.getInstance(project);
        switch (words[0]) {
            case "open": {
                VirtualFile file = argument.isEmpty() ? null
                        : LocalFileSystem.getInstance().findFileByPath(folder.resolve(argument).toString());
                if (file == null) {
                    return "No such file: " + argument;
                }
                editors.openFile(file, true);
                return null;
            }
            case "select": {
                Editor editor = editors.getSelectedTextEditor();
                if (editor == null) {
                    return "No text editor is open";
                }
                String[] range = argument.split("\\s+");
                int length = editor.getDocument().getText().length();
                try {
                    if (range.length == 2) {
                        int start = Integer.parseInt(range[0]);
                        int end = Integer.parseInt(range[1]);
                        if (0 <= start && start <= end && end <= length) {
                            editor.getSelectionModel().setSelection(start, end);
                            return null;
                        }
                    }
                } catch (NumberFormatException e) {
                    // not a number: answered below
                }
                return "select takes START END with 0 <= START <= END <= " + length;
            }
            case "":
                return null;
            default:
                return "Unknown command: " + words[0] + ". " + USAGE;
        }
    }

    /**
     * The classes that plugin.xml registers under the tag, for the given topic when one is named.
     */
    private static List<String> registered(String tag, String attribute, String topic) {
        List<String> names = new ArrayList<>();
        for (Element plugin : PluginManagerCore.descriptors()) {
            NodeList nodes = plugin.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (topic == null || topic.equals(element.getAttribute("topic"))) {
                    names.add(element.getAttribute(attribute));
                }
            }
        }
        return names;
    }

    private static Object instantiate(String name) throws ReflectiveOperationException {
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }
}
