/*
 * Tags a command with the occupy-task name and decodes its single JSON reply into one TaskStat.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.TaskStat;

public class CmdOccupyTask extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";
    /**
     * TASK_STAT is a key name like the others, and its value equals its name.
     */
    public final static String TASK_STAT = "TASK_STAT";


    public CmdOccupyTask(){
        this.commandName = Commands.OCCUPY_TASK;
    }

    /**
     * A fresh Gson is built per call. Null or empty input yields null, while bad JSON or an
     * off-pattern date throws JsonSyntaxException.
     */
    public TaskStat parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, TaskStat.class);
    }
}
