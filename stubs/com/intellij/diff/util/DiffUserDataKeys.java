// Stand-in for IntelliJ IDEA's DiffUserDataKeys.
package com.intellij.diff.util;

import com.intellij.openapi.util.Key;

public interface DiffUserDataKeys {
    Key<boolean[]> FORCE_READ_ONLY_CONTENTS = Key.create("FORCE_READ_ONLY_CONTENTS");
    Key<Side> PREFERRED_FOCUS_SIDE = Key.create("PREFERRED_FOCUS_SIDE");
}
