/*
 * Measures, once per client tick, how long the local player and each other player in the level
 * have gone without activity, and draws that time as a floating label over idle players. tick
 * drives the work: it takes one input snapshot, runs the local detection, then the remote loop.
 * Each pass compares a player's position, rotation, crouch, held items and health against an
 * ObservedPlayerState snapshot stored at the end of the previous tick. Chat, damage, projectile,
 * command and game-message callbacks stamp activity or open grace windows between ticks. Every
 * window is an absolute tickCounter deadline, so resetAll restarting the counter at zero also
 * closes them all.
 */
package pl.draralia.afkplayertimer.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Tracks how long the local player and nearby remote players have been idle. */
final class AfkTracker {
    /**
     * Used both as a squared-distance threshold and as a plain per-tick dy threshold. As a squared
     * distance it equals about 0.00001 blocks of travel, so almost any position change counts.
     */
    private static final double POSITION_EPSILON_SQUARED = 1.0E-10D;
    /**
     * Health or absorption must drop by more than 0.001 to count as damage, and health at or below
     * it counts as dead.
     */
    private static final float HEALTH_EPSILON = 0.001F;
    /**
     * The movement input fields xxa, yya and zza count as pressed only when their magnitude
     * exceeds this.
     */
    private static final float INPUT_EPSILON = 0.0001F;
    /**
     * Equals 0.8 blocks in one tick (0.8 squared is 0.64); a step at or above this is too far to
     * count as high horizontal speed.
     */
    private static final double TELEPORT_DISTANCE_SQUARED = 0.64D;
    /**
     * A jump of 5 blocks or more between two ticks (5 squared is 25) is treated as a teleport.
     */
    private static final double TELEPORT_RESET_DISTANCE_SQUARED = 5.0D * 5.0D;
    /**
     * A per-tick step above 0.1 blocks on the x or z axis alone (0.1 squared is 0.01) counts as
     * high horizontal speed.
     */
    private static final double SPEED_RESET_HORIZONTAL_DISTANCE_SQUARED = 0.01D;
    /**
     * A jump candidate becomes activity once the player is a full block above the Y recorded when
     * the jump began.
     */
    private static final double JUMP_RESET_HEIGHT = 1.0D;
    /**
     * The local bounding box grows by this much on each side before it is tested for overlap with
     * a remote player, so touching counts as contact.
     */
    private static final double LOCAL_CONTACT_INFLATE = 0.08D;
    private static final float ROTATION_EPSILON = 0.0F;
    /**
     * Passed as the packed light argument of both label draw calls.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * The grace windows below are in client ticks; at the 20 ticks per second that
     * formatDurationCompact assumes, 50 ticks is 2.5 seconds.
     */
    private static final int CHAT_MANUAL_GRACE_TICKS = 50;
    private static final int FORCED_MOVEMENT_GRACE_TICKS = 25;
    /**
     * Added to the tick of a sent teleport command to form its deadline, and used as the remote
     * suppression length after a remote teleport.
     */
    private static final int TELEPORT_GRACE_TICKS = 120;
    /**
     * For this many ticks after the local player teleports, a remote player's 5-block jump only
     * moves their baseline instead of resetting their timer.
     */
    private static final int LOCAL_TELEPORT_REMOTE_RESET_TICKS = 5;
    private static final int FLUID_PUSH_GRACE_TICKS = 30;
    private static final int VEHICLE_MOVEMENT_GRACE_TICKS = 30;
    /**
     * Length of the damage window that a hit opens when damage does not reset the timer.
     */
    private static final int NON_RESETTING_DAMAGE_ACTIVE_TICKS = 20;
    private static final int POST_DAMAGE_MOVEMENT_GRACE_TICKS = 20;
    private static final int DAMAGE_FORCED_MOVEMENT_GRACE_TICKS = 30;
    private static final int DAMAGE_CONTINUED_FORCED_MOVEMENT_TICKS = 10;
    /**
     * Carryover movement survives this many ticks without a movement signal before it ends.
     */
    private static final int DAMAGE_CARRYOVER_STOP_TICKS = 20;
    private static final int CONTINUED_FORCED_MOVEMENT_GRACE_TICKS = 6;
    private static final int PASSIVE_VERTICAL_MOVEMENT_GRACE_TICKS = 12;
    private static final int LEVITATION_EFFECT_GRACE_TICKS = 80;
    /**
     * After a voluntary move the player counts as recently moving for 40 ticks; remote movement
     * intent lasts 80 ticks.
     */
    private static final int RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS = 40;
    private static final int RECENT_VOLUNTARY_INTENT_GRACE_TICKS = 80;
    /**
     * Text units are scaled to 0.025 blocks, so a text Y of -12 lifts the label a further 0.3
     * blocks, because the negative Y scale flips the axis.
     */
    private static final float LABEL_TEXT_Y = -12.0F;
    private static final float LABEL_SCALE = 0.025F;
    /**
     * The label anchor sits half a block above the top of the player's bounding box.
     */
    private static final double NAMETAG_Y_OFFSET = 0.5D;
    private static final int LABEL_COLOR = 0xFFFFFFFF;
    /**
     * The same white at 0x80 alpha, used for the see-through pass.
     */
    private static final int TRANSLUCENT_LABEL_COLOR = 0x80FFFFFF;
    /**
     * In a boat, a yaw change within 1.5 degrees of the boat's own yaw change counts as following
     * the boat.
     */
    private static final float VEHICLE_ROTATION_MATCH_EPSILON = 1.5F;

    private final AfkPlayerTimerConfig config;
    /**
     * Holds one snapshot and set of windows per remote player UUID. Entries come from the tick
     * loop or from event callbacks. They are dropped once the player leaves the level, dies, loses
     * their player-list entry or goes out of tracking range.
     */
    private final Map<UUID, ObservedPlayerState> remoteStates = new HashMap<>();
    /**
     * The local player's previous-tick snapshot, filled by the same storeRemoteSnapshot used for
     * remote players. The local windows live in the fields below rather than inside this state.
     */
    private final ObservedPlayerState localState = new ObservedPlayerState();

    /**
     * Counts ticks since the last resetAll. Every UntilTick deadline is compared against it
     * inclusively, so a deadline of 0 is closed once the first tick has run.
     */
    private long tickCounter;
    /**
     * Cached result of computeDisplayedLocalIdleTicks, refreshed once per tick.
     */
    private long localIdleTicks;
    private long localNonResettingDamageUntilTick;
    private long localNonResettingDamageMovementUntilTick;
    private long localRecentVoluntaryMovementUntilTick;
    private long localDamageCarryoverMovementLastTick;
    private long localPassiveVerticalMovementUntilTick;
    /**
     * Set when a jump starts during a damage window. It resolves as activity on a one-block rise,
     * or is dropped on landing.
     */
    private boolean localJumpCandidate;
    private double localJumpStartY;
    /**
     * True while movement that began before a hit is still treated as the player's own.
     */
    private boolean localDamageCarryoverMovement;
    private long recentManualChatTypingUntilTick;
    private long recentTeleportCommandUntilTick;
    private long recentTeleportCommandTick;
    /**
     * The newest teleport-command deadline already consumed, so each command counts at most once.
     */
    private long handledTeleportCommandTick;
    private long localTeleportResetUntilTick;
    private boolean localAliveSnapshotReady;
    private boolean localWasAlive = true;
    /**
     * Baseline for the local held-item comparison, stored as count-1 copies.
     */
    private ItemStack lastMainHandStack = ItemStack.EMPTY;
    private ItemStack lastOffhandStack = ItemStack.EMPTY;
    private boolean inventorySnapshotReady;
    /**
     * The latest tick of each kind of local activity; idle time is measured from the newest one
     * that the config enables.
     */
    private long indicatorOneManualTick;
    private long indicatorTwoObservedTick;
    private long indicatorTwoManualTick;
    private long indicatorThreeObservedTick;
    private long indicatorThreeManualTick;
    private long indicatorFourObservedTick;
    private long indicatorFourManualTick;

    AfkTracker(AfkPlayerTimerConfig config) {
        this.config = config;
    }

    /**
     * Runs once per client tick. Without a player or a level everything is wiped, so a new session
     * starts from tick zero. The input snapshot is consumed once here and shared by both passes.
     * The local pass must run first because it sets localTeleportResetUntilTick, which the remote
     * pass reads in the same tick.
     */
    void tick(Minecraft client) {
        this.tickCounter++;

        LocalPlayer localPlayer = client.player;
        ClientLevel level = client.level;
        if (localPlayer == null || level == null) {
            this.resetAll();
            return;
        }

        ManualInputTracker.InputSnapshot input = ManualInputTracker.consumeSnapshot();
        if (input.chatTypingInput()) {
            this.recentManualChatTypingUntilTick = this.tickCounter + CHAT_MANUAL_GRACE_TICKS;
        }
        this.updateLocalPlayer(client, localPlayer, input);
        this.updateRemotePlayers(client, level, localPlayer, input);
    }

    /**
     * A teleport-like root moves the command deadline to at least the current tick plus 120.
     * Because detectLocalIndicatorOneActivity compares this deadline with
     * handledTeleportCommandTick, a later command always yields a larger deadline and is seen as
     * new. For example, a command at tick 50 gives 170, and another at tick 60 gives 180.
     */
    void markCommandSent(String commandValue) {
        if (this.isTeleportCommand(commandValue)) {
            this.recentTeleportCommandUntilTick = Math.max(this.recentTeleportCommandUntilTick, this.tickCounter + TELEPORT_GRACE_TICKS);
        }
    }

