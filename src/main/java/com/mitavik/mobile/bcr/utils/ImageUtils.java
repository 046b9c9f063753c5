/*
 * Decodes, rotates, scales, converts and saves bitmaps. Loading goes through ImageLoader in two
 * passes over one BitmapDecoder: a bounds-only decode fills a shared BitmapFactory.Options, then a
 * BitmapOptionsConfigurator picks the sample size and pixel config, then a full decode returns the
 * bitmap. ImageUtils.loadImage turns load failures and cancellations into null.
 * SystemCameraResizer and PreviewCreator build on that load and fit the result inside a target
 * box, and ImageSaver writes files or compresses to JPEG.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;

public class ImageUtils {

	/**
	 * Maps a code to a turn: 1 is 90°, 2 is 180° and 3 is -90°, while 0 returns the input itself.
	 * Any other nonzero code leaves the matrix as identity but still goes through createBitmap.
	 */
	public static Bitmap rotation(Bitmap bmpOriginal, int toTransform) {
		if (toTransform != 0) {
			Matrix matrix = new Matrix();
			switch (toTransform) {
				case 1: {
					matrix.postRotate(90);
					break;
				}
				case 2: {
					matrix.postRotate(180);
					break;
				}
				case 3: {
					matrix.postRotate(-90);
					break;
				}
			}
			Bitmap transformedBitmap = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth(),
					bmpOriginal.getHeight(), matrix, true);
			return transformedBitmap;
		}
		return bmpOriginal;
	}

    /**
     * Returns rotated image
     *
     * @param path file path
     * @param bitmap image
     *
     * @return rotated image
     */
	public static Bitmap getRotatedBitmap(String path, Bitmap bitmap) {
		// Stays null, and is returned as null, when path is null or reading EXIF throws
		// IOException, so callers must handle a null result.
		Bitmap decodedBitmap = null;

		Matrix m = new Matrix();
		ExifInterface exif = null;
		try {
			if (path != null) {
				exif = new ExifInterface(path);
			}

			if (exif != null) {
				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				// Only the three plain rotations change the matrix; flipped, transposed or
				// undefined orientations leave it as identity.
				switch (rotation) {
					case (ExifInterface.ORIENTATION_ROTATE_90):
						m.preRotate(90);
						break;
					case (ExifInterface.ORIENTATION_ROTATE_180):
						m.preRotate(180);
						break;
					case (ExifInterface.ORIENTATION_ROTATE_270):
						m.preRotate(270);
						break;
				}

				// A 90 or 270 rotation swaps the width and height of the result.
				decodedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return decodedBitmap;
	}

    /**
     * Returns image bytes
     *
     * @param bitmap image
     *
     * @return image bytes
     */
	public static byte[] getData(Bitmap bitmap) {
		// JPEG at quality 85; a null bitmap gives null.
		return bitmap != null ? ImageSaver.getJpegBytes(bitmap, 85) : null;
	}

	/**
	 * Uses SmallBitmapOptionsConfigurator, so the result is RGB_565 and subsampled according to
	 * its pixel count.
	 */
	public static Bitmap loadImage(final Context context, final Uri uri) {
		return loadImage(new ImageLoader.FileBitmapDecoder(context.getContentResolver(), uri),
				new ImageLoader.SmallBitmapOptionsConfigurator());
	}

	/**
	 * Loads image using bitmap decoder and bitmap options configurator.
	 *
	 * @param decoder
	 *            specifies bitmap decoder
	 * @param optionsConfigurator
	 *            specifies bitmap options configurator
	 * @return loaded bitmap of image or null if loading was not performed
	 */
	public static Bitmap loadImage(ImageLoader.BitmapDecoder decoder,
			ImageLoader.BitmapOptionsConfigurator optionsConfigurator) {
		// A new loader per call, held only in a local, so its state lasts for this call alone.
		ImageLoader bitmapLoader = new ImageLoader();
		try {
			return bitmapLoader.loadImage(decoder, optionsConfigurator);
		} catch (CancellationException exception) {
			Logger.e("ImageUtils", "loadImage failed", exception);
		} catch (ImageLoaderException exception) {
			Logger.e("ImageUtils", "loadImage failed", exception);
		}

		// Reached after either exception; the cause is only logged.
		return null;
	}

	/**
	 * Converts bitmap to array of bytes.
	 *
	 * @param bitmap
	 *            Bitmap image.
	 *
	 * @return Array of bytes.
	 */
	public static byte[] toByteArray(Bitmap bitmap) {
		// Raw pixels in the bitmap's own config, for example 4 bytes per pixel for ARGB_8888 and 2
		// for RGB_565, with no width or height stored.
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		return buffer.array();
	}

	/**
	 * Converts array of ARGB-like byte sequence to RGB byte array.
	 *
	 * @param bitmap
	 *            ARGB-like byte sequence.
	 *
	 * @return Array of RGB bytes.
	 */
	public static byte[] convertARGBtoRGB(final byte[] bitmap) {
		final int stride = 4; // ARGB
		final int srcImgLen = bitmap.length;
		// Keeps 3 of every 4 bytes, so an 8-byte input gives 6 bytes.
		final byte[] res = new byte[srcImgLen * 3 / stride];

		// The limit stops before a group that would run past the end: for length 8 the limit is 5,
		// so srcIdx takes only 0 and 4.
		final int limit = srcImgLen - stride + 1;
		for (int srcIdx = 0, dstIdx = 0; srcIdx < limit; srcIdx += stride, dstIdx += 3) {
			// Copies the first three bytes of each group in order and drops the fourth.
			for (int comp = 0; comp < 3; ++comp) {
				res[dstIdx + comp] = bitmap[srcIdx + comp];
			}
		}

		return res;
	}

	public static final class ImageLoaderException extends Exception {

		public ImageLoaderException(String detailMessage) {
			super(detailMessage);
		}

		public ImageLoaderException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

    /**
     * Responsible for image loading
     */
	public static final class ImageLoader {

		/**
		 * Non-null only while loadImage runs, which is how cancelLoadImage reaches the decode in
		 * progress.
		 */
		private BitmapFactory.Options _options = null;
		private BitmapDecoder _bitmapDecoder;
		private BitmapOptionsConfigurator _optionsConfigurator;

		/**
		 * Cancels current image loading.
		 */
		public void cancelLoadImage() {
			Logger.v("ImageUtils.ImageLoader", "cancelLoadImage()");

			// Read once into a local, so the null check and requestCancelDecode act on the same
			// object even if loadImage clears the field in between.
			final BitmapFactory.Options options = _options;
			if (options != null) {
				options.requestCancelDecode();
				Logger.d("ImageUtils.ImageLoader", "requestCancelDecode() called");
			}
		}

		/**
		 * Loads image using bitmap decoder and bitmap options configurator.
		 *
		 * @param decoder
		 *            specifies bitmap decoder
		 * @param optionsConfigurator
		 *            specifies bitmap options configurator
		 * @return loaded bitmap of image
		 */
		public Bitmap loadImage(BitmapDecoder decoder, BitmapOptionsConfigurator optionsConfigurator)
				throws ImageLoaderException, CancellationException {
			_bitmapDecoder = decoder;
			_optionsConfigurator = optionsConfigurator;
			// A new Options per load, so a cancel request from an earlier load does not carry
			// over.
			_options = new BitmapFactory.Options();
			try {
				determineDecodeOptions();
				return loadImage();
			} finally {
				// Cleared on success and on failure, so a cancelLoadImage call after the load has
				// ended does nothing.
				_options = null;
			}
		}

		private void determineDecodeOptions() throws ImageLoaderException, CancellationException {
			Logger.v("ImageUtils.ImageLoader", "determineDecodeOptions()");

			boolean isDecodeOptionsSucceeded = decodeAndConfigureOptions();

			if (!isDecodeOptionsSucceeded) {
				// mCancel is set by requestCancelDecode, so a failure after a cancel request
				// surfaces as CancellationException rather than as ImageLoaderException.
				if (_options.mCancel) {
					throw new CancellationException("Loading image cancelled");
				}
				throw new ImageLoaderException("Failed to determine decode options");

			}

			Logger.d("ImageUtils.ImageLoader",
					String.format("Decode options: %dx%d, %s, sample size %d",
							_options.outWidth, _options.outHeight, _options.outMimeType, _options.inSampleSize));
		}

		private boolean decodeAndConfigureOptions() throws ImageLoaderException {
			_options.inJustDecodeBounds = true;
			// The return value is ignored because with inJustDecodeBounds only outWidth, outHeight
			// and outMimeType are filled. The configurator must clear the flag, or the second pass
			// yields no pixels.
			_bitmapDecoder.decode(_options);
			return _optionsConfigurator.configure(_options);
		}

		private Bitmap loadImage() throws ImageLoaderException, CancellationException {
			Logger.v("ImageUtils.ImageLoader", "loadImage()");

			// The second decode uses the configured options, so the decoder must be able to read
			// its source again from the start.
			Bitmap loadedBitmap = _bitmapDecoder.decode(_options);
			if (loadedBitmap == null){

				if (_options.mCancel) {
					throw new CancellationException("Loading image cancelled");
				}
				throw new ImageLoaderException("Failed to load image");
			}

			Logger.d("ImageUtils.ImageLoader", "Image loaded successfully");

			return loadedBitmap;
		}

		public static class BcrBitmapOptionsConfigurator implements BitmapOptionsConfigurator {

			Bitmap.Config config;

			public BcrBitmapOptionsConfigurator(Bitmap.Config config) {
				this.config = config;
			}

			@Override
			public boolean configure(BitmapFactory.Options options) throws ImageLoaderException {
				// A null config throws instead of returning false, so callers get
				// ImageLoaderException without the cancel check.
				if (config == null) {
					throw new ImageLoaderException("Invalid configure");
				}

				final int maxSize = Math.max(options.outWidth, options.outHeight);
				final int minSize = Math.min(options.outWidth, options.outHeight);
				// A zero or negative size means the bounds pass did not read the image; returning
				// false makes determineDecodeOptions throw.
				if (maxSize <= 0 || minSize <= 0){
					return false;
				}

				final float WIDTH_IN_INCHES = 3.543307f;
				final float HEIGHT_IN_INCHES = 1.968504f;

				// The longer side is divided by the larger inch constant and the shorter side by
				// the smaller one, and the lower of the two dots-per-inch values is used.
				final float maxDPI = maxSize / WIDTH_IN_INCHES;
				final float minDPI = minSize / HEIGHT_IN_INCHES;
				final float averageDPI = Math.min(maxDPI, minDPI);

				final boolean isRgb565Config = config == Bitmap.Config.RGB_565;

				// Example: 3000×1700 gives maxDPI ≈ 846.7 and minDPI ≈ 863.6, so averageDPI is
				// 846.7 and (846.7 + 50) / 390 ≈ 2.30, truncated to 2. A result of 0 or 1 means no
				// subsampling for BitmapFactory.
				options.inSampleSize = (int)((averageDPI + 50.f) / 390.f);

				final long maxMemory = Runtime.getRuntime().maxMemory();
				// Bytes a full-size decode would take, at 2 per pixel for RGB_565 and 4 otherwise;
				// 3000×1700×4 is 20,400,000.
				final long ourMemory = options.outWidth * options.outHeight * (isRgb565Config ? 2 : 4);
				final long memoryLimit = 17651712L;
				// Only when the heap cap is below 17651712 bytes are images needing more than 9
				// MiB decoded at half size or less.
				if (maxMemory < memoryLimit && ourMemory > 9 * 1024 * 1024) {
					options.inSampleSize = Math.max(options.inSampleSize, 2);
				}

				// Clearing the bounds-only flag lets the next decode return pixels.
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = config;

				return true;
			}
		}

		public static class SmallBitmapOptionsConfigurator implements BitmapOptionsConfigurator {

			private static final double IMAGE_PIXELS_COUNT_LIMIT = 3000000;

			@Override
			public boolean configure(BitmapFactory.Options options) {
				final int maxSize = Math.max(options.outWidth, options.outHeight);
				final int minSize = Math.min(options.outWidth, options.outHeight);
				if (maxSize <= 0 || minSize <= 0){
					return false;
				}

				final long imagePixelsCount = options.outHeight * options.outWidth;
				// Example: 4000×3000 is 12,000,000 pixels, a factor of 4 with root 2, so
				// inSampleSize is 2; 1000×1000 gives a factor of 0.33 and a sample size of 1.
				final double imagePixelsCountFactor = imagePixelsCount / IMAGE_PIXELS_COUNT_LIMIT;
				options.inSampleSize = (int)Math.ceil(Math.sqrt(imagePixelsCountFactor));
				options.inJustDecodeBounds = false;
				// RGB_565 uses 2 bytes per pixel and stores no alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				return true;
			}
		}

		public static class FileBitmapDecoder implements BitmapDecoder {

			private final ContentResolver _contentResolver;
			private final Uri _uri;

			public FileBitmapDecoder(ContentResolver contentResolver, Uri uri) {
				_contentResolver = contentResolver;
				_uri = uri;
			}

			@Override
			public Bitmap decode(BitmapFactory.Options options) throws ImageLoaderException {
				InputStream stream = null;
				try {
					final String uri = _uri.toString();
					// A new stream is opened on every decode call, as the two-pass load needs, and
					// it is closed in finally.
					stream = _contentResolver.openInputStream(Uri.parse(uri));
					return BitmapFactory.decodeStream(stream, null, options);
				} catch (Throwable exception) {
					throw new ImageLoaderException("Failed to decode image", exception);
				} finally {
					CloseableUtils.close(stream);
				}
			}
		}

		public static class ByteArrayBitmapDecoder implements BitmapDecoder {

			private final byte[] _data;

			public ByteArrayBitmapDecoder(byte[] data) {
				_data = data;
			}

			@Override
			public Bitmap decode(BitmapFactory.Options options) throws ImageLoaderException {
				// A new ByteArrayInputStream on every call, so both passes read from the first
				// byte.
				return BitmapFactory.decodeStream(new ByteArrayInputStream(_data), null, options);
			}
		}

	    public static interface BitmapOptionsConfigurator {

			boolean configure(BitmapFactory.Options options) throws ImageLoaderException;
		}

	    public static interface BitmapDecoder {

			Bitmap decode(BitmapFactory.Options options) throws ImageLoaderException;
		}
	}

	public static final class ImageSaver {

		/**
		 * Saves image by destination path.
		 *
		 * @param srcByteImage
		 *            is an input byte array of image
		 * @param destinationPath
		 *            specifies destination path of the image
		 * @return image {@link Uri} or null if image can't be saved
		 */
		public static Uri saveImage(final byte[] srcByteImage, final String destinationPath) {
			if (srcByteImage == null) {
				return null;
			}

			Uri imageUri = null;
			FileOutputStream outputStream = null;
			try {
				final File outputFile = new File(destinationPath);
				outputStream = new FileOutputStream(outputFile);
				outputStream.write(srcByteImage);
				// Closed inside try, so an error on close is caught as well and the method returns
				// null instead of a Uri.
				outputStream.close();
				// Set only after the write and the close succeed.
				imageUri = Uri.fromFile(outputFile);
			} catch (IOException exception) {
				Logger.e("ImageUtils.ImageSaver", "saveImage failed", exception);
			} finally {
				CloseableUtils.close(outputStream);
			}

			return imageUri;
		}

		/**
		 * Tries to delete image by @p outputUri Uri
		 * @param outputUri that be deleted
		 * @return true if file was deleted
		 */
		public static boolean tryDeleteImage(Uri outputUri) {
			// Only the path part of the Uri is used, as with the file Uris that saveImage returns;
			// delete gives false when no file exists there.
			File outfile = new File(outputUri.getPath());
			return (outfile != null) && outfile.delete();
		}

		public static byte[] getJpegBytes(Bitmap src, int quality) {
			byte[] data = null;
			if (src != null) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// quality ranges from 0 to 100.
				src.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
				data = byteArrayOutputStream.toByteArray();
			}
			return data;
		}

	}

	public static final class SystemCameraResizer {

		public static class Size {
			public int widht, height;

			public Size(int w, int h) {
				widht = w;
				height = h;
			}
		}

		public static Bitmap createBitmap(byte[] srcData) {
			Bitmap bitmap = null;
			if (srcData != null) {
				Bitmap temp = ImageUtils.loadImage(new ImageLoader.ByteArrayBitmapDecoder(srcData),
						new ImageLoader.SmallBitmapOptionsConfigurator());
				// Decoded images are fitted inside a 1381×768 box, keeping their aspect ratio.
				Size VCARD_PREVIEW = new Size(1381, 768);
				bitmap = createBitmap(temp, VCARD_PREVIEW);
			}
			return bitmap;
		}

		public static Bitmap createBitmap(Bitmap src, Size size) {
			Bitmap bitmap = null;
			if (src != null) {
				int dataWidth = src.getWidth();
				int dataHeight = src.getHeight();

				// Comparing aspect ratios picks the side that binds. Example: 2000×1000 has ratio
				// 2 > 1381/768 ≈ 1.80, so w is 1381 and h is (int)(1381 × 1000 / 2000) = 690;
				// 1000×1000 has ratio 1, so h is 768 and w is 768.
				boolean dataImageIsWide = ((double) dataWidth / dataHeight) > ((double) size.widht / size.height);
				int w;
				int h;
				if (dataImageIsWide) {
					w = size.widht;
					h = (int) ((double) size.widht * dataHeight / dataWidth);
				} else {
					w = (int) ((double) size.height * dataWidth / dataHeight);
					h = size.height;
				}

				// filter false scales without bilinear filtering.
				bitmap = Bitmap.createScaledBitmap(src, w, h, false);

			}

			return bitmap;
		}

		private static byte[] toByteArray(Bitmap bm) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			return byteArray;
		}

		public static byte[] createByteArray(byte[] srcData) {
			Bitmap bm = createBitmap(srcData);
			return bm != null ? toByteArray(bm) : null;
		}
	}

	public static final class PreviewCreator {

		public static class Size {
			public int widht, height;

			public Size(int w, int h) {
				widht = w;
				height = h;
			}
		}

		/**
		 * Computed once when the class is initialized, from dimension resources, so
		 * BCRApplication.app() must return the application before PreviewCreator is first used;
		 * the int casts truncate fractional pixels.
		 */
		public static Size CARDHOLDER_PREVIEW = new Size((int) BCRApplication.app().getResources()
				.getDimension(R.dimen.cardholderListItem), (int) BCRApplication.app().getResources()
				.getDimension(R.dimen.cardholderListItemHeight));

		/**
		 * The same Size object as CARDHOLDER_PREVIEW, so changing the fields of one changes both.
		 */
		public static Size VCARD_PREVIEW = PreviewCreator.CARDHOLDER_PREVIEW;

		public static Bitmap createPreview(byte[] srcData, Size previewSize) {
			Bitmap bitmap = null;

			if (srcData != null) {
				// A failed load gives temp null, and the method then returns null.
				Bitmap temp = ImageUtils.loadImage(new ImageLoader.ByteArrayBitmapDecoder(srcData),
						new ImageLoader.SmallBitmapOptionsConfigurator());
				bitmap = createPreview(temp, previewSize);
			}

			return bitmap;
		}

		public static Bitmap createPreview(Bitmap src, Size previewSize) {
			Bitmap bitmap = null;
			if (src != null) {
				int dataWidth = src.getWidth();
				int dataHeight = src.getHeight();

				// Same fitting rule as SystemCameraResizer.createBitmap, using the given box
				// instead of a fixed one.
				boolean dataImageIsWide = ((double) dataWidth / dataHeight) > ((double) previewSize.widht / previewSize.height);
				int w;
				int h;
				if (dataImageIsWide) {
					w = previewSize.widht;
					h = (int) ((double) previewSize.widht * dataHeight / dataWidth);
				} else {
					w = (int) ((double) previewSize.height * dataWidth / dataHeight);
					h = previewSize.height;
				}

				bitmap = Bitmap.createScaledBitmap(src, w, h, false);

			}

			return bitmap;
		}

	}
}
