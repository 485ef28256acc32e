// Stand-in for JediTerm's TtyConnector: the link between a terminal and what runs in it.
package com.jediterm.terminal;

public interface TtyConnector {
}
