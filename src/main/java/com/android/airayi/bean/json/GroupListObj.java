/*
 * Public-field wrapper: a Result string and a Message holding Msg plus a list of GroupInfo, each
 * carrying its last messages and users.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;

public class GroupListObj {

    public String Result;
    public MessageInfo Message;

    /**
     * Not static, so a MessageInfo needs an enclosing GroupListObj and is created as outer.new
     * MessageInfo(), unlike the static nested classes below.
     */
    public class MessageInfo {
        public String Msg;
        public ArrayList<GroupInfo> Data;
    }

    public static class GroupInfo {

        public long Id;
        public String Cover;
        public String Name;
        public int MassageClose;
        public String Notice;
        public int ContentId;
        public int Mute;
        public int ContentType;
        public long Master;

        public ArrayList<LastMsgInfo> LastMessages;
        public ArrayList<GroupUserInfo> Users;
    }

    public static class LastMsgInfo {

        public String Id;

        public String Command;

        public String Sender;

        public String Receiver;

        /**
         * Timestamp is held as a String, like every other LastMsgInfo field.
         */
        public String Timestamp;

        public String Content;

    }

    public static class GroupUserInfo {
        public long Id;
        public String NickName;
        public String AvatarUrl;
        public int Role;
        public boolean IsBoss;
        public boolean IsVip;
    }

}
