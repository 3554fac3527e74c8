/*
 * Turns a bitmap into a black-and-white edge mask by running a TensorFlow Lite model at a fixed
 * 256x256 size. The model and its reusable buffers live in one static EdgeModel shared by all
 * detectors, so detectEdges locks on it while it fills the input, runs the interpreter and reads
 * the output. The mask is scaled back to the source size; when no model is loaded, the source
 * bitmap comes back unchanged.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

public final class EdgeDetector {
    /**
     * Static, so each new EdgeDetector replaces the model for every instance; if loading fails, it
     * keeps its previous value, possibly null.
     */
    public static EdgeModel model;
    public EdgeDetector(Context context){
        try {
            model=new EdgeModel(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public final Bitmap detectEdges(Bitmap bitmap){
        if(bitmap==null){
            throw new IllegalArgumentException("srcBmp cannot be null");
        }
        EdgeModel edgeModel=model;
        if(edgeModel!=null){
            Bitmap edgedBitmap;
            synchronized (edgeModel) {
                edgedBitmap=null;
                edgeModel.inputBuffer.clear();
                edgeModel.outputBuffer.clear();

                int pR=256;
                int pD=256;
                // Unfiltered scaling to the model's fixed input size; the aspect ratio is not
                // kept.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, pR, pD, false);
                if (edgeModel.inputBuffer != null) {
                    // pack the RGB channels of every pixel as floats
                    scaledBitmap.getPixels(edgeModel.pixels, 0, pR, 0, 0, pR, pD);

                    int pixel = 0;
                    edgeModel.inputBuffer.rewind();
                    for (int i = 0; i < pR; ++i) {
                        for (int j = 0; j < pD; ++j) {
                            final int val = edgeModel.pixels[pixel++];
                            // Channels go in as raw 0 to 255 floats in R, G, B order, and pixels
                            // in row-major order because the pixel index only moves forward.
                            edgeModel.inputBuffer.putFloat((((val >> 16) & 0xFF)));
                            edgeModel.inputBuffer.putFloat((((val >> 8) & 0xFF)));
                            edgeModel.inputBuffer.putFloat((((val) & 0xFF)));
                        }
                    }
                }

                edgeModel.interpreter.run(edgeModel.inputBuffer, edgeModel.outputBuffer);

                if (edgeModel.outputBuffer != null) {
                    edgeModel.outputBuffer.rewind();

                    edgedBitmap = Bitmap.createBitmap(pR, pD, Bitmap.Config.ARGB_8888);

                    int[] outputPixels = new int[pR * pD];

                    // threshold the edge output to a black and white mask
                    for (int i = 0; i < pR * pD; ++i) {
                        float output = edgeModel.outputBuffer.getFloat();
                        // Scores above 0.2 become white: 0.35 is white, while 0.2 itself is black.
                        if (output > 0.2) {
                            outputPixels[i] = Color.WHITE;

                        } else {
                            outputPixels[i] = Color.BLACK;
                        }
                    }

                    edgedBitmap.setPixels(outputPixels, 0, pR, 0, 0, pR, pD);
                }
            }
            if(edgedBitmap!=null)
                bitmap= Bitmap.createScaledBitmap(edgedBitmap,bitmap.getWidth(),bitmap.getHeight(),false);
        }
        return bitmap;
    }
}
