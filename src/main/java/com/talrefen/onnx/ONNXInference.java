/*
 * Chooses, locates and runs the ONNX models for background removal, face detection and inpainting,
 * caching one Inference per role. getModelPath maps a type to a file name and returns either the
 * downloader's file or a copy of a bundled asset in external app storage. process loads a session
 * when the type changed or none is loaded, scales the input to the model size, runs enhance and
 * hands the output to the callback. inferenceType and the input size are instance state that
 * detectFaces, inpaint and loadSession overwrite.
 */
package com.talrefen.onnx;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.talrefen.onnx.application.OnnxApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listeners.DownloadListener;
import listeners.RemovalCallback;

public class ONNXInference {
    // served by the app's backend (UrlConstants), like its other media
    public static String MODEL_BASE_URL = com.lanmero.constants.UrlConstants.BASE_URL + "model/";
    private Inference portraitInference;
    private Inference objectInference;
    /**
     * Path that objectInference was built from; a different path forces a new session.
     */
    private String objectModelPath;
    private Inference lamaInference;
    private int inputWidth = 512;
    private int inputHeight = 512;
    private Context context;
    /**
     * Filled by loadSession; process adds the inference time.
     */
    private InferenceStats resultInfo;
    private InferenceType inferenceType;
    /**
     * Chooses the object model: 0 gives object512.ort at 512, 1 gives object1024.ort at 1024, and
     * any other value, such as the 2 set here, gives object.ort at 320.
     */
    private int objectSize;

    public ONNXInference(Context context){
        this.context = context;
        portraitInference = null;
        objectInference = null;
        objectSize = 2;
    }

    public static enum InferenceType {
        PORTRAIT,
        OBJECT,
        SKY,
        FACEDETECTION,
        LAMA,
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The portrait session is built once and reused for any path. Every other type shares
     * objectInference, which is rebuilt when the path changes. A fresh InferenceStats then records
     * the input size, load time, type and path.
     */
    private void loadSession(String path, InferenceType inferenceType) {

        long currentTime = System.currentTimeMillis();
        this.inferenceType = inferenceType;

        if(isPortrait()){
            if(portraitInference == null){
                portraitInference = new Inference(context, path,true);
            }
        }else{
            if(objectInference == null || !path.equals(objectModelPath)){
                objectInference = new Inference(context, path,false);
                objectModelPath = path;
            }
        }


        updateInputSize();
        InferenceStats info = this.resultInfo = new InferenceStats();
        info.inputHeight = inputHeight;
        info.inputWidth = inputWidth;
        info.loadTimeMs = System.currentTimeMillis() - currentTime;
        info.inferenceType = inferenceType;
        info.modelPath = path;

    }

    private String getModelFileName( InferenceType inferenceType){
        switch (inferenceType){
            case PORTRAIT:
                return "portrait.ort";

            case SKY:
                return "sky.ort";

            case OBJECT:
                if (objectSize == 0) {
                    return "object512.ort";
                } else if (objectSize == 1) {
                    return "object1024.ort";
                } else {
                    return "object.ort";
                }
            case FACEDETECTION:
                return "face.ort";

            case LAMA:
                return "lamaquant.ort";

        }
        return null;
    }
    /**
     * For example, FACEDETECTION gives 320 wide by 240 high, and OBJECT with objectSize 2 gives
     * 320x320.
     */
    private void updateInputSize(){
        switch (inferenceType){
            case PORTRAIT:
            case SKY:
            case LAMA:
                inputHeight = 512;
                inputWidth = 512;
                break;
            case OBJECT:
                if (objectSize == 0) {
                    inputHeight = inputWidth = 512;
                } else if (objectSize == 1) {
                    inputHeight = inputWidth = 1024;
                } else {
                    inputHeight = inputWidth = 320;
                }
                break;
            case FACEDETECTION:
                inputWidth = 320;
                inputHeight = 240;
                break;
        }
    }

    /**
     * Overwrites the shared type with FACEDETECTION, so a later process call sees a changed type
     * and reloads before it runs.
     */
    public boolean detectFaces(Bitmap bitmap){
        inferenceType = InferenceType.FACEDETECTION;
        updateInputSize();

        Bitmap resized = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);

        return Inference.containsFaces(context, resized, getModelPath(inferenceType));
    }

