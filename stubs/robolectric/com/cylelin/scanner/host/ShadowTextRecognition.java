// Stand-in for ML Kit's text recognizer, whose native code runs on Android devices only: the client
// hands the InputImage's bitmap to Debian's tesseract (Serbian Cyrillic and English) and answers
// its text as ML Kit's Text.
package com.cylelin.scanner.host;

import android.graphics.Bitmap;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextRecognition.class)
public class ShadowTextRecognition {

    /**
     * The options are ignored in this stub, unlike ML Kit, where they choose the script model.
     */
    @Implementation
    protected static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return Detectors.detector(TextRecognizer.class, ShadowTextRecognition::recognize);
    }

    private static Text recognize(InputImage input) {
        try {
            File png = File.createTempFile("ocr", ".png");
            try {
                try (FileOutputStream out = new FileOutputStream(png)) {
                    input.getBitmapInternal().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "srp+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() != 0) throw new IOException("tesseract could not read the image");
                // Unlike ML Kit's result, this Text holds no text blocks, only the whole string.
                return new Text(text.trim(), Collections.emptyList());
            } finally {
                png.delete();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
