/*
 * Keeps a 4×4 color matrix that hue rotations and saturation changes are composed onto, and passes
 * it to the parent color-matrix filter. Each setter multiplies a new transform onto the current
 * matrix, so repeated calls build up; reset returns it to identity. multiplyMatrices is the shared
 * step: it writes B × A into the result through a temporary, so the result may be the same array
 * as an input. updateColorMatrix flattens the matrix, transposed, into a 16-float array and hands
 * it to setColorMatrix.
 */
package app.filter2;

import java.lang.reflect.Array;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

public class HueColorMatrixFilter extends GPUImageColorMatrixFilter {

    /**
     * Copied into matrix by reset; it is not changed anywhere in this class.
     */
    private float[][] identityMatrix = {
            {1.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 1.0f, 0.0f, 0.0f},
            {0.0f, 0.0f, 1.0f, 0.0f},
            {0.0f, 0.0f, 0.0f, 1.0f}};
    /**
     * Working matrix that every hue and saturation call multiplies onto; starts as identity.
     */
    private float[][] matrix = {
            {1.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 1.0f, 0.0f, 0.0f},
            {0.0f, 0.0f, 1.0f, 0.0f},
            {0.0f, 0.0f, 0.0f, 1.0f}};
    private float[] colorMatrixArray = new float[16];
    /**
     * Written by extractOffsets and read right after it in applyHueRotation to get the two shift
     * factors.
     */
    private float offsetX;
    private float offsetY;
    private float offsetZ;

    private float hue = 0.0f;
    private float saturation = 1.0f;
    private float scale = 1.0f;

    public HueColorMatrixFilter() {
    }

    /**
     * Builds one hue rotation in transMatrix and then multiplies it onto the given matrix.
     * Rotations about x and y turn the grey axis onto z, a shift keeps the luminance weights
     * fixed, the z rotation turns hue, and the shift and rotations are undone in reverse order.
     * With degrees = 0, sin is 0 and cos is 1, so the z step is identity, each shift cancels its
     * inverse and the result is identity up to float rounding.
     */
    private void applyHueRotation(float[][] matrix, float degrees) {
        float[][] transMatrix = {
                {1.0f, 0.0f, 0.0f, 0.0f},
                {0.0f, 1.0f, 0.0f, 0.0f},
                {0.0f, 0.0f, 1.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 1.0f}
        };

        // Rotate the grey vector onto the z axis
        float xMag = 1.0f / (float) Math.sqrt(2.0);
        // Both arguments are 1/√2, about 0.7071, which is a 45° turn about x.
        applyRotationX(transMatrix, xMag, xMag);

        float sqrt3 = (float) Math.sqrt(3.0);
        float ySin = -1.0f / sqrt3;
        // ySin is −1/√3, about −0.577, and yCos is √2/√3, about 0.816; their squares add up to 1,
        // as a rotation needs.
        float yCos = (float) Math.sqrt(2.0) / sqrt3;
        applyRotationY(transMatrix, ySin, yCos);

        // Runs the standard luminance weights 0.3, 0.59 and 0.11 through the rotations so far.
        extractOffsets(transMatrix, 0.3f, 0.59f, 0.11f);

        float shiftX = this.offsetX / this.offsetZ;
        float shiftY = this.offsetY / this.offsetZ;
        // Dividing by offsetZ gives the shift that makes the rotated luminance vector lie on the z
        // axis, so the z rotation that follows leaves it unchanged.
        applyTranslation(transMatrix, shiftX, shiftY);

        double rad = degrees * Math.PI / 180;
        applyRotationZ(transMatrix, (float) Math.sin(rad), (float) Math.cos(rad));

        applyTranslation(transMatrix, -shiftX, -shiftY);

        // Rotate the grey vector back into place
        applyRotationY(transMatrix, -ySin, yCos);

        applyRotationX(transMatrix, -xMag, xMag);

        // Puts the new transform after the existing matrix, since the product written is matrix ×
        // transMatrix.
        multiplyMatrices(transMatrix, matrix, matrix);
    }

