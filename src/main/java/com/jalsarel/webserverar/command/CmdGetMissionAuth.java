/*
 * Carries the mission-auth command name and has no key constants; parseResult decodes the reply
 * list element by element into MissionAuth objects, keeping the order, with the shared date
 * pattern.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MissionAuth;

import java.util.ArrayList;
import java.util.List;

public class CmdGetMissionAuth extends BaseCommand {

    public CmdGetMissionAuth(){
        this.commandName = Commands.GET_MISSION_AUTH;
    }

    public List<MissionAuth> parseResult(List<String> resultList){
        List<MissionAuth> list = new ArrayList<MissionAuth>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, MissionAuth.class));
        }
        return list;
    }
}
