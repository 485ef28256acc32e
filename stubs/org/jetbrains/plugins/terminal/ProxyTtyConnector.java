// Stand-in for the Terminal plug-in's ProxyTtyConnector: a connector that wraps another.
package org.jetbrains.plugins.terminal;

import com.jediterm.terminal.TtyConnector;

public interface ProxyTtyConnector extends TtyConnector {
    TtyConnector getConnector();
}
