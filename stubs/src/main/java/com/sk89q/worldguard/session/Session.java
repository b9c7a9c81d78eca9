// Stand-in for the WorldGuard API: one online player's session, holding one handler from every
// registered factory.
package com.sk89q.worldguard.session;

import com.sk89q.worldguard.session.handler.Handler;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private final SessionManager manager;
    final List<Handler> handlers = new ArrayList<>();

    Session(SessionManager manager) {
        this.manager = manager;
    }

    public SessionManager getManager() {
        return manager;
    }
}
