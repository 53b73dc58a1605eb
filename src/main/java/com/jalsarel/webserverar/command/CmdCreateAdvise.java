/*
 * Tags a command with the create-advise name and decodes the JSON reply into an AdviseInfo.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.AdviseInfo;

public class CmdCreateAdvise extends BaseCommand {

    /**
     * Unlike the final constants in the sibling command classes, these three are reassignable
     * static fields, each holding its own name as its value.
     */
    public static String USER_ID ="USER_ID";
    public static String ADVISE_CONTENT ="ADVISE_CONTENT";
    public static String CONTACT ="CONTACT";

    public CmdCreateAdvise(){
        this.commandName = Commands.CREATE_ADVISE;
    }

    /**
     * Null or empty input yields null rather than an exception.
     */
    public AdviseInfo parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, AdviseInfo.class);
    }
}
