/*
 * Controls movement into and out of regions carrying the quanelin requirements state flag, keeping
 * state for one session. update caches the denial message and the exit-via-teleport setting
 * whenever the flag denies, and sendMessage limits that message to one per two seconds. onSetValue
 * lets bypassing or permitted players through; otherwise it cancels a move that turns the flag
 * from denied to allowed, unless exit-override is set. onAbsentValue checks, region by region, the
 * avamposto's join permission and a general permission, and may send the player to the configured
 * spawn point while cancelling the move.
 */
package quanelin.quanelin.worldguard;

import quanelin.quanelin.Main;
import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.Parser;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;
import com.sk89q.worldguard.session.handler.FlagValueChangeHandler;
import com.sk89q.worldguard.session.handler.Handler;

import java.util.Objects;

import org.bukkit.Bukkit;

public class WGQuanelinEntry extends FlagValueChangeHandler<StateFlag.State> {

    public static final Factory FACTORY = new WGQuanelinEntry.Factory();
    /**
     * Minimum gap, in milliseconds, between messages sent through sendMessage.
     */
    private static final long MESSAGE_THRESHOLD = 2000;
    /**
     * Set only by update when the flag denies, so it stays null until that first happens.
     */
    private String storedMessage;

    public static class Factory extends Handler.Factory<WGQuanelinEntry> {
        @Override
        public WGQuanelinEntry create(Session session) {
            return new WGQuanelinEntry(session);
        }
    }

    /**
     * Cached EXIT_VIA_TELEPORT result from the last denying update; false until then.
     */
    private boolean exitViaTeleport = false;
    /**
     * Time in milliseconds of the last throttled send; its start value of 0 lets the first message
     * through.
     */
    private long lastMessage;

    Main instance = Main.getPlugin(Main.class);

    public WGQuanelinEntry(Session session) {
        super(session, Main.QUANELIN_REQUIREMENTS_FLAG_);
    }

    private void update(LocalPlayer localPlayer, ApplicableRegionSet set, boolean allowed) {
        // When the flag allows, both cached values keep their previous contents.
        if (!allowed) {
            storedMessage = QuanelinCommand.messagesFile.getString("worldguard-quanelin-entry-not-allowed");
            exitViaTeleport = set.testState(localPlayer, Flags.EXIT_VIA_TELEPORT);
        }
    }

    private void sendMessage(LocalPlayer player) {
        long now = System.currentTimeMillis();
        // For example, a send at 10000 ms blocks one at 11500 ms (a gap of 1500) but not one at
        // 12001 ms. lastMessage is updated even when nobody is online under the name.
        if (now - lastMessage > MESSAGE_THRESHOLD && storedMessage != null && !storedMessage.isEmpty()) {
            if(Bukkit.getPlayer(player.getName()) != null) {
                Bukkit.getPlayer(player.getName()).sendMessage(Parser.parseKyori(storedMessage));
            }
            lastMessage = now;
        }
    }

    @Override
    protected void onInitialValue(LocalPlayer player, ApplicableRegionSet set, StateFlag.State value) {
        update(player, set, StateFlag.test(value));
    }

    @Override
    protected boolean onSetValue(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, StateFlag.State currentValue, StateFlag.State lastValue, MoveType moveType) {
        // Bypass is checked against the world of the origin location.
        if (getSession().getManager().hasBypass(player, (World) from.getExtent())) {
            return true;
        }
        if(player.hasPermission("permesso.dell'avamposto")) {
            return true;
        }
        boolean lastAllowed = StateFlag.test(lastValue);
        boolean allowed = StateFlag.test(currentValue);
        // Only a change from not allowed to allowed is stopped, and a teleport escapes this only
        // when exitViaTeleport was cached as true.
        if (allowed && !lastAllowed && (!moveType.isTeleport() || !exitViaTeleport)) {
            if (moveType.isCancellable()) {
                // A true EXIT_OVERRIDE at the destination lets the move through.
                Boolean override = toSet.queryValue(player, Flags.EXIT_OVERRIDE);
                if (override == null || !override) {
                    // This message is sent every time, without the throttling that sendMessage
                    // applies.
                    Bukkit.getPlayer(player.getName()).sendMessage(Parser.parseKyori(storedMessage));
                    return false;
                }
            }
        }
        update(player, toSet, allowed);
        return true;
    }

    @Override
    protected boolean onAbsentValue(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, StateFlag.State lastValue, MoveType moveType) {

        if (getSession().getManager().hasBypass(player, (World) from.getExtent())) {
            return true;
        }
        boolean lastAllowed = StateFlag.test(lastValue);
        // For each region carrying the requirements flag, the per-quanelin join permission
        // decides; the first region holding that permission allows the move.
        for (ProtectedRegion region : toSet) {

            if (region.getFlag(Main.QUANELIN_REQUIREMENTS_FLAG_) != null) {
                //Controlla che il player abbia il permesso del flag, se lo ha ritorna true

              String QuanelinID = WGQuanelin.getAvampostoIdFromRegionId(region.getId());

              // getBoolean reads a missing path as false, so an avamposto without this setting
              // falls through to the general permission check.
              if(QuanelinCommand.quanelinFile.getBoolean("avamposts."+QuanelinID+".requirements.requirements-to-join.enabled")) {
                if (player.hasPermission(QuanelinCommand.quanelinFile.getString("avamposts." + QuanelinID + ".requirements.requirements-to-join.permission"))) {
                    return true;
                } else {
                    // Only a cancellable move from a denied state is stopped. The player is then
                    // sent to spawn-point.location, which throws NullPointerException if unset,
                    // and returning false cancels the move.
                    if (!lastAllowed && moveType.isCancellable()) {
                        Boolean override = toSet.queryValue(player, Flags.EXIT_OVERRIDE);
                        if (override == null || !override) {
                            sendMessage(player);
                            if (Bukkit.getPlayer(player.getName()) != null) {
                                Bukkit.getPlayer(player.getName()).teleportAsync(
                                        Objects.requireNonNull(instance.getConfig().getLocation("spawn-point.location")));
                            }
                            return false;
                        }
                    }

                }
            }

                if (player.hasPermission("pryma.quanelin")) {
                    return true;
                }
        }

        }
        // No flagged region decided the outcome, so the move is allowed.
        return true;
    }
}
