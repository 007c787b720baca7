// Stand-in for Forge's AnvilUpdateEvent: the two stacks in the anvil, and the output, cost and material cost a listener sets.
package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;

/**
 * No name, player or cancelling; the cost starts at 0, not at the game's cost.
 */
public class AnvilUpdateEvent {

    private final ItemStack left;
    private final ItemStack right;
    private ItemStack output = ItemStack.EMPTY;
    private int cost;
    private int materialCost;

    public AnvilUpdateEvent(ItemStack left, ItemStack right) {
        this.left = left;
        this.right = right;
    }

    public ItemStack getLeft() {
        return left;
    }

    public ItemStack getRight() {
        return right;
    }

    public ItemStack getOutput() {
        return output;
    }

    public void setOutput(ItemStack output) {
        this.output = output;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getMaterialCost() {
        return materialCost;
    }

    public void setMaterialCost(int materialCost) {
        this.materialCost = materialCost;
    }
}
