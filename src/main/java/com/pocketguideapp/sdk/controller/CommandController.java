package com.pocketguideapp.sdk.controller;

import javax.inject.Inject;

/**
 * Runs the commands of a tour screen.
 */
public class CommandController {

    @Inject
    public CommandController() {
    }
}
