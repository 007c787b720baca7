// Stand-in for Minecraft's Entity: the trader a villager offer is made for.
package net.minecraft.world.entity;

public class Entity {
}
