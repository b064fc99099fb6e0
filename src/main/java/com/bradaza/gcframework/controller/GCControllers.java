package com.bradaza.gcframework.controller;

/**
 * Creates the controllers whose constructors only this package can reach.
 */
public final class GCControllers {

    private GCControllers() {
    }

    /** Built per call, since it takes the game version at construction. */
    public static GCServerListController serverList() {
        return new GCServerListController();
    }
}
