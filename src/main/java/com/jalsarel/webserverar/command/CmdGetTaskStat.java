/*
 * Tags a command with the get-task-stat name and decodes each JSON string of a reply list into a
 * TaskStat, the type the occupy-task command also returns singly.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.TaskStat;

import java.util.ArrayList;
import java.util.List;

public class CmdGetTaskStat extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";
    public final static String TASK_ID = "TASK_ID";


    public CmdGetTaskStat(){
        this.commandName = Commands.GET_TASK_STAT;
    }

    /**
     * Result size equals input size, so two strings give two entries even if one is empty and
     * decodes to null. A malformed string throws JsonSyntaxException.
     */
    public List<TaskStat> parseResult(List<String> resultList){
        List<TaskStat> list = new ArrayList<TaskStat>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, TaskStat.class));
        }
        return list;
    }
}
