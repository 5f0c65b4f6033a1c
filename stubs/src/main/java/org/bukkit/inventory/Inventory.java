// Stand-in for the Bukkit API (stubs/): the items that a player holds, first item in hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack item) {
        items.add(item);
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
