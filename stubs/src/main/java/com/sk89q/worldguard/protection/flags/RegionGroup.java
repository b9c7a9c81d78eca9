// Stand-in for the WorldGuard API: which players a region flag's value is for.
package com.sk89q.worldguard.protection.flags;

public enum RegionGroup {
    ALL, MEMBERS, NON_MEMBERS;

    public boolean contains(boolean member) {
        return this == ALL || (this == MEMBERS) == member;
    }
}
