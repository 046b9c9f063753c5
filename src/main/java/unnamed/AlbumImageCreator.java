/*
 * Wraps a BucketImage in a new AlbumItems.Item.Image as a one-argument function object. It also
 * reports to its base class the Image class, the constructor name "<init>" and a JVM descriptor
 * for that constructor.
 */
package unnamed;

public final class AlbumImageCreator extends sxa implements Ywa<BucketImage, AlbumItems.Item.Image> {
    public static final AlbumImageCreator INSTANCE = new AlbumImageCreator();

    public AlbumImageCreator() {
        super(1);
    }

    @Override
    public final Zxa e() {
        return Cxa.public_(AlbumItems.Item.Image.class);
    }

    @Override
    public final String d() {
        return "<init>";
    }

    @Override
    public final String g() {
        // The descriptor names a constructor that takes one BucketImage and returns void, which is
        // the call made in do__3.
        return "<init>(Lcom/mitavik/mobile/gallery/data/entity/BucketImage;)V";
    }

    @Override
    public final AlbumItems.Item.Image do__3(BucketImage bucketImage) {
        txa.byte_(bucketImage, "p1");
        return new AlbumItems.Item.Image(bucketImage);
    }
}
