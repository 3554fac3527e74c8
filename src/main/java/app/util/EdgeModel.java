/*
 * Loads a bundled TensorFlow Lite edge model from app assets by memory-mapping it, and allocates
 * the direct buffers and pixel array that EdgeDetector fills and reads on each 256x256 run.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.Interpreter;

public final class EdgeModel {
    public Interpreter interpreter;
    private static final int DIM_IMG_SIZE_X = 256;
    private static final int DIM_IMG_SIZE_Y = 256;
    private static final int DIM_PIXEL_SIZE = 3;
    /**
     * Scratch array for one 256x256 frame of packed ARGB ints.
     */
    public int[] pixels = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
    public ByteBuffer inputBuffer = null;

    public ByteBuffer outputBuffer = null;

    public EdgeModel(Context context) throws IOException {
        String modelPath = "";


        // With modelPath empty, the bundled asset path is used.
        if (TextUtils.isEmpty(modelPath))
            modelPath = "models/tinyscanner_hed_lite_model_quantize.tflite";


        AssetFileDescriptor fileDescriptor = context.getAssets().openFd(modelPath);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        // Maps only the asset's slice of the underlying file, read-only, from its start offset for
        // its declared length.
        MappedByteBuffer bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        Interpreter.Options options = new Interpreter.Options();
        interpreter = new Interpreter(bb, options);
        // The input holds 256 x 256 x 3 floats of 4 bytes, which is 786432 bytes; the output holds
        // one float per pixel, 262144 bytes.
        inputBuffer = ByteBuffer.allocateDirect(1 * DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y
                * DIM_PIXEL_SIZE * 4);
        // Native byte order matches what the interpreter reads and writes.
        inputBuffer.order(ByteOrder.nativeOrder());

        outputBuffer = ByteBuffer.allocateDirect(1 * DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y
                * 1 * 4);
        outputBuffer.order(ByteOrder.nativeOrder());
    }
}
