/*
 * Tags a command with the get-mission-info name and decodes each JSON string of a reply list into
 * a MissionInfo.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MissionInfo;

import java.util.ArrayList;
import java.util.List;

public class CmdGetMissionInfo extends BaseCommand {
    /**
     * These are key names whose value equals their own name. Unlike the match commands, this one
     * carries no MISSION_ID or VERSION.
     */
    public final static String MISSION_RECORD_TYPE = "MISSION_RECORD_TYPE";
    public final static String CURRENT_INDEX = "CURRENT_INDEX";

    public CmdGetMissionInfo(){
        this.commandName = Commands.GET_MISSION_INFO;
    }

    /**
     * Converts in order, one object per string. A null list throws NullPointerException, and a
     * null or empty string adds a null entry.
     */
    public List<MissionInfo> parseResult(List<String> resultList){
        List<MissionInfo> list = new ArrayList<MissionInfo>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, MissionInfo.class));
        }
        return list;
    }
}
