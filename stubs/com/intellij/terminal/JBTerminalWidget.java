// Stand-in for IntelliJ IDEA's JBTerminalWidget: a terminal whose shell process reads its input from a pipe.
package com.intellij.terminal;

import com.intellij.terminal.ui.TerminalWidget;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class JBTerminalWidget implements TerminalWidget {
    private final ProcessTtyConnector connector;

    public JBTerminalWidget(Process process) {
        this.connector = new ProcessTtyConnector(process);
    }

    public static JBTerminalWidget asJediTermWidget(TerminalWidget widget) {
        return widget instanceof JBTerminalWidget ? (JBTerminalWidget) widget : null;
    }

    public ProcessTtyConnector getProcessTtyConnector() {
        return connector;
    }

    @Override
    public TtyConnector getTtyConnector() {
        return connector;
    }

    /**
     * Types the command and Enter into the shell.
     */
    @Override
    public void sendCommandToExecute(String shellCommand) {
        try {
            // The command bytes go straight to the shell process's standard input, with no
            // terminal emulator between them as in IntelliJ IDEA.
            OutputStream input = connector.getProcess().getOutputStream();
            input.write((shellCommand + "\n").getBytes(StandardCharsets.UTF_8));
            input.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
