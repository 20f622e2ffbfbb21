package com.evnonex.photoeditorformen.util;

import android.graphics.Bitmap;

/**
 * A square convolution kernel with its divisor (Factor) and the value added after dividing
 * (Offset), applied to a bitmap's colour channels.
 */
public class ConvolutionMatrix {

    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void applyConfig(double[][] config) {
        for (int y = 0; y < config.length; y++) {
            System.arraycopy(config[y], 0, Matrix[y], 0, config[y].length);
        }
    }

    /**
     * Returns a new bitmap where each pixel is the kernel's weighted sum of its 3x3 neighbours
     * divided by Factor plus Offset, clamped to 0..255 per channel. Edge pixels reuse the nearest
     * row or column; alpha is kept.
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double r = 0, g = 0, b = 0;
                for (int i = 0; i < 3; i++) {
                    int row = Math.min(height - 1, Math.max(0, y + i - 1)) * width;
                    for (int j = 0; j < 3; j++) {
                        int pixel = in[row + Math.min(width - 1, Math.max(0, x + j - 1))];
                        double weight = matrix.Matrix[i][j];
                        r += ((pixel >> 16) & 0xff) * weight;
                        g += ((pixel >> 8) & 0xff) * weight;
                        b += (pixel & 0xff) * weight;
                    }
                }
                out[y * width + x] = (in[y * width + x] & 0xff000000)
                        | (channel(r, matrix) << 16) | (channel(g, matrix) << 8) | channel(b, matrix);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static int channel(double sum, ConvolutionMatrix matrix) {
        return (int) Math.min(255, Math.max(0, sum / matrix.Factor + matrix.Offset));
    }
}
