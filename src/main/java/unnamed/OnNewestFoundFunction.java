/*
 * Stands for GalleryReducer.onNewestFound: invoke passes a BucketImage to the bound reducer and
 * returns the function that turns one Content gallery state into the next. The other three methods
 * report name, owning class and JVM signature for reflection.
 */
package unnamed;

public final class OnNewestFoundFunction extends FunctionReference implements Function1<BucketImage, Function1<? super GalleryStates.Content, ? extends GalleryStates.Content>> {
    public OnNewestFoundFunction(GalleryReducer reducer) {
        super(1, reducer);
    }

    @Override
    public final String getName() {
        return "onNewestFound";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GalleryReducer.class);
    }

    @Override
    public final String getSignature() {
        return "onNewestFound(Lcom/mitavik/mobile/gallery/data/entity/BucketImage;)Lkotlin/jvm/functions/Function1;";
    }

    @Override
    public final Function1<GalleryStates.Content, GalleryStates.Content> invoke(BucketImage bucketImage) {
        Intrinsics.checkParameterIsNotNull(bucketImage, "p1");
        // The reducer is the receiver given to the constructor.
        return ((GalleryReducer) this.receiver).onNewestFound(bucketImage);
    }
}
