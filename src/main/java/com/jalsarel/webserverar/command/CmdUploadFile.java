/*
 * Carries the upload-file command name and two key constants; parseResult reads the reply JSON
 * into a UserInfo with the shared date pattern, and gives null for a null or empty reply.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.UserInfo;

public class CmdUploadFile extends BaseCommand {
    public static String UserInfo = "USER_INFO";
    public static String UploadType = "UPLOAD_TYPE";

    public CmdUploadFile(){
        this.commandName = Commands.UPLOAD_FILE;
    }

    public UserInfo parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, UserInfo.class);
    }
}
