/*
 * Carries the download-mission command name; parseResult turns one reply JSON string into a
 * MissionInfo with the date pattern shared by the commands, and gives null for a null or empty
 * string.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MissionInfo;

public class CmdDownloadMission extends BaseCommand {
    public final static String MISSION_RECORD = "MISSION_RECORD";

    public CmdDownloadMission(){
        this.commandName = Commands.DOWNLOAD_MISSION;
    }

    public MissionInfo parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, MissionInfo.class);
    }
}
