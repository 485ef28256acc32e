// Stand-in for JediTerm's ProcessTtyConnector: a terminal connected to a process.
package com.jediterm.terminal;

public class ProcessTtyConnector implements TtyConnector {
    private final Process process;

    public ProcessTtyConnector(Process process) {
        this.process = process;
    }

    public Process getProcess() {
        return process;
    }
}
