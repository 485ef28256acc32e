// Stand-in for IntelliJ IDEA's DaemonCodeAnalyzer: the topic on which a project's analysis passes end.
package com.intellij.codeInsight.daemon;

import com.intellij.util.messages.Topic;

public abstract class DaemonCodeAnalyzer {
    public static final Topic<DaemonListener> DAEMON_EVENT_TOPIC = new Topic<>("daemon events", DaemonListener.class);

    public interface DaemonListener {
        default void daemonFinished() {
        }
    }
}
