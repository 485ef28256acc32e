// Stand-in for IntelliJ IDEA's IdeaPluginDescriptor: what a plug-in's plugin.xml says of it.
package com.intellij.ide.plugins;

public interface IdeaPluginDescriptor {
    String getVersion();
}
