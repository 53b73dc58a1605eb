package com.jalsarel.webserverar.command;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the server: the command name, set by each subclass's constructor, and its
 * parameters as strings.
 */
public class BaseCommand {
    protected String commandName;

    private Map<String, String> params = new HashMap<String, String>();

    public Map<String, String> getParams() {
        return params;
    }

    public String getCommandName() {
        return commandName;
    }
}
