// Stand-in for Minecraft's AbstractContainerMenu: the id the server gave the open container and
// its slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

public class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();

    public AbstractContainerMenu(int containerId, int slotCount) {
        this.containerId = containerId;
        for (int index = 0; index < slotCount; index++) {
            slots.add(new Slot(index));
        }
    }
}
