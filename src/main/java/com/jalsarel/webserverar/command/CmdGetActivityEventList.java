/*
 * Tags a command with the get-activity-event name and turns a list of JSON strings, one per event,
 * into ActivityEvent objects.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class CmdGetActivityEventList extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";

    public CmdGetActivityEventList(){
        this.commandName = Commands.GET_ACTIVITY_EVENT;
    }

    /**
     * Output keeps input order and size, so three strings give three events. An empty list gives
     * an empty list, a null list throws NullPointerException, and a null element adds null.
     */
    public List<ActivityEvent> parseResult(List<String> resultList){
        List<ActivityEvent> list = new ArrayList<ActivityEvent>();
        // One Gson serves the whole loop and is built once per call.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, ActivityEvent.class));
        }
        return list;
    }
}
