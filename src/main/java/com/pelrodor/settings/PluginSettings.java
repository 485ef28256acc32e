/*
 * Keeps the plug-in's application-wide settings in one State bean that the IntelliJ platform saves
 * to iflow.xml through getState and loads back through loadState. Callers reach the single
 * instance through getInstance, which asks the application's service container.
 */
package com.pelrodor.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import lombok.Data;

/**
 * Application-wide settings of the plug-in.
 */
@State(name = "PluginSettings", storages = @Storage("iflow.xml"))
public final class PluginSettings implements PersistentStateComponent<PluginSettings.State> {
    private State state = new State();

    public static PluginSettings getInstance() {
        return ApplicationManager.getApplication().getService(PluginSettings.class);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void loadState(State state) {
        // The bean the platform built replaces the field, so a State taken earlier from getState
        // no longer reflects what is saved.
        this.state = state;
    }

    @Data
    public static class State {
        /**
         * The command a new terminal tab runs.
         */
        private String shellCommand = "iflow";
    }
}
