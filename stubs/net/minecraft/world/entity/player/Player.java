// Stand-in for Minecraft's Player: profile, inventory, menus, food and the chat lines shown to it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Player extends LivingEntity {
    /** Where every chat line shown to a player is also handed, e.g. the example's printer. */
    public static Consumer<String> chatListener = line -> {};

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    /** inventoryMenu */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    /** containerMenu */
    public AbstractContainerMenu f_36096_ = f_36095_;
    public final List<Component> chat = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getFoodData */
    public FoodData m_36324_() { return foodData; }

    /** drop: the stack lies in the level beside the player */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        // An empty stack is dropped here too; in the game drop gives null for an empty stack.
        ItemEntity entity = new ItemEntity(this, stack);
        level.items.add(entity);
        return entity;
    }

    public void openMenu(AbstractContainerMenu menu) { f_36096_ = menu; }

    /** closeContainer */
    public void m_6915_() { f_36096_ = f_36095_; }

    /** displayClientMessage: chat or the action bar, both kept here as chat lines */
    public void m_5661_(Component message, boolean actionBar) {
        chat.add(message);
        chatListener.accept(profile.getName() + " | " + message.getString());
    }

    public List<String> chatLines() { return chat.stream().map(Component::getString).toList(); }
}