    /**
     * Chat counts only while indicator four is active, and only when there is a known sender. A
     * bound chat type that carries a target name is ignored, while a null bound type counts.
     */
    void handleChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender, ChatType.Bound boundChatType, Instant sentAt) {
        if (!this.config.indicatorFourActive()) {
            return;
        }

        if (sender != null) {
            if (boundChatType == null || boundChatType.targetName().isEmpty()) {
                this.markChatActivity(sender.id());
            }
        }
    }

    /**
     * Game messages matter only when damage does not reset the timer; a message that mentions
     * levitation then opens levitation windows for the players it names.
     */
    void handleGameMessage(Component message, boolean overlay) {
        if (this.config.noDamageTimerReset()) {
            this.markLevitationEffectMessage(message);
        }
    }

    /**
     * A damage event on a player either counts as activity or opens a non-resetting damage window,
     * depending on noDamageTimerReset. For the local player with the option off, the hit stamps
     * indicatorOneManualTick and clears the damage window and the jump candidate. A remote player
     * gets a state on the spot if none exists, so damage to a player not yet seen by the tick loop
     * still lands.
     */
    void handleDamageEvent(ClientLevel level, int entityId, DamageSource damageSource) {
        if (level == null || damageSource == null) {
            return;
        }

        Entity entity = level.getEntity(entityId);
        if (!(entity instanceof Player player)) {
            return;
        }

        boolean nonResettingDamage = this.config.noDamageTimerReset();

        if (player == Minecraft.getInstance().player) {
            if (nonResettingDamage) {
                // Carryover is granted only if the player moved voluntarily within the last 40
                // ticks.
                this.markLocalNonResettingDamage(this.tickCounter <= this.localRecentVoluntaryMovementUntilTick);
                return;
            }

            this.localNonResettingDamageUntilTick = 0L;
            this.localJumpCandidate = false;
            this.indicatorOneManualTick = this.tickCounter;
            return;
        }

        ObservedPlayerState state = this.remoteStates.computeIfAbsent(player.getUUID(), ignored -> new ObservedPlayerState());
        // On first sighting, the state starts at zero idle with a snapshot, so later deltas have a
        // baseline.
        if (!state.snapshotReady) {
            state.snapshotReady = true;
            this.initializeRemoteState(state);
            this.storeRemoteSnapshot(state, player);
        }
        state.lastSeenTick = this.tickCounter;
        if (nonResettingDamage) {
            this.markRemoteNonResettingDamage(state,
                    this.tickCounter <= state.recentVoluntaryMovementUntilTick
                            || this.tickCounter <= state.recentVoluntaryIntentUntilTick);
            return;
        }

        state.nonResettingDamageUntilTick = 0L;
        state.lastActivityTick = this.tickCounter;
        state.idleTicks = 0L;
    }

    /**
     * A projectile whose owner resolves to a player counts as interaction for that player while
     * indicator three is active. The owner is read from the projectile first, and from ownerId
     * only when that is missing and positive. A local owner stamps both indicator-three ticks, and
     * a remote owner has their idle time zeroed.
     */
    void handleProjectileSpawn(ClientLevel level, int entityId, int ownerId) {
        if (level == null || !this.config.indicatorThreeActive()) {
            return;
        }

        Entity entity = level.getEntity(entityId);
        if (!(entity instanceof Projectile projectile)) {
            return;
        }

        Entity owner = projectile.getOwner();
        if (owner == null && ownerId > 0) {
            owner = level.getEntity(ownerId);
        }
        if (!(owner instanceof Player ownerPlayer)) {
            return;
        }

        if (ownerPlayer == Minecraft.getInstance().player) {
            this.indicatorThreeObservedTick = this.tickCounter;
            this.indicatorThreeManualTick = this.tickCounter;
            return;
        }

        ObservedPlayerState state = this.remoteStates.computeIfAbsent(ownerPlayer.getUUID(), ignored -> new ObservedPlayerState());
        if (!state.snapshotReady) {
            state.snapshotReady = true;
            this.initializeRemoteState(state);
            this.storeRemoteSnapshot(state, ownerPlayer);
        }
        state.lastSeenTick = this.tickCounter;
        state.lastActivityTick = this.tickCounter;
        state.idleTicks = 0L;
    }

    long localIdleTicks() {
        return this.localIdleTicks;
    }

    /**
     * Status text for the local player. It reads hidden when indicator one is off, and otherwise
     * AFK once idle time reaches appearAfterTicks. With a threshold of 1200, 1199 idle ticks read
     * active and 1200 read AFK.
     */
    Component localStatusComponent() {
        if (!this.config.indicatorOneEnabled()) {
            return Component.translatable("value.afk_player_timer.status_hidden");
        }
        return this.localIdleTicks >= this.config.appearAfterTicks()
                ? Component.translatable("value.afk_player_timer.status_afk")
                : Component.translatable("value.afk_player_timer.status_active");
    }

    /**
     * ARGB colors that match localStatusComponent: grey when hidden, amber when AFK, green when
     * active.
     */
    int localStatusColor() {
        if (!this.config.indicatorOneEnabled()) {
            return 0xFF9AA3AF;
        }
        return this.localIdleTicks >= this.config.appearAfterTicks() ? 0xFFE5AA4A : 0xFF71DA8E;
    }

    /**
     * Converts ticks to days, hours, minutes and seconds at 20 ticks per second, leaving out zero
     * units. For example, 75,000 ticks is 3750 seconds, which gives 1h 2min 30s. 19 ticks truncate
     * to 0 seconds, and negative input is clamped to zero.
     */
    String formatDurationCompact(long ticks) {
        long totalSeconds = Math.max(0L, ticks / 20L);
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        StringBuilder builder = new StringBuilder();
        // Days come first and need no separator; each later unit adds a space only when text
        // already precedes it.
        if (days > 0L) {
            builder.append(days).append("d");
        }
        if (hours > 0L) {
            appendUnit(builder, hours, "h");
        }
        if (minutes > 0L) {
            appendUnit(builder, minutes, "min");
        }
        // Seconds are written when nonzero or when no other unit was written, so zero ticks give
        // 0s and the result is never empty.
        if (seconds > 0L || builder.isEmpty()) {
            builder.append(builder.isEmpty() ? "" : " ").append(seconds).append("s");
        }
        return builder.toString();
    }

    /**
     * Runs the three local detectors in order and stamps the matching indicator ticks. It then
     * derives the displayed idle time, and last stores the snapshot that the next tick compares
     * against. The snapshot must be stored last, because storing it first would make every delta
     * zero.
     */
    private void updateLocalPlayer(Minecraft client, LocalPlayer localPlayer, ManualInputTracker.InputSnapshot input) {
        boolean observedOne = this.detectLocalIndicatorOneActivity(localPlayer, input);
        // Movement activity stamps only the indicator-one manual tick, slot 11.
        this.updateIndicatorTick(observedOne, true, 11);

        // A held-item change stamps both indicator-two ticks; computeDisplayedLocalIdleTicks later
        // decides whether this shortens the idle time.
        boolean observedTwo = this.detectInventoryChange(localPlayer);
        this.updateIndicatorTick(observedTwo, true, 2);
        this.updateIndicatorTick(observedTwo, true, 22);

        boolean attackClick = input.attackPressed();
        boolean useClick = input.usePressed();
        // A held attack or use button counts on every tick it stays down, not only on the click.
        boolean attackHeld = input.attackButtonDown() || input.attackKeyDown();
        boolean useHeld = input.useButtonDown() || input.useKeyDown();
        boolean heldWhileAlreadyUsing = attackHeld || useHeld;
        boolean interactionClickObserved = attackClick || useClick;
        boolean observedThree = interactionClickObserved || heldWhileAlreadyUsing
                || localPlayer.swinging
                || localPlayer.isUsingItem();
        // With indicator three off, no interaction is stamped at all.
        observedThree = this.config.indicatorThreeActive() && observedThree;
        this.updateIndicatorTick(observedThree, true, 3);
        this.updateIndicatorTick(observedThree, true, 33);
        // Recomputed after all of this tick's stamps, so the value reflects them.
        this.localIdleTicks = this.computeDisplayedLocalIdleTicks();
        this.storeRemoteSnapshot(this.localState, localPlayer);
    }

    /**
     * Decides whether the local player did something this tick that counts as movement activity.
     * Checks run in priority order, and most of them return early: teleport, rotation or crouch,
     * crouch-jump, jump key, pending jump candidate, damage windows, movement keys, and finally
     * measured motion. Several branches also set localRecentVoluntaryMovementUntilTick, which
     * later damage handling reads to decide carryover.
     */
    private boolean detectLocalIndicatorOneActivity(LocalPlayer localPlayer, ManualInputTracker.InputSnapshot input) {
        boolean hasPreviousSnapshot = this.localState.snapshotReady;
        // On the very first tick every delta is zero, so neither movement nor a teleport can count
        // until a snapshot exists.
        if (!hasPreviousSnapshot) {
            this.localState.snapshotReady = true;
        }

        double dx = hasPreviousSnapshot ? localPlayer.getX() - this.localState.x : 0.0D;
        double dy = hasPreviousSnapshot ? localPlayer.getY() - this.localState.y : 0.0D;
        double dz = hasPreviousSnapshot ? localPlayer.getZ() - this.localState.z : 0.0D;
        double movedDistanceSquared = this.movedDistanceSquared(dx, dy, dz);

        // A 5-block jump in one tick: dx of 4 and dz of 3 give 16 plus 9, which is 25, and
        // qualify.
        boolean movedTeleport = hasPreviousSnapshot && movedDistanceSquared >= TELEPORT_RESET_DISTANCE_SQUARED;
        // A teleport command counts once. Its deadline must be newer than the last handled one,
        // and the handled tick is advanced to it when the teleport is processed.
        boolean commandTeleport = hasPreviousSnapshot && this.recentTeleportCommandUntilTick > this.handledTeleportCommandTick;
        boolean teleported = movedTeleport || commandTeleport;

        boolean nonResettingDamageActive = this.tickCounter <= this.localNonResettingDamageUntilTick;
        boolean noDamageReset = this.config.noDamageTimerReset();

        // Intent comes from the key snapshot or from the player's own input fields, whichever
        // shows it.
        boolean horizontalIntent = input.horizontalMovementKeyPressed()
                || Math.abs(localPlayer.xxa) > INPUT_EPSILON
                || Math.abs(localPlayer.zza) > INPUT_EPSILON;
        boolean horizontalMovement = this.isHorizontalMovement(dx, dz);
        boolean highSpeedHorizontalMovement = hasPreviousSnapshot && this.isHighHorizontalSpeed(dx, dz, movedDistanceSquared);
        boolean jumpInputObserved = input.jumpKeyPressed();
        boolean localVolitionalMovementInput = horizontalIntent || jumpInputObserved;
        // noDamageTimerReset is passed as the levitation flag here, so levitation counts as
        // passive only when that option is on.
        boolean passiveVerticalMovement = hasPreviousSnapshot && this.isPassiveVerticalMovement(localPlayer, this.localState.onGround,
                dy, localVolitionalMovementInput,
                this.tickCounter <= this.localPassiveVerticalMovementUntilTick,
                noDamageReset);
        // Passive vertical motion opens a 12-tick window that is used to recognise the landing,
        // and cancels any jump candidate.
        if (passiveVerticalMovement) {
            this.localPassiveVerticalMovementUntilTick = this.tickCounter + PASSIVE_VERTICAL_MOVEMENT_GRACE_TICKS;
            this.localJumpCandidate = false;
        }

        boolean crouching = localPlayer.isShiftKeyDown() || localPlayer.isCrouching();
        boolean crouchChanged = hasPreviousSnapshot && crouching != this.localState.crouching;
        boolean rotated = hasPreviousSnapshot && this.rotatedForActivity(localPlayer, this.localState);
        boolean cameraMouseMoved = input.cameraMouseMoved();

        // Only the damage-carryover path reads this signal.
        boolean ordinaryMovementSignal = horizontalIntent
                || (!passiveVerticalMovement && horizontalMovement)
                || jumpInputObserved
                || (!passiveVerticalMovement && dy > POSITION_EPSILON_SQUARED);

        // A teleport resets everything and records the command deadline as handled. It also opens
        // the short window in which large position jumps of remote players do not reset their
        // timers.
        if (teleported) {
            this.handledTeleportCommandTick = Math.max(this.handledTeleportCommandTick, this.recentTeleportCommandUntilTick);
            this.localTeleportResetUntilTick = this.tickCounter + LOCAL_TELEPORT_REMOTE_RESET_TICKS;
            this.resetLocalActivity();
            this.localJumpCandidate = false;
            return true;
        }

        // Any look change, shift press, crouch toggle or camera mouse movement counts at once.
        // ROTATION_EPSILON is zero, so any nonzero angle difference qualifies.
        if (rotated || input.shiftKeyPressed() || crouchChanged || cameraMouseMoved) {
            this.resetLocalActivity();
            this.localJumpCandidate = false;
            return true;
        }

        // A loss of health or absorption against the snapshot opens a damage window even without a
        // damage event.
        if (noDamageReset && this.detectedHealthDamage(localPlayer, this.localState)) {
            this.markLocalNonResettingDamage(this.tickCounter <= this.localRecentVoluntaryMovementUntilTick);
        }

        // Jumping while crouched counts immediately, unless levitation, a bubble column, water or
        // lava could be lifting the player.
        if (input.jumpKeyPressed() && crouching
                && !localPlayer.hasEffect(MobEffects.LEVITATION)
                && !isInBubbleColumn(localPlayer)
                && !isInWaterOrBubble(localPlayer)
                && !localPlayer.isInLava()) {
            this.localJumpCandidate = false;
            this.localRecentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
            return true;
        }

        // For a jump key without crouch, levitation and bubble columns never count. During a
        // damage window with the option off, dry jumps are only remembered as candidates.
        // Otherwise the jump counts when no damage window is open; if one is open, control falls
        // through to the damage checks.
        if (input.jumpKeyPressed()) {
            if (localPlayer.hasEffect(MobEffects.LEVITATION) || isInBubbleColumn(localPlayer)) {
                this.localJumpCandidate = false;
            } else if (nonResettingDamageActive && !noDamageReset && !isInWaterOrBubble(localPlayer) && !localPlayer.isInLava()) {
                this.localJumpCandidate = true;
                this.localJumpStartY = localPlayer.getY();
            } else {
                this.localJumpCandidate = false;
                if (!nonResettingDamageActive) {
                    this.localRecentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
                    return true;
                }
            }
        }

        // The candidate resolves as activity after a full-block rise, for example from a start Y
        // of 64.0 to 65.0. Standing on the ground at or below 64.0 cancels it.
        if (this.localJumpCandidate) {
            if (localPlayer.getY() - this.localJumpStartY >= JUMP_RESET_HEIGHT) {
                this.localJumpCandidate = false;
                this.localRecentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
                return true;
            }
            if (localPlayer.onGround() && localPlayer.getY() <= this.localJumpStartY + POSITION_EPSILON_SQUARED) {
                this.localJumpCandidate = false;
            }
        }

        // Inside a damage window with the option on, only carryover counts. With it off, only
        // intent combined with high horizontal speed counts, so motion without input does not.
        if (nonResettingDamageActive) {
            if (noDamageReset) {
                return this.localDamageCarryoverActivity(ordinaryMovementSignal);
            }
            return horizontalIntent && highSpeedHorizontalMovement;
        }

        // After the damage window ends, movement stays ignored until the post-damage movement
        // window also ends.
        if (noDamageReset && this.tickCounter <= this.localNonResettingDamageMovementUntilTick) {
            return false;
        }

        // A movement key press in the snapshot counts without needing any measured motion.
        if (input.horizontalMovementKeyPressed()) {
            this.localJumpCandidate = false;
            this.localRecentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
            return true;
        }

        // With the option on, input fields must be matched by real horizontal motion; vertical
        // motion alone never counts here.
        if (noDamageReset) {
            boolean carryAfterStopMovement = horizontalIntent && horizontalMovement;
            if (carryAfterStopMovement) {
                this.localRecentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
            }
            return carryAfterStopMovement;
        }

        // In the default path, activity is rising outside passive contexts, intent with horizontal
        // motion, or high horizontal speed that is not passive vertical motion.
        boolean upwardFlightMovement = this.isUpwardFlightActivity(localPlayer, dy, passiveVerticalMovement);
        boolean indicatorOneActivity = upwardFlightMovement
                || (horizontalIntent && horizontalMovement)
                || (highSpeedHorizontalMovement && !passiveVerticalMovement);
        if (indicatorOneActivity) {
            this.localRecentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
        }
        return indicatorOneActivity;
    }

    /**
     * Compares each other player in the level against their stored snapshot and updates
     * lastActivityTick and idleTicks. Players who are dead, missing from the player list or beyond
     * tracking range lose their state, so they start again at zero idle when they return. Every
     * path that keeps a state ends by storing a fresh snapshot. A final sweep drops states for
     * players no longer in the level.
     */
    private void updateRemotePlayers(Minecraft client, ClientLevel level, LocalPlayer localPlayer, ManualInputTracker.InputSnapshot input) {
        for (Player player : level.players()) {
            if (player.getUUID().equals(localPlayer.getUUID())) {
                continue;
            }

            if (!this.isTrackableRemotePlayer(client, player)) {
                ObservedPlayerState dead = this.remoteStates.get(player.getUUID());
                if (dead != null && this.isDead(player)) {
                    this.resetRemoteActivity(dead);
                }
                this.remoteStates.remove(player.getUUID());
                continue;
            }

            // lastSeenTick is refreshed before any of the early exits below.
            ObservedPlayerState state = this.remoteStates.computeIfAbsent(player.getUUID(), ignored -> new ObservedPlayerState());
            state.lastSeenTick = this.tickCounter;

            // The first tick only records a baseline; with lastActivityTick set to now, idleTicks
            // comes out as 0.
            if (!state.snapshotReady) {
                state.snapshotReady = true;
                this.initializeRemoteState(state);
                state.idleTicks = Math.max(0L, this.tickCounter - state.lastActivityTick);
                this.storeRemoteSnapshot(state, player);
                continue;
            }

            // The range test is horizontal only, and leaving range drops the state rather than
            // pausing it.
            if (!this.isWithinRenderTrackingDistance(client, localPlayer, player)) {
                this.remoteStates.remove(player.getUUID());
                continue;
            }

            double dx = player.getX() - state.x;
            double dy = player.getY() - state.y;
            double dz = player.getZ() - state.z;
            double movedDistanceSquared = this.movedDistanceSquared(dx, dy, dz);

            // A 5-block jump resets activity, unless the local player teleported within the last 5
            // ticks, in which case only the baseline moves.
            boolean teleported = movedDistanceSquared >= TELEPORT_RESET_DISTANCE_SQUARED;
            if (teleported) {
                if (this.tickCounter <= this.localTeleportResetUntilTick) {
                    this.storeRemoteSnapshot(state, player);
                    continue;
                }
                this.resetRemoteActivity(state);
                this.storeRemoteSnapshot(state, player);
                continue;
            }

            boolean rotated = this.rotatedForActivity(player, state);
            boolean crouching = player.isShiftKeyDown() || player.isCrouching();
            boolean crouchChanged = crouching != state.crouching;
            // Rotation and crouch toggles reset the timer at once and skip the remaining checks
            // for this tick.
            if (rotated || crouchChanged) {
                this.resetRemoteActivity(state);
                this.storeRemoteSnapshot(state, player);
                continue;
            }

            // Held-item and interaction checks run only while their indicators are enabled; the
            // held-item baseline still moves every tick through storeRemoteSnapshot.
            boolean inventoryActivity = this.config.indicatorTwoActive() && this.detectInventoryChange(player, state);
            boolean interactionActivity = this.config.indicatorThreeActive() && this.detectRemoteInteraction(player, state);
            boolean noDamageReset = this.config.noDamageTimerReset();
            this.hasMovementIntent(player);
            boolean movementControlInput = this.hasMovementControlInput(player);
            // Levitation counts from the live effect or from a window that a game message naming
            // the player opened, and only when damage does not reset the timer.
            boolean levitationEffectActive = noDamageReset
                    && (player.hasEffect(MobEffects.LEVITATION)
                    || this.tickCounter <= state.levitationEffectUntilTick);
            boolean highSpeedHorizontalMovement = this.isHighHorizontalSpeed(dx, dz, movedDistanceSquared);
            boolean horizontalMovement = this.isHorizontalMovement(dx, dz);
            boolean rawPositionMovement = horizontalMovement || dy > POSITION_EPSILON_SQUARED;
            // Only horizontal input fields can veto the passive classification here, unlike
            // movementControlInput, which also reads yya.
            boolean passiveVerticalMovement = this.isPassiveVerticalMovement(player, state.onGround, dy,
                    this.hasHorizontalMovementControlInput(player),
                    this.tickCounter <= state.passiveVerticalMovementUntilTick,
                    levitationEffectActive);
            if (passiveVerticalMovement) {
                state.passiveVerticalMovementUntilTick = this.tickCounter + PASSIVE_VERTICAL_MOVEMENT_GRACE_TICKS;
            }
            // A jump start means leaving the ground upward this tick with no fluid, bubble column
            // or levitation that could explain it.
            boolean jumpStart = state.onGround
                    && !player.onGround()
                    && dy > POSITION_EPSILON_SQUARED
                    && !passiveVerticalMovement
                    && !player.hasEffect(MobEffects.LEVITATION)
                    && !isInBubbleColumn(player)
                    && !isInWaterOrBubble(player)
                    && !player.isInLava();
            // Input fields count only when the tick is not passive vertical motion.
            boolean volitionalMovementSignal = movementControlInput && !passiveVerticalMovement;
            boolean movementSignal = (!passiveVerticalMovement && rawPositionMovement)
                    || jumpStart
                    || volitionalMovementSignal;

            // A drop in health or absorption opens the damage window. Carryover is granted if the
            // player was recently moving or intending to move, or moved this tick within 2 ticks
            // of their last activity.
            boolean damaged = this.detectedRemoteNonResettingDamage(player, state);
            if (damaged) {
                boolean noticedDamageWhileMoving = this.tickCounter <= state.recentVoluntaryMovementUntilTick
                        || this.tickCounter <= state.recentVoluntaryIntentUntilTick
                        || (movementSignal && this.tickCounter <= state.lastActivityTick + 2L);
                this.markRemoteNonResettingDamage(state, noticedDamageWhileMoving);
            }

            // Suppression is refreshed before the windows below are read, so this tick's contact,
            // hurt, fluid and vehicle state already applies.
            this.updateRemoteSuppression(state, localPlayer, player, input, movedDistanceSquared);
            boolean nonResettingDamageActive = this.tickCounter <= state.nonResettingDamageUntilTick;
            boolean postDamageMovementActive = noDamageReset && this.tickCounter <= state.nonResettingDamageMovementUntilTick;
            boolean forcedMovementActive = noDamageReset && this.tickCounter <= state.damageForcedMovementUntilTick;
            boolean suppressed = noDamageReset && this.tickCounter <= state.suppressedUntilTick;
            boolean forcedContext = noDamageReset && (damaged
                    || nonResettingDamageActive
                    || postDamageMovementActive
                    || forcedMovementActive
                    || suppressed
                    || levitationEffectActive);
            // Position change without control input while forced movement is active keeps that
            // window open for 10 more ticks, so a long push is followed to its end.
            if (noDamageReset && rawPositionMovement && forcedMovementActive && !volitionalMovementSignal) {
                state.damageForcedMovementUntilTick = Math.max(state.damageForcedMovementUntilTick,
                        this.tickCounter + DAMAGE_CONTINUED_FORCED_MOVEMENT_TICKS);
            }

            // Intent counts outside damage windows, vehicles and fluids. It is recorded for 80
            // ticks when the player is also unsuppressed, unhurt, dry and not riding, or while
            // suppression is still running.
            boolean postDamageMovementIntent = movementControlInput
                    && !nonResettingDamageActive
                    && !postDamageMovementActive
                    && !player.isPassenger()
                    && !isInWaterOrBubble(player)
                    && !player.isInLava();
            boolean voluntaryIntentActivity = postDamageMovementIntent
                    && (this.isSafeForIntentTracking(player, state) || this.tickCounter <= state.suppressedUntilTick);
            if (voluntaryIntentActivity) {
                state.recentVoluntaryIntentUntilTick = this.tickCounter + RECENT_VOLUNTARY_INTENT_GRACE_TICKS;
            }

            // Measured motion counts only outside suppression, hurt state, fluids, vehicles and
            // the post-damage window.
            boolean safeForMovementDelta = this.isSafeForVoluntaryMovement(player, state)
                    && !postDamageMovementActive;
            // With the option off, a jump right after a damage window is only remembered; it
            // counts later if the player rises a full block.
            if (!noDamageReset && jumpStart && !nonResettingDamageActive && this.tickCounter <= state.nonResettingDamageMovementUntilTick
                    && !highSpeedHorizontalMovement) {
                state.jumpCandidate = true;
                state.jumpStartY = state.y;
            }

            // Walking counts only on the ground, and only when the motion itself counts or input
            // accompanies it.
            boolean ownHorizontalMovementActivity = horizontalMovement
                    && !passiveVerticalMovement
                    && player.onGround()
                    && (safeForMovementDelta || postDamageMovementIntent);
            boolean voluntaryJumpActivity = jumpStart
                    && !passiveVerticalMovement
                    && (safeForMovementDelta
                    || postDamageMovementIntent
                    || (noDamageReset
                    && !postDamageMovementActive
                    && this.tickCounter <= state.nonResettingDamageMovementUntilTick
                    && !highSpeedHorizontalMovement))
                    && !nonResettingDamageActive;
            boolean jumpHeightActivity = !noDamageReset
                    && state.jumpCandidate
                    && player.getY() - state.jumpStartY >= JUMP_RESET_HEIGHT;
            // Jumping while crouched, or on the tick after crouching, is outside the damage-window
            // gate and so counts even inside one.
            boolean crouchingJumpActivity = (state.crouching || crouching)
                    && jumpStart
                    && !passiveVerticalMovement
                    && !player.hasEffect(MobEffects.LEVITATION)
                    && !isInBubbleColumn(player)
                    && !isInWaterOrBubble(player)
                    && !player.isInLava();
            // Rising in water or lava counts only when the player is not suppressed, hurt or
            // riding.
            boolean fluidMovementActivity = dy > POSITION_EPSILON_SQUARED
                    && !passiveVerticalMovement
                    && (player.isInWater() || player.isInLava())
                    && this.isSafeForVerticalFluidActivity(player, state);
            // Horizontal motion in a fluid needs input, except inside a bubble column, where a
            // vertical change of at most 0.003 blocks is accepted without it.
            boolean fluidIntentActivity = horizontalMovement
                    && !passiveVerticalMovement
                    && (isInWaterOrBubble(player) || player.isInLava())
                    && (movementControlInput || isInBubbleColumn(player) && Math.abs(dy) <= 0.003D)
                    && this.isSafeForFluidIntentActivity(player, state)
                    && !nonResettingDamageActive;
            boolean highSpeedActivity = !noDamageReset
                    && highSpeedHorizontalMovement
                    && !passiveVerticalMovement
                    && (safeForMovementDelta || this.tickCounter <= state.nonResettingDamageMovementUntilTick)
                    && !nonResettingDamageActive;
            boolean verticalFlightActivity = !noDamageReset && this.isUpwardFlightActivity(player, dy, passiveVerticalMovement)
                    && !nonResettingDamageActive;
            // Java binds && tighter than ||: the first three terms count even inside a damage
            // window, and the grouped rest counts only outside it.
            boolean movementActivity = jumpHeightActivity
                    || crouchingJumpActivity
                    || verticalFlightActivity
                    || !nonResettingDamageActive
                    && (voluntaryIntentActivity || ownHorizontalMovementActivity || voluntaryJumpActivity
                    || fluidMovementActivity || fluidIntentActivity
                    || highSpeedActivity);

            // With the option on, the result above is replaced. Carryover decides inside the
            // damage window, and nothing counts during the post-damage or levitation windows.
            // Otherwise input counts, or unsuppressed non-passive motion does, and neither counts
            // while riding.
            if (noDamageReset) {
                if (nonResettingDamageActive) {
                    movementActivity = this.remoteDamageCarryoverActivity(state, volitionalMovementSignal);
                } else if (postDamageMovementActive || levitationEffectActive) {
                    movementActivity = false;
                } else if (!forcedMovementActive && !suppressed || volitionalMovementSignal) {
                    state.damageCarryoverMovement = false;
                    movementActivity = (volitionalMovementSignal
                            || !forcedMovementActive && !suppressed && !passiveVerticalMovement && rawPositionMovement)
                            && !player.isPassenger();
                } else {
                    movementActivity = false;
                }
            }

            // With the option off, motion shortly after voluntary movement or intent keeps
            // counting, unless the player is suppressed or riding.
            boolean nonResettingContinuedMovementActivity = !noDamageReset
                    && !passiveVerticalMovement
                    && this.isContinuingRecentVoluntaryMovement(state, dx, dy, dz, player);
            // Counted movement extends the recent-movement window by 40 ticks and settles any jump
            // candidate. Otherwise a candidate is dropped on landing at or below its start.
            if (movementActivity || nonResettingContinuedMovementActivity) {
                state.recentVoluntaryMovementUntilTick = this.tickCounter + RECENT_VOLUNTARY_MOVEMENT_GRACE_TICKS;
                state.jumpCandidate = false;
            } else if (state.jumpCandidate && player.onGround() && player.getY() <= state.jumpStartY + POSITION_EPSILON_SQUARED) {
                state.jumpCandidate = false;
            }

            boolean rotationActivity = rotated && !teleported;

            // Any kind of activity moves lastActivityTick to now, and idleTicks is derived from
            // it; last activity at tick 400 with the counter at 1600 gives 1200.
            if (rotationActivity || crouchChanged || inventoryActivity || interactionActivity
                    || movementActivity || nonResettingContinuedMovementActivity) {
                state.lastActivityTick = this.tickCounter;
            }

            state.idleTicks = Math.max(0L, this.tickCounter - state.lastActivityTick);
            this.storeRemoteSnapshot(state, player);
        }

        // States that callbacks created for players the loop above did not handle are removed here
        // once the player is gone from the level.
        Iterator<Map.Entry<UUID, ObservedPlayerState>> iterator = this.remoteStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ObservedPlayerState> entry = iterator.next();
            Player player = level.getPlayerByUUID(entry.getKey());
            if (player == null) {
                iterator.remove();
            }
        }
    }

    /**
     * The local player reads the cached local value; a remote player without state counts as 0
     * idle ticks.
     */
    private long idleTicksFor(Player player) {
        if (player == Minecraft.getInstance().player) {
            return this.localIdleTicks;
        }

        ObservedPlayerState state = this.remoteStates.get(player.getUUID());
        return state == null ? 0L : state.idleTicks;
    }

    /**
     * A living player with an entry in the connection's player list; without a connection there is
     * no entry.
     */
    private boolean isTrackableRemotePlayer(Minecraft client, Player player) {
        if (!player.isAlive()) {
            return false;
        }

        PlayerInfo info = this.playerInfo(client, player);
        return info != null;
    }

    private PlayerInfo playerInfo(Minecraft client, Player player) {
        return this.playerInfo(client, player.getUUID());
    }

    private PlayerInfo playerInfo(Minecraft client, UUID playerId) {
        ClientPacketListener connection = client.getConnection();
        return connection == null ? null : connection.getPlayerInfo(playerId);
    }

    /**
     * Marks a player when any of three cleaned names is blank or contains one of the listed
     * substrings. A scoreboard name that fails the rule of 3 to 16 letters, digits or underscores
     * also marks the player. renderLabels draws no label for marked players.
     */
    private boolean looksLikeArtificialPlayer(Player player) {
        String scoreboardName = this.cleanName(player.getScoreboardName());
        String visibleName = this.cleanName(player.getName().getString());
        String displayName = this.cleanName(player.getDisplayName().getString());

        return this.isArtificialName(scoreboardName)
                || this.isArtificialName(visibleName)
                || this.isArtificialName(displayName)
                || !this.isValidPlayerName(scoreboardName);
    }

    /**
     * A case-insensitive substring test against a fixed list, so a match anywhere in the name
     * counts; a name such as Bot_1 matches.
     */
    private boolean isArtificialName(String name) {
        if (name.isBlank()) {
            return true;
        }

        String normalized = name.toLowerCase(Locale.ROOT);
        return normalized.contains("npc")
                || normalized.contains("bot")
                || normalized.contains("fake")
                || normalized.contains("dummy")
                || normalized.contains("entity")
                || normalized.contains("server-side")
                || normalized.contains("client-side")
                || normalized.contains("virtual")
                || normalized.contains("simulated")
                || normalized.contains("decoy")
                || normalized.contains("hologram")
                || normalized.contains("citizens")
                || normalized.contains("denizen")
                || normalized.contains("villager")
                || normalized.contains("kliknij")
                || normalized.contains("prawym")
                || normalized.contains("gracz")
                || normalized.contains("kowal");
    }

    /**
     * Strips formatting codes and surrounding whitespace; null becomes the empty string, which
     * isArtificialName treats as a match.
     */
    private String cleanName(String valueText) {
        String stripped = ChatFormatting.stripFormatting(valueText == null ? "" : valueText);
        return stripped == null ? "" : stripped.trim();
    }

    private boolean isValidPlayerName(String name) {
        return name.matches("[A-Za-z0-9_]{3,16}");
    }

    /**
     * Idle time is measured from the newest activity among the indicators the config enables, and
     * with indicator one off only its manual tick counts. With the counter at 1000, movement at
     * 400 and a held-item change at 900, the result is 100 when indicator two is active and 600
     * when it is not.
     */
    private long computeDisplayedLocalIdleTicks() {
        if (!this.config.indicatorOneEnabled()) {
            return Math.max(0L, this.tickCounter - this.indicatorOneManualTick);
        }

        long latestRelevantTick = this.indicatorOneManualTick;
        if (this.config.indicatorTwoActive()) {
            latestRelevantTick = Math.max(latestRelevantTick, this.indicatorTwoObservedTick);
        }
        if (this.config.indicatorThreeActive()) {
            latestRelevantTick = Math.max(latestRelevantTick, this.indicatorThreeObservedTick);
        }
        if (this.config.indicatorFourActive()) {
            latestRelevantTick = Math.max(latestRelevantTick, this.indicatorFourObservedTick);
        }

        return Math.max(0L, this.tickCounter - latestRelevantTick);
    }

    /**
     * The prefix takes the configured color and the duration is plain white.
     */
    private Component buildLabel(long idleTicks) {
        return Component.literal("AFK Time: ")
                .withColor(this.config.labelColorRgb())
                .append(Component.literal(this.formatDurationCompact(idleTicks)).withColor(0xFFFFFF));
    }

    /**
     * Draws the label above every idle player's head, like a name tag: a see-through pass so it
     * shows through walls, then a normal pass on top.
     */
    void renderLabels(WorldRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        // Labels follow the same indicator-one switch as the local status.
        if (!this.config.indicatorOneEnabled() || client.level == null) {
            return;
        }

        Camera camera = client.gameRenderer.getMainCamera();
        Vec3 cameraPosition = camera.position();
        PoseStack poseStack = context.matrices();
        MultiBufferSource buffers = context.consumers();
        for (Player player : client.level.players()) {
            // The own label would sit inside the camera in first person.
            if (player == client.player && client.options.getCameraType().isFirstPerson()) {
                continue;
            }

            // Players below the threshold, or matched as artificial, get no label; in third person
            // this also applies to the local player.
            long idleTicks = this.idleTicksFor(player);
            if (idleTicks < this.config.appearAfterTicks() || this.looksLikeArtificialPlayer(player)) {
                continue;
            }

            Component label = this.buildLabel(idleTicks);
            // Centres the text horizontally on the player.
            float labelX = -client.font.width(label) / 2.0F;
            poseStack.pushPose();
            // The offset is taken from the camera position, and the pose is then turned by the
            // camera rotation, so the text faces the viewer.
            poseStack.translate(player.getX() - cameraPosition.x,
                    player.getY() + player.getBbHeight() + NAMETAG_Y_OFFSET - cameraPosition.y,
                    player.getZ() - cameraPosition.z);
            poseStack.mulPose(camera.rotation());
            // The negative Y scale flips font coordinates, where Y grows downward, into world
            // space.
            poseStack.scale(LABEL_SCALE, -LABEL_SCALE, LABEL_SCALE);
            Matrix4f pose = poseStack.last().pose();
            client.font.drawInBatch(label, labelX, LABEL_TEXT_Y, TRANSLUCENT_LABEL_COLOR, false, pose, buffers,
                    Font.DisplayMode.SEE_THROUGH, 0, FULL_BRIGHT);
            client.font.drawInBatch(label, labelX, LABEL_TEXT_Y, LABEL_COLOR, false, pose, buffers,
                    Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
            poseStack.popPose();
        }
    }

    /**
     * The first call only stores the baseline and reports no change. After that, a change of item
     * or components in either hand counts, while a count change alone does not, because both sides
     * are compared as count-1 copies.
     */
    private boolean detectInventoryChange(LocalPlayer player) {
        ItemStack currentMainHand = this.comparableStack(player.getMainHandItem());
        ItemStack currentOffhand = this.comparableStack(player.getOffhandItem());

        if (!this.inventorySnapshotReady) {
            this.lastMainHandStack = currentMainHand;
            this.lastOffhandStack = currentOffhand;
            this.inventorySnapshotReady = true;
            return false;
        }

        boolean changed = !this.sameComparableStack(currentMainHand, this.lastMainHandStack)
                || !this.sameComparableStack(currentOffhand, this.lastOffhandStack);

        this.lastMainHandStack = currentMainHand;
        this.lastOffhandStack = currentOffhand;
        return changed;
    }

    /**
     * In this remote variant the baseline comes from storeRemoteSnapshot, so it already exists
     * whenever this runs.
     */
    private boolean detectInventoryChange(Player player, ObservedPlayerState state) {
        ItemStack currentMainHand = this.comparableStack(player.getMainHandItem());
        ItemStack currentOffhand = this.comparableStack(player.getOffhandItem());

        boolean changed = !this.sameComparableStack(currentMainHand, state.mainHandStack)
                || !this.sameComparableStack(currentOffhand, state.offhandStack);

        state.mainHandStack = currentMainHand;
        state.offhandStack = currentOffhand;
        return changed;
    }

    /**
     * Swinging or using an item counts on every tick it lasts.
     */
    private boolean detectRemoteInteraction(Player player, ObservedPlayerState state) {
        return player.swinging || player.isUsingItem();
    }

    /**
     * Extends the damage window and the post-damage movement window to at least 20 ticks from now;
     * a hit at tick 100 keeps both open through tick 120. Carryover can start only on the first
     * hit of a window.
     */
    private void markLocalNonResettingDamage(boolean recentVoluntaryMovement) {
        boolean alreadyActive = this.tickCounter <= this.localNonResettingDamageUntilTick;
        this.localNonResettingDamageUntilTick = Math.max(this.localNonResettingDamageUntilTick,
                this.tickCounter + NON_RESETTING_DAMAGE_ACTIVE_TICKS);
        this.localNonResettingDamageMovementUntilTick = Math.max(this.localNonResettingDamageMovementUntilTick,
                this.tickCounter + POST_DAMAGE_MOVEMENT_GRACE_TICKS);
        if (!alreadyActive && recentVoluntaryMovement) {
            this.localDamageCarryoverMovement = true;
            this.localDamageCarryoverMovementLastTick = this.tickCounter;
        }
    }

    /**
     * While carryover is on, a movement signal refreshes it; without a signal it lasts 20 more
     * ticks. With the last signal at tick 100, carryover still counts at 120 and ends at 121,
     * which turns it off.
     */
    private boolean localDamageCarryoverActivity(boolean movementSignal) {
        if (!this.localDamageCarryoverMovement) {
            return false;
        }

        if (movementSignal) {
            this.localDamageCarryoverMovementLastTick = this.tickCounter;
            return true;
        }

        if (this.tickCounter - this.localDamageCarryoverMovementLastTick <= DAMAGE_CARRYOVER_STOP_TICKS) {
            return true;
        }

        this.localDamageCarryoverMovement = false;
        return false;
    }

    /**
     * Stretches the remote suppression deadline for motion causes that do not come from the
     * player. Suppression lasts 120 ticks after a teleport, 25 when the local player targets them,
     * they are hurt or the boxes touch, 30 after fluid movement, and 30 while riding or within 30
     * ticks of riding. Movement while suppressed adds at least 6 ticks. Each update uses max, so a
     * shorter cause never shortens a longer deadline.
     */
    private void updateRemoteSuppression(ObservedPlayerState state, LocalPlayer localPlayer, Player remotePlayer,
                                         ManualInputTracker.InputSnapshot input, double movedDistanceSquared) {
        boolean teleported = movedDistanceSquared >= TELEPORT_RESET_DISTANCE_SQUARED;
        boolean attackTargeted = remotePlayer.getUUID().equals(input.attackTargetedPlayerId());
        boolean interactTargeted = remotePlayer.getUUID().equals(input.useTargetedPlayerId());
        boolean recentlyHurt = remotePlayer.hurtTime > 0;
        boolean localPushed = localPlayer.getBoundingBox().inflate(LOCAL_CONTACT_INFLATE).intersects(remotePlayer.getBoundingBox());
        boolean inFluid = remotePlayer.isInWater() || remotePlayer.isInLava();
        boolean inVehicle = remotePlayer.isPassenger();
        // Being in a fluid or a vehicle also opens its own window, so movement just after leaving
        // still counts as external.
        if (inFluid) {
            state.fluidMovementUntilTick = Math.max(state.fluidMovementUntilTick, this.tickCounter + FLUID_PUSH_GRACE_TICKS);
        }
        if (inVehicle) {
            state.vehicleMovementUntilTick = Math.max(state.vehicleMovementUntilTick, this.tickCounter + VEHICLE_MOVEMENT_GRACE_TICKS);
        }
        boolean fluidExternalMovement = movedDistanceSquared > POSITION_EPSILON_SQUARED
                && (inFluid || this.tickCounter <= state.fluidMovementUntilTick);

        if (teleported) {
            state.suppressedUntilTick = Math.max(state.suppressedUntilTick, this.tickCounter + TELEPORT_GRACE_TICKS);
        }
        if (attackTargeted || interactTargeted || recentlyHurt || localPushed) {
            state.suppressedUntilTick = Math.max(state.suppressedUntilTick, this.tickCounter + FORCED_MOVEMENT_GRACE_TICKS);
        }
        if (fluidExternalMovement) {
            state.suppressedUntilTick = Math.max(state.suppressedUntilTick, this.tickCounter + FLUID_PUSH_GRACE_TICKS);
        }
        if (inVehicle || this.tickCounter <= state.vehicleMovementUntilTick) {
            state.suppressedUntilTick = Math.max(state.suppressedUntilTick, this.tickCounter + VEHICLE_MOVEMENT_GRACE_TICKS);
        }
        if (movedDistanceSquared > POSITION_EPSILON_SQUARED && this.tickCounter <= state.suppressedUntilTick) {
            state.suppressedUntilTick = Math.max(state.suppressedUntilTick, this.tickCounter + CONTINUED_FORCED_MOVEMENT_GRACE_TICKS);
        }
    }

    /**
     * A count-1 copy makes comparisons ignore stack size, and every empty stack maps to the single
     * EMPTY instance.
     */
    private ItemStack comparableStack(ItemStack stack) {
        return stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }

    private boolean sameComparableStack(ItemStack first, ItemStack second) {
        return (first.isEmpty() && second.isEmpty()) || ItemStack.isSameItemSameComponents(first, second);
    }

    private boolean isTeleportCommand(String commandValue) {
        if (commandValue == null) {
            return false;
        }

        String normalized = commandValue.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        int firstSpace = normalized.indexOf(' ');
        String root = firstSpace >= 0 ? normalized.substring(0, firstSpace) : normalized;
        return root.equals("tp")
                || root.equals("minecraft:tp")
                || root.equals("teleport")
                || root.equals("minecraft:teleport")
                || root.equals("tpa")
                || root.equals("essentials:tpa")
                || root.equals("tpask")
                || root.equals("essentials:tpask")
                || root.equals("tpahere")
                || root.equals("essentials:tpahere")
                || root.equals("tpaccept")
                || root.equals("essentials:tpaccept")
                || root.equals("tpyes")
                || root.equals("essentials:tpyes")
                || root.equals("tphere")
                || root.equals("essentials:tphere")
                || root.equals("home")
                || root.equals("essentials:home")
                || root.equals("warp")
                || root.equals("essentials:warp")
                || root.equals("spawn")
                || root.equals("essentials:spawn")
                || root.equals("back")
                || root.equals("essentials:back");
    }

    /**
     * A local sender stamps both indicator-four ticks. A remote sender counts only when they are
     * in the level, and then has their idle time zeroed, with a state created on the spot if
     * needed.
     */
    private void markChatActivity(UUID senderUuid) {
        if (senderUuid == null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player != null && senderUuid.equals(client.player.getUUID())) {
            this.indicatorFourObservedTick = this.tickCounter;
            this.indicatorFourManualTick = this.tickCounter;
            return;
        }

        ClientLevel level = client.level;
        if (level == null) {
            return;
        }

        Player player = level.getPlayerByUUID(senderUuid);
        if (player == null) {
            return;
        }

        ObservedPlayerState state = this.remoteStates.computeIfAbsent(senderUuid, ignored -> new ObservedPlayerState());
        if (!state.snapshotReady) {
            state.snapshotReady = true;
            this.initializeRemoteState(state);
            this.storeRemoteSnapshot(state, player);
        }

        state.lastSeenTick = this.tickCounter;
        state.lastActivityTick = this.tickCounter;
        state.idleTicks = 0L;
    }

    /**
     * Matches any message that contains levitation in any case. It then opens an 80-tick
     * levitation window for every player in the level whose profile name appears in the text; that
     * name match is case-sensitive.
     */
    private void markLevitationEffectMessage(Component message) {
        if (message == null) {
            return;
        }

        String text = message.getString();
        if (text == null || !text.toLowerCase(Locale.ROOT).contains("levitation")) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null) {
            return;
        }

        for (Player player : level.players()) {
            if (text.contains(player.getGameProfile().name())) {
                ObservedPlayerState state = this.remoteStates.computeIfAbsent(player.getUUID(), ignored -> new ObservedPlayerState());
                if (!state.snapshotReady) {
                    state.snapshotReady = true;
                    this.initializeRemoteState(state);
                    this.storeRemoteSnapshot(state, player);
                }
                state.lastSeenTick = this.tickCounter;
                state.levitationEffectUntilTick = Math.max(state.levitationEffectUntilTick, this.tickCounter + LEVITATION_EFFECT_GRACE_TICKS);
            }
        }
    }

    /**
     * Records everything the next tick compares against, and marks the player as seen now.
     */
    private void storeRemoteSnapshot(ObservedPlayerState state, Player player) {
        state.lastSeenTick = this.tickCounter;
        state.x = player.getX();
        state.y = player.getY();
        state.z = player.getZ();
        state.yaw = player.getYRot();
        state.pitch = player.getXRot();
        state.headYaw = player.getYHeadRot();
        state.bodyYaw = player.yBodyRot;
        state.crouching = player.isShiftKeyDown() || player.isCrouching();
        state.onGround = player.onGround();
        state.boatPassenger = this.isBoatPassenger(player);
        state.minecartPassenger = this.isMinecartPassenger(player);
        state.sitOrLayPose = this.isSitOrLayPose(player);
        state.vehicleYaw = this.vehicleYaw(player);
        state.health = player.getHealth();
        state.absorption = player.getAbsorptionAmount();
        state.mainHandStack = this.comparableStack(player.getMainHandItem());
        state.offhandStack = this.comparableStack(player.getOffhandItem());
        state.swinging = player.swinging;
        state.usingItem = player.isUsingItem();
    }

    /**
     * A fresh state starts active, with last activity at the current tick and zero idle.
     */
    private void initializeRemoteState(ObservedPlayerState state) {
        state.lastSeenTick = this.tickCounter;
        state.lastActivityTick = this.tickCounter;
        state.idleTicks = 0L;
    }

    /**
     * Counts as activity of every kind: all indicator ticks move to now, and every local damage,
     * jump and carryover window is cleared.
     */
    private void resetLocalActivity() {
        this.indicatorOneManualTick = this.tickCounter;
        this.indicatorTwoObservedTick = this.tickCounter;
        this.indicatorTwoManualTick = this.tickCounter;
        this.indicatorThreeObservedTick = this.tickCounter;
        this.indicatorThreeManualTick = this.tickCounter;
        this.indicatorFourObservedTick = this.tickCounter;
        this.indicatorFourManualTick = this.tickCounter;
        this.localIdleTicks = 0L;
        this.localNonResettingDamageUntilTick = 0L;
        this.localNonResettingDamageMovementUntilTick = 0L;
        this.localRecentVoluntaryMovementUntilTick = 0L;
        this.localDamageCarryoverMovementLastTick = 0L;
        this.localPassiveVerticalMovementUntilTick = 0L;
        this.localJumpCandidate = false;
        this.localDamageCarryoverMovement = false;
    }

    private void resetAllRemoteActivity() {
        for (ObservedPlayerState state : this.remoteStates.values()) {
            this.resetRemoteActivity(state);
        }
    }

    /**
     * Treats the remote player as just active and closes every window except the levitation, fluid
     * and vehicle windows, which stay as they are.
     */
    private void resetRemoteActivity(ObservedPlayerState state) {
        state.lastActivityTick = this.tickCounter;
        state.idleTicks = 0L;
        state.suppressedUntilTick = 0L;
        state.nonResettingDamageUntilTick = 0L;
        state.nonResettingDamageMovementUntilTick = 0L;
        state.damageForcedMovementUntilTick = 0L;
        state.damageCarryoverMovementLastTick = 0L;
        state.passiveVerticalMovementUntilTick = 0L;
        state.recentVoluntaryMovementUntilTick = 0L;
        state.recentVoluntaryIntentUntilTick = 0L;
        state.damageCarryoverMovement = false;
        state.jumpCandidate = false;
    }

    private boolean isDead(Player player) {
        return !player.isAlive() || player.getHealth() <= HEALTH_EPSILON;
    }

    /**
     * Returns to the state before any tick: the map, snapshots, windows and indicator ticks go to
     * zero, and tickCounter restarts at zero.
     */
    private void resetAll() {
        this.remoteStates.clear();
        this.tickCounter = 0L;
        this.localIdleTicks = 0L;
        this.clearObservedState(this.localState);
        this.localNonResettingDamageUntilTick = 0L;
        this.localNonResettingDamageMovementUntilTick = 0L;
        this.localRecentVoluntaryMovementUntilTick = 0L;
        this.localDamageCarryoverMovementLastTick = 0L;
        this.localPassiveVerticalMovementUntilTick = 0L;
        this.localJumpCandidate = false;
        this.localJumpStartY = 0.0D;
        this.localDamageCarryoverMovement = false;
        this.recentManualChatTypingUntilTick = 0L;
        this.recentTeleportCommandUntilTick = 0L;
        this.recentTeleportCommandTick = 0L;
        this.handledTeleportCommandTick = 0L;
        this.localTeleportResetUntilTick = 0L;
        this.localAliveSnapshotReady = false;
        this.localWasAlive = true;
        this.lastMainHandStack = ItemStack.EMPTY;
        this.lastOffhandStack = ItemStack.EMPTY;
        this.inventorySnapshotReady = false;
        this.indicatorOneManualTick = 0L;
        this.indicatorTwoObservedTick = 0L;
        this.indicatorTwoManualTick = 0L;
        this.indicatorThreeObservedTick = 0L;
        this.indicatorThreeManualTick = 0L;
        this.indicatorFourObservedTick = 0L;
        this.indicatorFourManualTick = 0L;
    }

    /**
     * With snapshotReady false, the next local tick treats deltas as zero instead of measuring
     * from the zeroed coordinates.
     */
    private void clearObservedState(ObservedPlayerState state) {
        state.snapshotReady = false;
        state.lastSeenTick = 0L;
        state.lastActivityTick = 0L;
        state.idleTicks = 0L;
        state.suppressedUntilTick = 0L;
        state.nonResettingDamageUntilTick = 0L;
        state.nonResettingDamageMovementUntilTick = 0L;
        state.damageForcedMovementUntilTick = 0L;
        state.damageCarryoverMovementLastTick = 0L;
        state.passiveVerticalMovementUntilTick = 0L;
        state.levitationEffectUntilTick = 0L;
        state.fluidMovementUntilTick = 0L;
        state.vehicleMovementUntilTick = 0L;
        state.recentVoluntaryMovementUntilTick = 0L;
        state.recentVoluntaryIntentUntilTick = 0L;
        state.x = 0.0D;
        state.y = 0.0D;
        state.z = 0.0D;
        state.yaw = 0.0F;
        state.pitch = 0.0F;
        state.headYaw = 0.0F;
        state.bodyYaw = 0.0F;
        state.crouching = false;
        state.onGround = false;
        state.boatPassenger = false;
        state.minecartPassenger = false;
        state.sitOrLayPose = false;
        state.vehicleYaw = 0.0F;
        state.health = 0.0F;
        state.absorption = 0.0F;
        state.mainHandStack = ItemStack.EMPTY;
        state.offhandStack = ItemStack.EMPTY;
        state.swinging = false;
        state.usingItem = false;
        state.damageCarryoverMovement = false;
        state.jumpCandidate = false;
        state.jumpStartY = 0.0D;
    }

    private double movedDistanceSquared(double x, double y, double z, double otherX, double otherY, double otherZ) {
        double dx = x - otherX;
        double dy = y - otherY;
        double dz = z - otherZ;
        return this.movedDistanceSquared(dx, dy, dz);
    }

    private double movedDistanceSquared(double dx, double dy, double dz) {
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * True for a horizontal step above about 0.00001 blocks.
     */
    private boolean isHorizontalMovement(double dx, double dz) {
        return dx * dx + dz * dz > POSITION_EPSILON_SQUARED;
    }

    /**
     * The horizontal limit is the render distance in chunks times 16, plus one extra chunk, with
     * at least 2 chunks. For example, 12 chunks gives 208 blocks, and the comparison is done on
     * squares.
     */
    private boolean isWithinRenderTrackingDistance(Minecraft client, LocalPlayer localPlayer, Player player) {
        int renderDistanceChunks = Math.max(2, client.options.getEffectiveRenderDistance());
        double maxDistance = renderDistanceChunks * 16.0D + 16.0D;
        double dx = player.getX() - localPlayer.getX();
        double dz = player.getZ() - localPlayer.getZ();
        return dx * dx + dz * dz <= maxDistance * maxDistance;
    }

    /**
     * Without a snapshot there is no health baseline, so no damage can be inferred.
     */
    private boolean detectedHealthDamage(Player player, ObservedPlayerState state) {
        if (!state.snapshotReady) {
            return false;
        }

        return player.getHealth() < state.health - HEALTH_EPSILON
                || player.getAbsorptionAmount() < state.absorption - HEALTH_EPSILON;
    }

    private boolean detectedRemoteNonResettingDamage(Player player, ObservedPlayerState state) {
        return this.config.noDamageTimerReset() && this.detectedHealthDamage(player, state);
    }

    private boolean isMoveCameraPassiveDamage(DamageSource damageSource) {
        return damageSource.is(DamageTypes.FALL)
                || damageSource.is(DamageTypes.DROWN)
                || damageSource.is(DamageTypes.IN_FIRE)
                || damageSource.is(DamageTypes.ON_FIRE)
                || damageSource.is(DamageTypes.LAVA)
                || damageSource.is(DamageTypes.CAMPFIRE)
                || damageSource.is(DamageTypes.HOT_FLOOR)
                || damageSource.is(DamageTypes.STARVE)
                || damageSource.is(DamageTypes.CACTUS)
                || damageSource.is(DamageTypes.IN_WALL)
                || damageSource.is(DamageTypes.MAGIC)
                || damageSource.is(DamageTypes.INDIRECT_MAGIC)
                || damageSource.is(DamageTypes.WITHER)
                || damageSource.is(DamageTypes.STALAGMITE)
                || damageSource.is(DamageTypes.FALLING_STALACTITE);
    }

    /**
     * Opens the same windows as the local version plus a 30-tick forced-movement window, and lifts
     * suppression to at least the end of the damage window.
     */
    private void markRemoteNonResettingDamage(ObservedPlayerState state, boolean recentVoluntaryMovement) {
        boolean alreadyActive = this.tickCounter <= state.nonResettingDamageUntilTick;
        state.nonResettingDamageUntilTick = Math.max(state.nonResettingDamageUntilTick,
                this.tickCounter + NON_RESETTING_DAMAGE_ACTIVE_TICKS);
        state.nonResettingDamageMovementUntilTick = Math.max(state.nonResettingDamageMovementUntilTick,
                this.tickCounter + POST_DAMAGE_MOVEMENT_GRACE_TICKS);
        state.damageForcedMovementUntilTick = Math.max(state.damageForcedMovementUntilTick,
                this.tickCounter + DAMAGE_FORCED_MOVEMENT_GRACE_TICKS);
        state.suppressedUntilTick = Math.max(state.suppressedUntilTick, state.nonResettingDamageUntilTick);
        if (!alreadyActive && recentVoluntaryMovement) {
            state.damageCarryoverMovement = true;
            state.damageCarryoverMovementLastTick = this.tickCounter;
        }
    }

    /**
     * Applies the same carryover rule as localDamageCarryoverActivity, but per remote state.
     */
    private boolean remoteDamageCarryoverActivity(ObservedPlayerState state, boolean movementSignal) {
        if (!state.damageCarryoverMovement) {
            return false;
        }

        if (movementSignal) {
            state.damageCarryoverMovementLastTick = this.tickCounter;
            return true;
        }

        if (this.tickCounter - state.damageCarryoverMovementLastTick <= DAMAGE_CARRYOVER_STOP_TICKS) {
            return true;
        }

        state.damageCarryoverMovement = false;
        return false;
    }

    /**
     * Fast but not teleport-like. dx of 0.15 and dz of 0 give 0.0225 on x, above 0.01 and below
     * 0.64 overall, so it counts. dx and dz of 0.05 each do not count, because each axis is tested
     * alone.
     */
    private boolean isHighHorizontalSpeed(double dx, double dz, double movedDistanceSquared) {
        return movedDistanceSquared < TELEPORT_DISTANCE_SQUARED
                && (dx * dx > SPEED_RESET_HORIZONTAL_DISTANCE_SQUARED || dz * dz > SPEED_RESET_HORIZONTAL_DISTANCE_SQUARED);
    }

    /**
     * Covers surroundings that move a player without their input: riding, levitation when the flag
     * allows it, bubble elevators, water, lava and cobwebs.
     */
    private boolean isPassiveMovementContext(Player player, boolean levitationEffectActive) {
        return player.isPassenger()
                || levitationEffectActive && player.hasEffect(MobEffects.LEVITATION)
                || isBubbleElevatorContext(player)
                || isInWaterOrBubble(player)
                || player.isInLava()
                || isInCobweb(player);
    }

    /**
     * Decides whether this tick's vertical change came from something other than the player. Any
     * control input rules it out, and levitation with the flag rules it in. Without a vertical or
     * ground-state change it is not passive. Otherwise, falling while airborne, rising under the
     * flag, landing within the passive window, or any passive context makes it passive.
     */
    private boolean isPassiveVerticalMovement(Player player, boolean wasOnGround, double dy, boolean movementControlInput,
                                              boolean recentlyPassiveVerticalMovement, boolean levitationEffectActive) {
        if (movementControlInput) {
            return false;
        }
        if (levitationEffectActive && player.hasEffect(MobEffects.LEVITATION)) {
            return true;
        }

        boolean verticalDelta = Math.abs(dy) > POSITION_EPSILON_SQUARED || wasOnGround != player.onGround();
        if (!verticalDelta) {
            return false;
        }

        boolean passiveFall = !player.onGround()
                && dy < -POSITION_EPSILON_SQUARED
                && !player.hasEffect(MobEffects.LEVITATION)
                && !isBubbleElevatorContext(player);
        boolean passiveRise = levitationEffectActive
                && dy > POSITION_EPSILON_SQUARED
                && !isBubbleElevatorContext(player)
                && !isInWaterOrBubble(player)
                && !player.isInLava()
                && !isInCobweb(player)
                && !player.isPassenger();
        // Lets the landing after a passive fall or lift also count as passive, using the window
        // set when that motion was seen.
        boolean landingTransition = player.onGround()
                && !wasOnGround
                && recentlyPassiveVerticalMovement;
        return this.isPassiveMovementContext(player, levitationEffectActive) || passiveRise || passiveFall || landingTransition;
    }

    /**
     * Rising, or having levitation, outside bubble elevators, water, lava, cobwebs and vehicles,
     * when the tick is not already passive.
     */
    private boolean isUpwardFlightActivity(Player player, double dy, boolean passiveVerticalMovement) {
        return !passiveVerticalMovement
                && (player.hasEffect(MobEffects.LEVITATION) || dy > POSITION_EPSILON_SQUARED)
                && !isBubbleElevatorContext(player)
                && !isInWaterOrBubble(player)
                && !player.isInLava()
                && !isInCobweb(player)
                && !player.isPassenger();
    }

    /**
     * Checks both the block the player is inside and the block under them; the bubble column check
     * below works the same way.
     */
    private boolean isInCobweb(Player player) {
        return player.getInBlockState().is(Blocks.COBWEB) || player.getBlockStateOn().is(Blocks.COBWEB);
    }

    private boolean isInWaterOrBubble(Player player) {
        return player.isInWater() || isInBubbleColumn(player);
    }

    private boolean isInBubbleColumn(Player player) {
        return player.getInBlockState().is(Blocks.BUBBLE_COLUMN) || player.getBlockStateOn().is(Blocks.BUBBLE_COLUMN);
    }

    /**
     * A bubble column in or under the player counts directly. In water, a bubble column or soul
     * sand anywhere from two blocks below to one block above the feet block also counts.
     */
    private boolean isBubbleElevatorContext(Player player) {
        if (isInBubbleColumn(player)) {
            return true;
        }

        if (!isInWaterOrBubble(player)) {
            return false;
        }

        BlockPos base = player.blockPosition();
        return isBubbleColumnOrSoulSand(player, base)
                || isBubbleColumnOrSoulSand(player, base.above())
                || isBubbleColumnOrSoulSand(player, base.below())
                || isBubbleColumnOrSoulSand(player, base.below(2));
    }

    private boolean isBubbleColumnOrSoulSand(Player player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        return state.is(Blocks.BUBBLE_COLUMN) || state.is(Blocks.SOUL_SAND);
    }

    /**
     * Applies only within the 40-tick movement or 80-tick intent window, outside suppression and
     * when not riding. Horizontal motion, rising, or vertical motion in water or lava then counts
     * as the earlier movement going on.
     */
    private boolean isContinuingRecentVoluntaryMovement(ObservedPlayerState state, double dx, double dy, double dz, Player player) {
        if (this.tickCounter > state.recentVoluntaryMovementUntilTick && this.tickCounter > state.recentVoluntaryIntentUntilTick) {
            return false;
        }
        if (this.tickCounter <= state.suppressedUntilTick) {
            return false;
        }
        if (player.isPassenger()) {
            return false;
        }
        return this.isHorizontalMovement(dx, dz)
                || dy > POSITION_EPSILON_SQUARED
                || (player.isInWater() || player.isInLava()) && Math.abs(dy) > POSITION_EPSILON_SQUARED;
    }

    /**
     * Checks the same conditions as isSafeForVoluntaryMovement, but is read at a different point.
     */
    private boolean isSafeForIntentTracking(Player player, ObservedPlayerState state) {
        return this.tickCounter > state.suppressedUntilTick
                && player.hurtTime <= 0
                && !player.hurtMarked
                && !player.isInWater()
                && !player.isInLava()
                && !player.isPassenger();
    }

    private boolean hasMovementIntent(Player player) {
        return this.hasMovementControlInput(player)
                || player.walkAnimation.isMoving();
    }

    private boolean hasMovementControlInput(Player player) {
        return Math.abs(player.xxa) > INPUT_EPSILON
                || Math.abs(player.yya) > INPUT_EPSILON
                || Math.abs(player.zza) > INPUT_EPSILON;
    }

    private boolean hasHorizontalMovementControlInput(Player player) {
        return Math.abs(player.xxa) > INPUT_EPSILON
                || Math.abs(player.zza) > INPUT_EPSILON;
    }

    private boolean isSafeForVoluntaryMovement(Player player, ObservedPlayerState state) {
        return this.tickCounter > state.suppressedUntilTick
                && player.hurtTime <= 0
                && !player.hurtMarked
                && !player.isInWater()
                && !player.isInLava()
                && !player.isPassenger();
    }

    /**
     * Unlike the voluntary check, fluids are allowed, because its only caller checks motion inside
     * them.
     */
    private boolean isSafeForVerticalFluidActivity(Player player, ObservedPlayerState state) {
        return this.tickCounter > state.suppressedUntilTick
                && player.hurtTime <= 0
                && !player.hurtMarked
                && !player.isPassenger();
    }

    /**
     * Gated on the damage window instead of suppression, so fluid intent can count while fluid
     * pushing keeps the player suppressed.
     */
    private boolean isSafeForFluidIntentActivity(Player player, ObservedPlayerState state) {
        return this.tickCounter > state.nonResettingDamageUntilTick
                && player.hurtTime <= 0
                && !player.hurtMarked
                && !player.isPassenger();
    }

    /**
     * Yaw deltas are wrapped, so a turn from 359 to 1 degrees is 2 degrees and not 358; pitch is
     * compared directly. With a zero epsilon any nonzero difference counts.
     */
    private boolean rotated(float yaw, float pitch, float headYaw, float lastYaw, float lastPitch, float lastHeadYaw) {
        float yawDelta = Math.abs(Mth.wrapDegrees(yaw - lastYaw));
        float pitchDelta = Math.abs(pitch - lastPitch);
        float headYawDelta = Math.abs(Mth.wrapDegrees(headYaw - lastHeadYaw));
        return yawDelta > ROTATION_EPSILON || pitchDelta > ROTATION_EPSILON || headYawDelta > ROTATION_EPSILON;
    }

    /**
     * When the player is in a boat on both ticks, pitch counts as usual, but yaw and head yaw
     * count only when they differ from the boat's own turn by more than 1.5 degrees. In every
     * other case all three angles are compared plainly.
     */
    private boolean rotatedForActivity(Player player, ObservedPlayerState state) {
        if (this.isBoatPassenger(player) && state.boatPassenger) {
            float pitchDelta = Math.abs(player.getXRot() - state.pitch);
            if (pitchDelta > ROTATION_EPSILON) {
                return true;
            }

            // Yaw that merely follows the boat's turning does not count as the player's own rotation.
            float boatYawDelta = Mth.wrapDegrees(this.vehicleYaw(player) - state.vehicleYaw);
            float yawDelta = Mth.wrapDegrees(player.getYRot() - state.yaw);
            float headYawDelta = Mth.wrapDegrees(player.getYHeadRot() - state.headYaw);
            return this.isOwnPassengerYawDelta(yawDelta, boatYawDelta)
                    || this.isOwnPassengerYawDelta(headYawDelta, boatYawDelta);
        }

        return this.rotated(player.getYRot(), player.getXRot(), player.getYHeadRot(), state.yaw, state.pitch, state.headYaw);
    }

    /**
     * If the boat turns 10 degrees and the player 10.5, the difference of 0.5 means the player
     * follows the boat; a player turn of 13 differs by 3 and counts.
     */
    private boolean isOwnPassengerYawDelta(float actualYawDelta, float vehicleYawDelta) {
        return Math.abs(actualYawDelta) > ROTATION_EPSILON
                && Math.abs(Mth.wrapDegrees(actualYawDelta - vehicleYawDelta)) > VEHICLE_ROTATION_MATCH_EPSILON;
    }

    /**
     * Falls back to the player's own yaw when the player is not riding.
     */
    private float vehicleYaw(Player player) {
        return player.getVehicle() == null ? player.getYRot() : player.getVehicle().getYRot();
    }

    /**
     * Matches by the vehicle class's simple name containing Boat; the minecart check below works
     * the same way.
     */
    private boolean isBoatPassenger(Player player) {
        return player.getVehicle() != null && player.getVehicle().getClass().getSimpleName().contains("Boat");
    }

    private boolean isMinecartPassenger(Player player) {
        return player.getVehicle() != null && player.getVehicle().getClass().getSimpleName().contains("Minecart");
    }

    private boolean isSitOrLayPose(Player player) {
        Pose pose = player.getPose();
        return pose == Pose.SITTING || pose == Pose.SLEEPING;
    }

    // Single-digit slots hold observed ticks, repeated-digit slots hold manual ticks.
    private void updateIndicatorTick(boolean activity, boolean local, int slot) {
        if (activity && local) {
            switch (slot) {
                case 2 -> this.indicatorTwoObservedTick = this.tickCounter;
                case 3 -> this.indicatorThreeObservedTick = this.tickCounter;
                case 4 -> this.indicatorFourObservedTick = this.tickCounter;
                case 11 -> this.indicatorOneManualTick = this.tickCounter;
                case 22 -> this.indicatorTwoManualTick = this.tickCounter;
                case 33 -> this.indicatorThreeManualTick = this.tickCounter;
                case 44 -> this.indicatorFourManualTick = this.tickCounter;
                default -> {
                }
            }
        }
    }

    /**
     * Adds a space before the unit only when text already precedes it, and skips zero values.
     */
    private static void appendUnit(StringBuilder builder, long value, String suffix) {
        if (value <= 0L) {
            return;
        }
        if (!builder.isEmpty()) {
            builder.append(' ');
        }
        builder.append(value).append(suffix);
    }

    /**
     * Per-player snapshot and windows. Every UntilTick field is an inclusive tickCounter deadline,
     * open while tickCounter is at or below it, and 0 means closed.
     */
    private static final class ObservedPlayerState {
        private boolean snapshotReady;
        private long lastSeenTick;
        /**
         * Idle time is derived from this field each tick, as tickCounter minus it.
         */
        private long lastActivityTick;
        private long idleTicks;
        /**
         * While open, measured motion is treated as caused by something other than the player.
         */
        private long suppressedUntilTick;
        private long nonResettingDamageUntilTick;
        private long nonResettingDamageMovementUntilTick;
        private long damageForcedMovementUntilTick;
        private long damageCarryoverMovementLastTick;
        private long passiveVerticalMovementUntilTick;
        private long levitationEffectUntilTick;
        private long fluidMovementUntilTick;
        private long vehicleMovementUntilTick;
        private long recentVoluntaryMovementUntilTick;
        private long recentVoluntaryIntentUntilTick;
        private double x;
        private double y;
        private double z;
        private float yaw;
        private float pitch;
        private float headYaw;
        private float bodyYaw;
        private boolean crouching;
        private boolean onGround;
        private boolean boatPassenger;
        private boolean minecartPassenger;
        private boolean sitOrLayPose;
        private float vehicleYaw;
        private float health;
        private float absorption;
        private ItemStack mainHandStack = ItemStack.EMPTY;
        private ItemStack offhandStack = ItemStack.EMPTY;
        private boolean swinging;
        private boolean usingItem;
        private boolean damageCarryoverMovement;
        /**
         * A jump remembered after damage, with jumpStartY as its starting height.
         */
        private boolean jumpCandidate;
        private double jumpStartY;
    }
}
