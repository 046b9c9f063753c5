/*
 * Finds the edges of a document in a bitmap with the imaging engine, then either crops to them or
 * hands back the corner points. detect opens an imaging API and an image of the bitmap and passes
 * both to detectAndCrop. It closes the image first and the API second, whether or not an error
 * occurs, as try-with-resources would.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mitavik.mobile.rtr.Engine;
import com.mitavik.mobile.rtr.IImagingCoreAPI;

public final class DocumentBoundaryDetector {
  public static final fva<Bitmap, Point[]> detectAndCrop(Bitmap bitmap, IImagingCoreAPI.Image image, IImagingCoreAPI coreApi, DetectionSettings settings) {
    IImagingCoreAPI.DetectDocumentBoundaryOperation boundaryOperation = coreApi.createDetectDocumentBoundaryOperation();
    boundaryOperation.DocumentWidth = settings.getDocumentSize().getWidth();
    boundaryOperation.DocumentHeight = settings.getDocumentSize().getHeight();
    boundaryOperation.apply(image);
    Point[] boundary = boundaryOperation.DocumentBoundary;
    // Cropping runs only when it is enabled and a boundary was found. The result is then the
    // cropped bitmap with no points; otherwise it is the untouched bitmap with the converted
    // boundary.
    if (settings.isCropEnabled() && boundary != null) {
      IImagingCoreAPI.CropOperation cropOperation = coreApi.createCropOperation();
      cropOperation.DocumentBoundary = boundary;
      // With an unspecified document size the crop's width and height are left unset; otherwise
      // the crop gets the size the detection ran with.
      if (!txa.throw_(settings.getDocumentSize(), DocumentSize.Unspecified.INSTANCE)) {
        cropOperation.DocumentWidth = boundaryOperation.DocumentWidth;
        cropOperation.DocumentHeight = boundaryOperation.DocumentHeight;
      }

      cropOperation.apply(image);
      // toBitmap is read after the crop was applied to the same image, so it returns the cropped
      // pixels.
      return new fva<>(image.toBitmap(), null);
    } else {
      Point[] points = PointsConverter.INSTANCE.convert(boundary);
      return new fva<>(bitmap, points);
    }
  }

  public static final fva<Bitmap, Point[]> detect(Engine engine, Bitmap bitmap, DetectionSettings settings) {
    try {
      txa.byte_(engine, "engine");
      txa.byte_(bitmap, "bitmap");
      txa.byte_(settings, "settings");
      IImagingCoreAPI coreApi = engine.createImagingCoreAPI();
      fva<Bitmap, Point[]> result;
      try {
        IImagingCoreAPI.Image image = coreApi.loadImage(bitmap);
        try {
          result = detectAndCrop(bitmap, image, coreApi, settings);
        } catch (Throwable error) {
          if (image != null) {
            try {
              image.close();
            } catch (Throwable closeError) {
              error.addSuppressed(closeError);
            }
          }
          throw error;
        }
        // on success a failure to close is ignored
        if (image != null) {
          try {
            image.close();
          } catch (Throwable ignored) {
          }
        }
      } catch (Throwable error) {
        // This also catches errors from loadImage and from closing the image, so the API is closed
        // on every failing path.
        if (coreApi != null) {
          try {
            coreApi.close();
          } catch (Throwable closeError) {
            error.addSuppressed(closeError);
          }
        }
        throw error;
      }
      if (coreApi != null) {
        try {
          coreApi.close();
        } catch (Throwable ignored) {
        }
      }
      return result;
    } catch (Throwable undeclared) {
      // The original throwable, checked or not, leaves unchanged and unwrapped.
      throw rethrow(undeclared);
    }
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
