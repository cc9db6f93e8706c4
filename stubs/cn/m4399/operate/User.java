// Stand-in for the channel SDK's signed-in account (the channel's sign-in service can't be had here).
package cn.m4399.operate;

public class User {
    private String uid;
    private String state;
    private String name;
    private String nick;

    public User() {
    }

    public User(String uid, String state, String name, String nick) {
        this.uid = uid;
        this.state = state;
        this.name = name;
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", state=" + state + ", name=" + name + ", nick=" + nick + "}";
    }
}
