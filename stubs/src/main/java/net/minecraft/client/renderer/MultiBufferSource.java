// Stand-in for Minecraft's MultiBufferSource: instead of vertex buffers it collects each text drawn
// in the world with the world position of its anchor (the pose's origin plus the camera position).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class MultiBufferSource {
    private final Vec3 cameraPosition;
    private final List<String> labels = new ArrayList<>();

    public MultiBufferSource(Vec3 cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * The same text drawn again at the same place (a second render pass) is one label.
     */
    public void addText(Matrix4f pose, String text) {
        Vector3f origin = pose.getTranslation(new Vector3f());
        String label = String.format(Locale.ROOT, "label %.2f %.2f %.2f %s",
            origin.x + cameraPosition.x, origin.y + cameraPosition.y, origin.z + cameraPosition.z, text);
        if (!labels.contains(label)) {
            labels.add(label);
        }
    }

    public List<String> labels() {
        return labels;
    }
}
