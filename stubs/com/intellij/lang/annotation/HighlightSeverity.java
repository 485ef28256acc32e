// Stand-in for IntelliJ IDEA's HighlightSeverity: named severities ordered by their value.
package com.intellij.lang.annotation;

public class HighlightSeverity implements Comparable<HighlightSeverity> {
    /**
     * Only two severities here; IntelliJ also has INFORMATION and others.
     */
    public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
    public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

    private final String name;
    private final int value;

    public HighlightSeverity(String name, int value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int compareTo(HighlightSeverity other) {
        return Integer.compare(value, other.value);
    }

    @Override
    public String toString() {
        return name;
    }
}
