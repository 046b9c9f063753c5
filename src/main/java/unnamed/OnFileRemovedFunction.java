/*
 * A function object standing for FileListReducer.onFileRemoved: invoke forwards the file to the
 * bound reducer and returns its state-updating function. getName, getOwner and getSignature give
 * the reflection name, declaring class and JVM signature.
 */
package unnamed;

import java.io.File;

public final class OnFileRemovedFunction extends FunctionReference implements Function1<File, Function1<? super FileListState, ? extends FileListState>> {
    public OnFileRemovedFunction(FileListReducer reducer) {
        super(1, reducer);
    }

    @Override
    public final String getName() {
        return "onFileRemoved";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(FileListReducer.class);
    }

    @Override
    public final String getSignature() {
        return "onFileRemoved(Ljava/io/File;)Lkotlin/jvm/functions/Function1;";
    }

    @Override
    public final Function1<FileListState, FileListState> invoke(File file) {
        // A null file throws here before reaching the reducer.
        Intrinsics.checkParameterIsNotNull(file, "p1");
        return ((FileListReducer) this.receiver).onFileRemoved(file);
    }
}
