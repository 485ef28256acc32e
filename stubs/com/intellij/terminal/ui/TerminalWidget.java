// Stand-in for IntelliJ IDEA's TerminalWidget: a terminal tab's session.
package com.intellij.terminal.ui;

import com.jediterm.terminal.TtyConnector;

public interface TerminalWidget {
    TtyConnector getTtyConnector();

    void sendCommandToExecute(String shellCommand);
}