    /**
     * The context must be the OnnxApplication; BackgroundImageProcessor passes the application
     * context. A download starts only when the file is missing, and the path is returned without
     * waiting for it to finish.
     */
    public String ensureModel(InferenceType type , DownloadListener listener ){
        String modelFileName = getModelFileName(type);
        //check if not already downloaded
        File modelFile = ((OnnxApplication)context).getModelDownloader().getModelFile(modelFileName);

        if(!modelFile.exists()){

            listener.onStart();
            ((OnnxApplication)context).getModelDownloader().download(MODEL_BASE_URL + modelFileName, modelFile.getPath(), listener);

        }
        return modelFile.getPath();
    }

    /**
     * Scales both image and mask to 512x512 and builds the LAMA session on first use; the result
     * is 512x512 and is resized back by the caller.
     */
    public Bitmap inpaint(Bitmap image, Bitmap mask){
        inferenceType = InferenceType.LAMA;
        updateInputSize();

        Bitmap resizedImage = Bitmap.createScaledBitmap(image, inputWidth, inputHeight, true);
        Bitmap rMask = Bitmap.createScaledBitmap(mask, inputWidth, inputHeight, true);

        if(lamaInference == null){
            lamaInference = new Inference(context, getModelPath(inferenceType));
        }

        return lamaInference.inpaint(resizedImage, rMask);
    }
    public File getModelFile(InferenceType inferenceType) {
        String name = getModelFileName(inferenceType);
        return ((OnnxApplication) context).getModelDownloader().getModelFile(name);
    }

    /**
     * LAMA and the 1024 object model are read from the downloader's directory. Other models are
     * copied once from assets into external app storage; an existing file there is returned
     * without checking its contents.
     */
    public  String getModelPath(InferenceType inferenceType){
        String modelFileName = getModelFileName(inferenceType);

        // downloaded models are not bundled as assets
        if (inferenceType == InferenceType.LAMA || (inferenceType == InferenceType.OBJECT && objectSize == 1)) {
            return getModelFile(inferenceType).getPath();
        }

        AssetManager assetManager = context.getAssets();

        File internalFile = new File(context.getExternalFilesDir(null), modelFileName);

        if (!internalFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try{
                // Open the asset file
                in = assetManager.open(modelFileName);
                // Open or create the file in app-specific external storage
                 out = new FileOutputStream(internalFile);
                // Both streams are closed in finally whether or not the copy succeeds, and close
                // errors are ignored.
                copyStream(in, out);
            }catch(IOException ex){
                // Failures are logged and the partial file is removed; the path is returned either way.
                Log.e("tag", "Failed to copy asset file: " + modelFileName, ex);
                internalFile.delete();
            }finally {
                if(in != null ){
                    try{
                        in.close();
                    }catch(IOException e){

                    }
                }
                if(out != null ){
                    try{
                        out.close();
                    }catch(IOException e){

                    }
                }
            }

        }

        return internalFile.getAbsolutePath();
    }

    /**
     * Runs synchronously on the caller's thread. For example, after detectFaces sets
     * FACEDETECTION, a PORTRAIT request reloads (the cached portrait session is kept) and resets
     * the input to 512x512 before scaling.
     */
    public void process(Bitmap bitmap, InferenceType type, RemovalCallback removalCallback ) {

        if (inferenceType != type || needsLoad()) {
            loadModel(type);
        }

        Bitmap resized = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);

        Bitmap resultBitmap;
        long start = System.currentTimeMillis();
        if (isPortrait()) {
            resultBitmap = portraitInference.enhance(resized);
        } else {
            resultBitmap = objectInference.enhance(resized);
        }
        resultInfo.inferenceTimeMs = System.currentTimeMillis() - start;
        removalCallback.onResult(resultBitmap);

    }

    private void loadModel(InferenceType inferenceType) {
        String path = getModelPath(inferenceType);
        loadSession(path , inferenceType);
    }

    /**
     * Checks the session for the current type: portraitInference for PORTRAIT, objectInference for
     * everything else.
     */
    private boolean needsLoad() {
        return isPortrait() ? portraitInference == null : objectInference == null;
    }
    private boolean isPortrait() {
        return inferenceType == InferenceType.PORTRAIT;
    }

}
