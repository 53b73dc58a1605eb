package com.jalsarel.webserverar.ar;

/**
 * What the AR screen of a task looks for, read from the JSON file that the task's tiArUrl names
 * in the mission folder.
 */
public class GroupedTaskDescription {

    private String target;

    public String getTarget() {
        return target;
    }
}
