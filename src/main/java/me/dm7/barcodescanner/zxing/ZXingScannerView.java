/*
 * Decodes barcodes from camera preview frames with a ZXing MultiFormatReader and hands each hit to
 * a ResultHandler on the main thread. initReader rebuilds the reader whenever the format list
 * changes, using the custom list if one was set and the default list otherwise. Each frame may be
 * rotated, then is cropped to the framing rectangle and decoded as is and then inverted; a miss
 * re-arms a one-shot preview callback for the next frame. A hit clears the handler and stops the
 * preview, so scanning waits until a handler is set and the preview resumed.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.DisplayUtils;

/**
 * This view can be used to implement scanners of various barcode formats.
 */
public class ZXingScannerView extends BarcodeScannerView {
    /**
     * While null, frames are ignored: onPreviewFrame checks it first, and the delivery runnable
     * clears it.
     */
    public ResultHandler resultHandler;
    public List<BarcodeFormat> A;
    public MultiFormatReader z;

    /**
     * Default list of 17 formats, used whenever no custom list has been set through setFormats.
     */
    public static final List<BarcodeFormat> C;
    static {
        C = new ArrayList<>();
        C.add(BarcodeFormat.AZTEC);
        C.add(BarcodeFormat.CODABAR);
        C.add(BarcodeFormat.CODE_39);
        C.add(BarcodeFormat.CODE_93);
        C.add(BarcodeFormat.CODE_128);
        C.add(BarcodeFormat.DATA_MATRIX);
        C.add(BarcodeFormat.EAN_8);
        C.add(BarcodeFormat.EAN_13);
        C.add(BarcodeFormat.ITF);
        C.add(BarcodeFormat.MAXICODE);
        C.add(BarcodeFormat.PDF_417);
        C.add(BarcodeFormat.QR_CODE);
        C.add(BarcodeFormat.RSS_14);
        C.add(BarcodeFormat.RSS_EXPANDED);
        C.add(BarcodeFormat.UPC_A);
        C.add(BarcodeFormat.UPC_E);
        C.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public ZXingScannerView(Context context) {
        super(context);
        initReader();
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReader();
    }

    /**
     * Unlike setResultHandler, this also resumes the camera preview.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        resumeCameraPreview();
    }

    /**
     * Hints are fixed when the reader is built, so a new format list takes effect only through a
     * fresh reader; setFormats calls this again for that reason.
     */
    public final void initReader() {
        Map hints = new EnumMap(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        z = new MultiFormatReader();
        z.setHints(hints);
    }

    public Collection<BarcodeFormat> getFormats() {
        if(A == null) {
            return C;
        }
        return A;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(resultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            if (DisplayUtils.getScreenOrientation(getContext()) == 1) {
                // swap width and height when the preview is rotated
                int rotationCount = getRotationCount();
                // An odd rotation count turns the frame a quarter turn, so a 1280x720 preview with
                // count 1 is decoded as 720 wide and 1280 high to match the rotated bytes.
                if (rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                data = getRotatedData(data, camera);
            }

            // Null when no framing rect is given or the crop does not fit the frame. Either
            // way nothing is decoded and the callback is re-armed.
            PlanarYUVLuminanceSource source = this.buildLuminanceSource(data, width, height);

            Result rawResult = null;
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = z.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } catch (NullPointerException npe) {
                } catch (ArrayIndexOutOfBoundsException aoe) {

                } finally {
                    // Runs after every attempt, whether it decodes, misses or throws, so the
                    // reader is reset before the inverted retry and before the next frame.
                    z.reset();
                }

                if (rawResult == null) {
                    // The second pass decodes the inverted luminance, so codes printed light on
                    // dark also get a chance.
                    InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source);
                    bitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult =  z.decodeWithState(bitmap);
                    } catch (NotFoundException e) {
                    } finally {
                        z.reset();
                    }
                }
            }

            final Result finalRawResult = rawResult;

            if (finalRawResult != null) {
                // Delivery is posted to the main looper, so the handler runs on the UI thread
                // whatever thread delivered the frame.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResultHandler tmpResultHandler = resultHandler;
                        // Clearing the handler before delivery hands each handler only one result. Later
                        // frames then return early until a handler is set again.
                        resultHandler = null;

                        stopCameraPreview();
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // A one-shot callback fires for a single frame, so each missed frame must register
                // it again to keep scanning.
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    /**
     * Replaces the format list and rebuilds the reader; passing null goes back to the default
     * list.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.A = formats;
        initReader();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data,int width,int height) {
        Rect rect = getFramingRectInPreview(width,height);
        if (rect == null) {
            return null;
        }
        // Go ahead and assume it's YUV rather than die.
        PlanarYUVLuminanceSource source = null;
        try {
            // The crop is given as an offset plus a size inside the width by height frame, and
            // false asks for no horizontal mirroring.
            source = new PlanarYUVLuminanceSource(
                    data,
                    width,
                    height,
                    rect.left,
                    rect.top,
                    rect.width(),
                    rect.height(),
                    false);
        } catch (Exception ex) {
        }

        return source;
    }

    public interface ResultHandler {
        public void handleResult(Result rawResult);
    }
}
