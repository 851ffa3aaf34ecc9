// Stand-in for Paper's org.bukkit.event.block.Action (not the real API): the clicks that the console makes.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
