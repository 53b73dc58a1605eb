/*
 * Tags a command with the update-user-info name, defines numeric codes for kinds of profile edit,
 * and decodes the JSON reply into a UserInfo.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.UserInfo;

public class CmdUpdateUserInfo extends BaseCommand {
    /**
     * These are five consecutive codes from 177 to 181, and nothing in this class reads them.
     */
    public static final int CODE_EDIT_NICK_NAME = 177;
    public static final int CODE_EDIT_GENDER = 178;
    public static final int CODE_EDIT_MAIL = 179;
    public static final int CODE_EDIT_SIGN = 180;
    public static final int CODE_SIGN_OFF = 181;

    /**
     * The field named UserInfo does not clash with the imported type: in the return type and in
     * UserInfo.class only a type fits, so Java resolves both to the class.
     */
    public static String UpdateType ="UPDATE_TYPE";
    public static String UserInfo = "USER_INFO";

    public CmdUpdateUserInfo(){
        this.commandName = Commands.UPDATE_USER_INFO;
    }

    public UserInfo parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, UserInfo.class);
    }
}
