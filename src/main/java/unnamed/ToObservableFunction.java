package unnamed;

import android.util.Pair;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Turns a list of lead fields into one list of rows, each made by the mapping function.
 */
public final class ToObservableFunction implements Function<List<Pair<LeadFieldInfo, String>>, ObservableSource<List<ViewState>>> {
    public final Function1<Pair<LeadFieldInfo, String>, ViewState> mapping;

    public ToObservableFunction(Function1<Pair<LeadFieldInfo, String>, ViewState> mapping) {
        this.mapping = mapping;
    }

    @Override
    public ObservableSource<List<ViewState>> apply(List<Pair<LeadFieldInfo, String>> fields) {
        return Observable.fromIterable(fields).map(mapping::invoke).toList().toObservable();
    }
}
