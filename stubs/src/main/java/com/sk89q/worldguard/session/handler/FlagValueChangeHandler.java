// Stand-in for the WorldGuard API: a handler told when one flag's value for its player changes;
// it keeps the new value only if it allowed the move.
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;

import java.util.Objects;

/**
 * WorldGuard runs this value comparison from onCrossBoundary when regions are entered or left;
 * this stub runs it from testMoveTo on every checked move.
 */
public abstract class FlagValueChangeHandler<T> extends Handler {
    private final Flag<T> flag;
    private T lastValue;

    protected FlagValueChangeHandler(Session session, Flag<T> flag) {
        super(session);
        this.flag = flag;
    }

    @Override
    public final void initialize(LocalPlayer player, org.bukkit.Location current, ApplicableRegionSet set) {
        lastValue = set.queryValue(player, flag);
        onInitialValue(player, set, lastValue);
    }

    @Override
    public boolean testMoveTo(LocalPlayer player, org.bukkit.Location from, org.bukkit.Location to, ApplicableRegionSet toSet, MoveType moveType) {
        T currentValue = toSet.queryValue(player, flag);
        if (Objects.equals(currentValue, lastValue)) {
            return true;
        }
        boolean allowed = currentValue == null
                ? onAbsentValue(player, new Location(from), new Location(to), toSet, lastValue, moveType)
                : onSetValue(player, new Location(from), new Location(to), toSet, currentValue, lastValue, moveType);
        if (allowed) {
            lastValue = currentValue;
        }
        return allowed;
    }

    protected abstract void onInitialValue(LocalPlayer player, ApplicableRegionSet set, T value);

    protected abstract boolean onSetValue(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, T currentValue, T lastValue, MoveType moveType);

    protected abstract boolean onAbsentValue(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, T lastValue, MoveType moveType);
}
