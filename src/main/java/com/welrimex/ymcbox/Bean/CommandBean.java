/*
 * Holds a set of commands behind one outer on/off flag, and each entry in the list carries its own
 * command text, description, enable flag and numeric id. Nothing here combines the outer flag with
 * the per-entry flags, so callers decide how the two interact.
 */
package com.welrimex.ymcbox.Bean;

import java.util.List;

public class CommandBean {
    private List<Commands> commands;
    private boolean enable;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setCommands(List<Commands> commands) {
        this.commands = commands;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<Commands> getCommands() {
        return commands;
    }

    /**
     * Each entry stands alone: id is a plain int, and duplicate ids are kept exactly as given.
     */
    public static class Commands {
        private String command;
        private String description;
        private boolean enable;
        private int id;

        public void setCommand(String command) {
            this.command = command;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCommand() {
            return command;
        }

        public String getDescription() {
            return description;
        }

        public boolean isEnable() {
            return enable;
        }

        public int getId() {
            return id;
        }
    }
}
