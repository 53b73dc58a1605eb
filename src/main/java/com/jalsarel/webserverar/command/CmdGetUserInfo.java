/*
 * Carries the get-user command name; its parseResult is static, so a reply string can be read into
 * a UserInfo without building the command.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.UserInfo;

public class CmdGetUserInfo extends BaseCommand {

    public CmdGetUserInfo(){
        this.commandName = Commands.GET_USER_INFO;
    }

    public static UserInfo parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, UserInfo.class);
    }
}
