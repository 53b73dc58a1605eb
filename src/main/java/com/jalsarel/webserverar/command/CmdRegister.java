/*
 * Carries the register command name; parseResult reads the reply into a UserInfo in the same way
 * as a login reply, including the shared date pattern.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.UserInfo;

public class CmdRegister extends BaseCommand {
    public static String UserInfo = "USER_INFO";

    public CmdRegister(){
        this.commandName = Commands.REGISTER;
    }

    public UserInfo parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, UserInfo.class);
    }
}
