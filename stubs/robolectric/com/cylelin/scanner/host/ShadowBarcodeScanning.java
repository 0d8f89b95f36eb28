// Stand-in for ML Kit's barcode scanner, whose native code runs on Android devices only: the client
// decodes QR and Data Matrix codes, the formats the app asks for, with ZXing from the InputImage
// (the media image's Y plane, or its bitmap) and answers ML Kit Barcode objects.
package com.cylelin.scanner.host;

import android.graphics.Bitmap;
import android.media.Image;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BarcodeScanning.class)
public class ShadowBarcodeScanning {

    /**
     * The options are ignored: this client always looks for QR and Data Matrix only, while ML
     * Kit's client detects the formats the options name.
     */
    @Implementation
    protected static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return Detectors.detector(BarcodeScanner.class, ShadowBarcodeScanning::scan);
    }

    private static List<Barcode> scan(InputImage input) {
        LuminanceSource source;
        Image image = input.getMediaImage();
        if (image != null) {
            Image.Plane y = image.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            source = new PlanarYUVLuminanceSource(bytes, y.getRowStride(), image.getHeight(), 0, 0,
                image.getWidth(), image.getHeight(), false);
        } else {
            Bitmap bitmap = input.getBitmapInternal();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), Map.of(
                DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX),
                DecodeHintType.TRY_HARDER, true));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.FORMAT_QR_CODE : Barcode.FORMAT_DATA_MATRIX;
        BarcodeSource decoded = Detectors.answering(BarcodeSource.class, method -> {
            switch (method) {
                case "getFormat": return format;
                case "getValueType": return Barcode.TYPE_TEXT;
                case "getRawValue": case "getDisplayValue": return result.getText();
                case "getRawBytes": return result.getRawBytes();
                default: return null;
            }
        });
        // At most one code per image is returned, and its value type is always text. ML Kit
        // instead returns every code it finds and reports a URL value as TYPE_URL.
        return Collections.singletonList(new Barcode(decoded));
    }
}
