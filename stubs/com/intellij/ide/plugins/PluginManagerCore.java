// Stand-in for IntelliJ IDEA's PluginManagerCore: finds plug-ins by reading each META-INF/plugin.xml on the class path.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class PluginManagerCore {
    private PluginManagerCore() {
    }

    /**
     * Each call parses every META-INF/plugin.xml again, unlike IntelliJ, which looks among the
     * plug-ins loaded at startup; the descriptor here gives only a version.
     */
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        for (Element plugin : descriptors()) {
            if (id.getIdString().equals(text(plugin, "id"))) {
                String version = text(plugin, "version");
                return () -> version;
            }
        }
        return null;
    }

    /**
     * host: the root element of every META-INF/plugin.xml on the class path.
     */
    public static List<Element> descriptors() {
        List<Element> plugins = new ArrayList<>();
        try {
            for (URL url : Collections.list(PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
                try (InputStream in = url.openStream()) {
                    plugins.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read plugin.xml", e);
        }
        return plugins;
    }

    private static String text(Element plugin, String tag) {
        return plugin.getElementsByTagName(tag).getLength() > 0
                ? plugin.getElementsByTagName(tag).item(0).getTextContent().trim() : null;
    }
}
