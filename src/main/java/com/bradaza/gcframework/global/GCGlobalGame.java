/*
 * Plain holder of the game's version, server id, role id and cached server list, with one shared
 * instance. GCGlobalConfig.init replaces that instance with an empty one. Every field starts null
 * and changes only through its setter.
 */
package com.bradaza.gcframework.global;

/**
 * The game's state: its version, the current role and server, and the cached server list.
 */
public class GCGlobalGame {

    /**
     * Package-private and not final, so that GCGlobalConfig.init in the same package can reset it.
     */
    static GCGlobalGame instance = new GCGlobalGame();

    private String gameVersion;
    private String gameServerId;
    private String roleId;
    /**
     * Kept as the string given; nothing here parses it.
     */
    private String serverList;

    public static GCGlobalGame getInstance() {
        return instance;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerList() {
        return serverList;
    }

    public void setServerList(String serverList) {
        this.serverList = serverList;
    }
}
