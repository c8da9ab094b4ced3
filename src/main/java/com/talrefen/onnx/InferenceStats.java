package com.talrefen.onnx;

/**
 * What ONNXInference records about its loaded model: the input size, the model file and type, the
 * time the session took to load and the time of the last inference.
 */
public class InferenceStats {
    public int inputWidth;
    public int inputHeight;
    public long loadTimeMs;
    public long inferenceTimeMs;
    public ONNXInference.InferenceType inferenceType;
    public String modelPath;
}
