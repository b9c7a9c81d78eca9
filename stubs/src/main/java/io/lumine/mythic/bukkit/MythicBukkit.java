// Stand-in for the MythicMobs API: the plug-in's entry point and its mob types, defined by the
// server's `mob ID` console line as a mob file would.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class MythicBukkit {
    private static final MythicBukkit INSTANCE = new MythicBukkit();
    private final MobManager mobManager = new MobManager();

    public static MythicBukkit inst() {
        return INSTANCE;
    }

    public MobManager getMobManager() {
        return mobManager;
    }

    public static final class MobManager {
        private final Map<String, MythicMob> types = new HashMap<>();
        private final List<ActiveMob> activeMobs = new ArrayList<>();

        public Optional<MythicMob> getMythicMob(String id) {
            return Optional.ofNullable(types.get(id));
        }

        public void define(String id) {
            types.put(id, new MythicMob(id));
        }

        public List<ActiveMob> getActiveMobs() {
            return activeMobs;
        }
    }
}
