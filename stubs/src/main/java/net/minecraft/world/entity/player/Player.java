// Stand-in for Minecraft's Player (with the LivingEntity parts the mods read): profile, health,
// hurt time, held items, effects, sneaking, swinging and movement input.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a player's profile, health, held item, effects, sneak flag and swing state. getPose
 * follows only the sneak flag, and tick must be called to end a swing and count down hurt time.
 */
public class Player extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public int hurtTime;
    public boolean hurtMarked;
    public boolean swinging;

    private final GameProfile gameProfile;
    private final Set<MobEffect> effects = new HashSet<>();
    private float health = 20.0F;
    private boolean shiftKeyDown;
    private ItemStack mainHandItem = ItemStack.EMPTY;

    public Player(ClientLevel level, int id, GameProfile gameProfile) {
        super(level, id, gameProfile.id(), 0.6F, 1.8F);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Component getDisplayName() {
        return getName();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Only the lower bound is clamped, unlike Minecraft, which also caps health at the
        // maximum.
        this.health = Math.max(0.0F, health);
    }

    public float getAbsorptionAmount() {
        return 0.0F;
    }

    @Override
    public boolean isAlive() {
        return health > 0.0F;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        return getPose() == Pose.CROUCHING;
    }

    public Pose getPose() {
        return shiftKeyDown ? Pose.CROUCHING : Pose.STANDING;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack mainHandItem) {
        this.mainHandItem = mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }

    public boolean isUsingItem() {
        return false;
    }

    public void swing() {
        swinging = true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.contains(effect);
    }

    public void addEffect(MobEffect effect) {
        effects.add(effect);
    }

    /**
     * One game tick of the parts that change by themselves: a swing lasts one tick and hurt time
     * counts down.
     */
    public void tick() {
        swinging = false;
        if (hurtTime > 0) {
            hurtTime--;
        }
    }
}
