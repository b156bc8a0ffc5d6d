// Stand-in for Minecraft's CameraType: first person, or the camera behind the player.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    /**
     * Minecraft also has THIRD_PERSON_FRONT, so its cycle takes three steps.
     */
    THIRD_PERSON_BACK;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }

    public CameraType cycle() {
        return values()[(ordinal() + 1) % values().length];
    }
}
