// Stand-in for Minecraft's FoodData: the food bar, full at 20.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    /** setFoodLevel */
    public void m_38705_(int level) { foodLevel = level; }

    public int getFoodLevel() { return foodLevel; }
}