    /**
     * Computes result = matrixB × matrixA with 4×4 row-by-column products. Writing into temp first
     * and copying afterwards is what allows result to be the same array as matrixB, as every
     * caller in this class does.
     */
    private void multiplyMatrices(float[][] matrixA, float[][] matrixB, float[][] result) {
        int i;
        float[][] temp = (float[][]) Array.newInstance(Float.TYPE, 4, 4);
        for (i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                temp[i][j] = matrixB[i][0] * matrixA[0][j] + matrixB[i][1] * matrixA[1][j]
                        + matrixB[i][2] * matrixA[2][j] + matrixB[i][3] * matrixA[3][j];
            }
        }

        for (i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                result[i][j] = temp[i][j];
            }
        }
    }

    /**
     * With saturation 1, invertedSaturation is 0 and satMatrix is identity. With saturation 0, row
     * 0 is all 0.3, row 1 all 0.59 and row 2 all 0.11, so every output channel becomes 0.3r +
     * 0.59g + 0.11b, a grey value. The alpha row and column stay as in identity.
     */
    private void applySaturationMatrix(float[][] matrix, float saturation) {
        float[][] satMatrix = (float[][]) Array.newInstance(Float.TYPE, 4, 4);
        float invertedSaturation = 1.0f - saturation;
        float redValue = 0.3f * invertedSaturation;
        float greenValue = 0.59f * invertedSaturation;
        float blueValue = 0.11f * invertedSaturation;
        satMatrix[0][0] = redValue + saturation;
        satMatrix[0][1] = redValue;
        satMatrix[0][2] = redValue;
        satMatrix[0][3] = 0.0f;
        satMatrix[1][0] = greenValue;
        satMatrix[1][1] = greenValue + saturation;
        satMatrix[1][2] = greenValue;
        satMatrix[1][3] = 0.0f;
        satMatrix[2][0] = blueValue;
        satMatrix[2][1] = blueValue;
        satMatrix[2][2] = blueValue + saturation;
        satMatrix[2][3] = 0.0f;
        satMatrix[3][0] = 0.0f;
        satMatrix[3][1] = 0.0f;
        satMatrix[3][2] = 0.0f;
        satMatrix[3][3] = 1.0f;
        multiplyMatrices(satMatrix, matrix, matrix);
    }

    /**
     * Treats (rLumR, gLumR, bLumR, 1) as a row vector times the matrix and keeps the first three
     * results in the offset fields.
     */
    private void extractOffsets(float[][] matrix, float rLumR, float gLumR, float bLumR) {
        this.offsetX = (matrix[0][0] * rLumR) + (matrix[1][0] * gLumR) + (matrix[2][0] * bLumR) + matrix[3][0];
        this.offsetY = (matrix[0][1] * rLumR) + (matrix[1][1] * gLumR) + (matrix[2][1] * bLumR) + matrix[3][1];
        this.offsetZ = (matrix[0][2] * rLumR) + (matrix[1][2] * gLumR) + (matrix[2][2] * bLumR) + matrix[3][2];
    }

    /**
     * Both rotation helpers take sine and cosine directly instead of an angle, so callers can pass
     * exact values such as 1/√2.
     */
    private void applyRotationX(float[][] matrix, float sin, float cos) {
        float[][] rotation = (float[][]) Array.newInstance(Float.TYPE, 4, 4);
        rotation[0][0] = 1.0f;
        rotation[0][1] = 0.0f;
        rotation[0][2] = 0.0f;
        rotation[0][3] = 0.0f;
        rotation[1][0] = 0.0f;
        rotation[1][1] = cos;
        rotation[1][2] = sin;
        rotation[1][3] = 0.0f;
        rotation[2][0] = 0.0f;
        rotation[2][1] = -sin;
        rotation[2][2] = cos;
        rotation[2][3] = 0.0f;
        rotation[3][0] = 0.0f;
        rotation[3][1] = 0.0f;
        rotation[3][2] = 0.0f;
        rotation[3][3] = 1.0f;
        multiplyMatrices(rotation, matrix, matrix);
    }

    private void applyRotationY(float[][] matrix, float sin, float cos) {
        float[][] rotation = (float[][]) Array.newInstance(Float.TYPE, 4, 4);
        rotation[0][0] = cos;
        rotation[0][1] = 0.0f;
        rotation[0][2] = -sin;
        rotation[0][3] = 0.0f;
        rotation[1][0] = 0.0f;
        rotation[1][1] = 1.0f;
        rotation[1][2] = 0.0f;
        rotation[1][3] = 0.0f;
        rotation[2][0] = sin;
        rotation[2][1] = 0.0f;
        rotation[2][2] = cos;
        rotation[2][3] = 0.0f;
        rotation[3][0] = 0.0f;
        rotation[3][1] = 0.0f;
        rotation[3][2] = 0.0f;
        rotation[3][3] = 1.0f;
        multiplyMatrices(rotation, matrix, matrix);
    }

    private void applyRotationZ(float[][] matrix, float sin, float cos) {
        float[][] rotation = (float[][]) Array.newInstance(Float.TYPE, 4, 4);
        rotation[0][0] = cos;
        rotation[0][1] = sin;
        rotation[0][2] = 0.0f;
        rotation[0][3] = 0.0f;
        rotation[1][0] = -sin;
        rotation[1][1] = cos;
        rotation[1][2] = 0.0f;
        rotation[1][3] = 0.0f;
        rotation[2][0] = 0.0f;
        rotation[2][1] = 0.0f;
        rotation[2][2] = 1.0f;
        rotation[2][3] = 0.0f;
        rotation[3][0] = 0.0f;
        rotation[3][1] = 0.0f;
        rotation[3][2] = 0.0f;
        rotation[3][3] = 1.0f;
        multiplyMatrices(rotation, matrix, matrix);
    }

    /**
     * Despite the name, this adds x times the first component and y times the second component to
     * the third; the fourth row stays as in identity.
     */
    private void applyTranslation(float[][] matrix, float x, float y) {
        float[][] translation = (float[][]) Array.newInstance(Float.TYPE, 4, 4);
        translation[0][0] = 1.0f;
        translation[0][1] = 0.0f;
        translation[0][2] = x;
        translation[0][3] = 0.0f;
        translation[1][0] = 0.0f;
        translation[1][1] = 1.0f;
        translation[1][2] = y;
        translation[1][3] = 0.0f;
        translation[2][0] = 0.0f;
        translation[2][1] = 0.0f;
        translation[2][2] = 1.0f;
        translation[2][3] = 0.0f;
        translation[3][0] = 0.0f;
        translation[3][1] = 0.0f;
        translation[3][2] = 0.0f;
        translation[3][3] = 1.0f;
        multiplyMatrices(translation, matrix, matrix);
    }

    public void setSaturation2(float saturation) {
        this.saturation = saturation;
        // Composes onto the current matrix, so two calls with 0.5 give an effective saturation of
        // 0.25 unless reset is called in between.
        applySaturationMatrix(matrix, saturation);
        updateColorMatrix();
    }

    /**
     * Copies element by element, so matrix keeps its own array and never shares it with
     * identityMatrix.
     */
    public void reset() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                matrix[i][j] = identityMatrix[i][j];
            }
        }

        updateColorMatrix();
    }

    public void setHue2(float degrees) {
        this.hue = degrees;
        // Like saturation, rotations add up: two calls with 30 give about 60 degrees of hue shift
        // from identity.
        applyHueRotation(matrix, degrees);
        updateColorMatrix();
    }

    public void updateColorMatrix() {
        int index = 0;
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Transposes while flattening: index r*4 + c gets matrix[c][r], so each group of
                // four in the flat array is one column of matrix.
                colorMatrixArray[index++] = matrix[c][r];
            }
        }

        setColorMatrix(colorMatrixArray);
    }

    public HueColorMatrixFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
