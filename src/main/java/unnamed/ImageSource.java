package unnamed;

/**
 * Source of the image
 * */
public enum ImageSource {
     /**
      * Renaming or reordering these constants changes name() and ordinal().
      */
     CAMERA,
    GALLERY,
    SHARED,
    STANDALONE
}
