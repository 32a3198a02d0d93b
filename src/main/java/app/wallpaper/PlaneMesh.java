/*
 * Builds a flat rectangle centred on the origin in the z=0 plane, sized from the width and height
 * arguments, and wraps its corner positions, normals and texture coordinates in FloatBuffers via
 * ImageUtils.toFloatBuffer. The sprite case creates a front face and a back face, and every other
 * case creates only the front face. The remaining public fields are per-instance state that the
 * constructor leaves at their defaults.
 */
package app.wallpaper;

import java.nio.FloatBuffer;

public final class PlaneMesh {
    public float alpha;
    public float angleY;
    public long bufferFlags;
    public int lifeTime;
    public float colorR;
    public float angleX;
    public int indexCount;
    public int fadeInTime;
    public float[][] normals;
    public FloatBuffer[] normalBuffers;
    public float colorB;
    public float opacity;
    public float red;
    public float[][] texCoords;
    public FloatBuffer[] texCoordBuffers;
    public float[][] vertices;
    public FloatBuffer[] vertexBuffers;
    public float angleZ, maxU, minV, maxV;
    public int mirrored;
    public long birthTime;
    public float colorG;
    public long timestamp;
    public int textureIndex;
    public float sizeX, sizeY, x;
    public float y, z, scaleZ;
    public float translateX, translateY, translateZ;
    public int holdUntil;
    public float rotationDirection;

    /**
     * Each corner sits at plus or minus a tenth of the width and height, so 100 by 50 gives
     * corners at (±10, ±5, 0). Each face has four vertices with three position floats, three
     * normal floats and two texture floats apiece.
     */
    public PlaneMesh(int width, int height, boolean isSprite) {
        if (isSprite) {
            vertices = new float[2][];
            float[] vert0 = {(width * 0.1f), (height * 0.1f), 0.0f, (width * -0.1f), (height * 0.1f), 0.0f, (width * -0.1f), (height * -0.1f), 0.0f, (width * 0.1f), (height * -0.1f), 0.0f};
            vertices[0] = vert0;
            // Back face: same quad mirrored vertically, facing -Z
            vertices[1] = new float[]{(width * 0.1f), (height * -0.1f), 0.0f, (width * -0.1f), (height * -0.1f), 0.0f, (width * -0.1f), (height * 0.1f), 0.0f, (width * 0.1f), (height * 0.1f), 0.0f};
            normals = new float[][]{new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f}, new float[]{0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -1.0f}};
            // Comparing corners at the same position, the back face keeps each front v and uses 1
            // minus the front u, so its texture is mirrored horizontally. For example, the (+x,
            // -y) corner gets (1, 1) on the front and (0, 1) on the back.
            this.texCoords = new float[][]{new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f}, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f}};
            this.vertexBuffers = new FloatBuffer[2];
            this.normalBuffers = new FloatBuffer[2];
            this.texCoordBuffers = new FloatBuffer[2];
            // The same index i selects the position, normal and texture buffers of one face.
            for (int i = 0; i < 2; i++) {
                this.vertexBuffers[i] = ImageUtils.toFloatBuffer(this.vertices[i]);
                this.normalBuffers[i] = ImageUtils.toFloatBuffer(this.normals[i]);
                this.texCoordBuffers[i] = ImageUtils.toFloatBuffer(this.texCoords[i]);
            }
            // Without this return, the single-face setup below would replace all three two-face
            // arrays.
            return;
        }
        this.vertices = new float[1][];
        float[] vert02 = {(width * 0.1f), (height * 0.1f), 0.0f, (width * -0.1f), (height * 0.1f), 0.0f, (width * -0.1f), (height * -0.1f), 0.0f, (width * 0.1f), (height * -0.1f), 0.0f};
        this.vertices[0] = vert02;
        this.normals = new float[][]{new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f}};
        this.texCoords = new float[][]{new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f}};
        this.vertexBuffers = new FloatBuffer[1];
        this.normalBuffers = new FloatBuffer[1];
        this.texCoordBuffers = new FloatBuffer[1];
        this.vertexBuffers[0] = ImageUtils.toFloatBuffer(this.vertices[0]);
        this.normalBuffers[0] = ImageUtils.toFloatBuffer(this.normals[0]);
        this.texCoordBuffers[0] = ImageUtils.toFloatBuffer(this.texCoords[0]);
    }
}
