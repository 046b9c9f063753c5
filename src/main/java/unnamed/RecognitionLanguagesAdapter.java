/*
 * RecyclerView adapter for a list of language items, made of headers and languages. Its items,
 * choice and click listener are each kept in a delegate object, which is read with do__3 and
 * written with do__2 along with the matching descriptor in PROPERTIES. The static block builds
 * those descriptors once. Binding gives each holder the current listener, its item and the shared
 * choice, and view types tell headers (1) apart from languages (2).
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public final class RecognitionLanguagesAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

    /**
     * Index 0 is items, 1 is choice and 2 is the listener; each getter and setter must use the
     * same index that the static block gives its property.
     */
    public static final cya[] PROPERTIES;
    public static final Companion Companion;
    public final Lxa choice;
    public final Lxa items;
    public final Lxa onRecognitionLanguageClickListener;

    static {
        cya[] properties = new cya[3];
        // Each descriptor records the property name and the JVM signature of its getter, and goes
        // through Cxa.do__6 before it is stored.
        wxa itemsProperty = new wxa(Cxa.public_(RecognitionLanguagesAdapter.class), "items", "getItems()Ljava/util/List;");
        Cxa.do__6(itemsProperty);
        properties[0] = itemsProperty;
        wxa choiceProperty = new wxa(Cxa.public_(RecognitionLanguagesAdapter.class), "choice", "getChoice()Lcom/mitavik/mobile/widgets/recyclerview/Choice;");
        Cxa.do__6(choiceProperty);
        properties[1] = choiceProperty;
        wxa listenerProperty = new wxa(Cxa.public_(RecognitionLanguagesAdapter.class), "onRecognitionLanguageClickListener",
                "getOnRecognitionLanguageClickListener()Lkotlin/jvm/functions/Function1;");
        Cxa.do__6(listenerProperty);
        properties[2] = listenerProperty;
        PROPERTIES = properties;
        Companion = new Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(pxa marker) {
            this();
        }
    }

    public RecognitionLanguagesAdapter() {
        // The items delegate is built with an ItemUpdates that uses LanguageItemComparator.
        this.items = AdapterDelegates.itemsProperty(AdapterDelegates.INSTANCE, null,
                ItemUpdates.create(LanguageItemComparator.INSTANCE, false, 2, null), 1, null);
        Jxa jxa = Jxa.a;
        // The same Choice.Single(true) object is passed to ChoiceProperty twice, along with this
        // adapter.
        Choice.Single selection = new Choice.Single(true);
        this.choice = new ChoiceProperty(selection, selection, this);
        jxa = Jxa.a;
        this.onRecognitionLanguageClickListener = new AdapterObservableProperty2(null, null, this);
    }

    public final Choice<OcrLanguage> getChoice() {
        // The cast holds only while PROPERTIES[1] is the choice descriptor that the delegate
        // serves.
        return (Choice) this.choice.do__3(this, PROPERTIES[1]);
    }

    public final List<LanguageList.Item> getItems() {
        return (List) this.items.do__3(this, PROPERTIES[0]);
    }

    public final Ywa<OcrLanguage, ova> getOnRecognitionLanguageClickListener() {
        return (Ywa) this.onRecognitionLanguageClickListener.do__3(this, PROPERTIES[2]);
    }

    public final void setChoice(Choice<OcrLanguage> xx) {
        txa.byte_(xx, "<set-?>");
        this.choice.do__2(this, PROPERTIES[1], xx);
    }

    public final void setItems(List<? extends LanguageList.Item> list) {
        txa.byte_(list, "<set-?>");
        this.items.do__2(this, PROPERTIES[0], list);
    }

    public final void setOnRecognitionLanguageClickListener(Ywa<? super OcrLanguage, ova> function1) {
        this.onRecognitionLanguageClickListener.do__2(this, PROPERTIES[2], function1);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder viewHolder, int i) {
        txa.byte_(viewHolder, "viewHolder");
        // The listener is set again on every bind, so a recycled holder picks up a listener that
        // was replaced after it was first bound.
        viewHolder.setOnLanguageClickListener(getOnRecognitionLanguageClickListener());
        // Position i indexes the current items list, so it must stay below getItemCount(), which
        // reads the same list.
        viewHolder.bind((LanguageList.Item) getItems().get(i), getChoice());
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A Header gives 1 and a Language gives 2; any other Item subtype throws eva, so a new
        // subtype needs a case here.
        LanguageList.Item item = (LanguageList.Item) getItems().get(position);
        int viewType;
        if (item instanceof LanguageList.Item.Header) {
            viewType = 1;
        } else {
            if (!(item instanceof LanguageList.Item.Language)) {
                throw new eva();
            }
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        txa.byte_(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        LanguageViewHolder.Companion companion = LanguageViewHolder.Companion;
        txa.try_(from, "inflater");
        return companion.create(from, viewGroup);
    }
}
