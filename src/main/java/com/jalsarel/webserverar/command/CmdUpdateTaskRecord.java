/*
 * Carries the update-task-record command name; parseResult reads the reply into a MissionRecord
 * rather than a task-level type, with the date pattern shared by the commands.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MissionRecord;

public class CmdUpdateTaskRecord extends BaseCommand {
    public static String TaskRecord = "TASK_RECORD";

    public CmdUpdateTaskRecord(){
        this.commandName = Commands.UPDATE_TASK_RECORD;
    }

    public MissionRecord parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, MissionRecord.class);
    }
}
