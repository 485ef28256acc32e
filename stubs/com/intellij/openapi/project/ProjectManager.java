// Stand-in for IntelliJ IDEA's ProjectManager: the projects open now.
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager();
    private final List<Project> openProjects = new CopyOnWriteArrayList<>();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project[] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    void opened(Project project) {
        openProjects.add(project);
    }

    void closed(Project project) {
        openProjects.remove(project);
    }
}
